/*
 * Represents a video content item filled from keyed data through AutoFill, with the keys noted
 * above each field. It reports TYPE_VIDEO, uses the short description as its title and clipId as
 * its id, and caches its parsed start time on first request. Free access is derived from the
 * subscriber level, and newExtraSaveData copies the playback URLs and that flag into a small
 * serializable record.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Clip implements Content, CommonParser.IXMLObject, RelatedContents.RelatedContent {

	private static final long serialVersionUID = -239955165852225441L;
	// key="sport_id" target="sportId.type:string"
	@AutoFill(key = "sport_id")
	private String sportId;
	// key="start_date" target="startDate.type:string"
	@AutoFill(key = "start_date")
	private String startDate;
	// key="full_image_url" target="fullImage.type:string"
	@AutoFill(key = "full_image_url")
	private String fullImage;
	// key="thumbnail_url" target="thumbnailImage.type:string"
	@AutoFill(key = "thumbnail_url")
	private String thumbnailImage;
	/**
	 * Excluded from filling and from serialization; rebuilt by getComputedValues whenever it is
	 * null.
	 */
	@AutoFill(ignore = true)
	private transient ComputedValues computedValues;

	// key="location" target="location.type:string"
	@AutoFill(key = "location")
	private String location;
	// key="subscriber_level" target="subscriberLevel.type:int"
	@AutoFill(key = "subscriber_level")
	private int subscriberLevel;

	/** content data */
	// key="clip_id" target="clipId.type:string"
	@AutoFill(key = "clip_id")
	private String clipId;
	// key="clip_file_id" target="clipFileId.type:string"
	@AutoFill(key = "clip_file_id")
	private String clipFileId;
	// key="short_description" target="shortDescription.type:string"
	@AutoFill(key = "short_description")
	private String shortDescription;
	// key="copyright_credit_name" target="copyrightCreditName.type:string"
	@AutoFill(key = "copyright_credit_name")
	private String copyrightCreditName;
	// key="video_image_id" target="videoImageId.type:string"
	@AutoFill(key = "video_image_id")
	private String videoImageId;
	// key="duration_seconds" target="durationSeconds.type:string"
	@AutoFill(key = "duration_seconds")
	private String durationSeconds;
	// key="video_url" target="videoUrl.type:string"
	@AutoFill(key = "video_url")
	private String videoUrl;
	// key="external_m3u8" target="externalM3u8.type:string"
	@AutoFill(key = "external_m3u8")
	private String externalM3u8;

	@Override
	public String getId() {
		return getClipId();
	}

	@Override
	public int getType() {
		return TYPE_VIDEO;
	}

	@Override
	public String getTitle() {
		return getShortDescription();
	}

	@Override
	public String getSportId() {
		return sportId;
	}

	@Override
	public String getStartDate() {
		return startDate;
	}

	@Override
	public String getFullImage() {
		return fullImage;
	}

	@Override
	public String getThumbnailImage() {
		return thumbnailImage;
	}

	@Override
	public ComputedValues getComputedValues() {
		// Parsed from startDate once; later changes to the clip do not refresh it.
		if (computedValues == null) {
			computedValues = new ComputedValues(this);
		}
		return computedValues;
	}

	/**
	 * Free when the level is 0 or below: level 0 gives true and level 1 gives false, and a level
	 * never set stays 0 and counts as free.
	 */
	public boolean isFree() {
		return subscriberLevel <= 0;
	}

	public String getLocation() {
		return location;
	}

	public String getClipId() {
		return clipId;
	}

	public String getClipFileId() {
		return clipFileId;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getCopyrightCreditName() {
		return copyrightCreditName;
	}

	public String getVideoImageId() {
		return videoImageId;
	}

	/**
	 * The duration is kept as text exactly as filled; no number parsing happens here.
	 */
	public String getDurationSeconds() {
		return durationSeconds;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getExternalM3u8() {
		return externalM3u8;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Copies the values at call time, so the record does not follow later changes to this clip,
	 * and isFree is stored already computed.
	 */
	public ExtraSaveData newExtraSaveData() {
		ExtraSaveData extraSaveData = new ExtraSaveData();
		extraSaveData.externalM3u8 = getExternalM3u8();
		extraSaveData.isFree = isFree();
		extraSaveData.videoUrl = getVideoUrl();
		return extraSaveData;
	}

	/**
	 * Serializable record holding the free flag and both video URLs, kept apart from the Clip
	 * itself.
	 */
	public static class ExtraSaveData implements Serializable {
		private static final long serialVersionUID = -156829014883620418L;

		public boolean isFree;

		public String videoUrl;

		public String externalM3u8;
	}
}
