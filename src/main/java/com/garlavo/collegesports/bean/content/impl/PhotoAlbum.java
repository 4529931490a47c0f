/*
 * Represents a photo album content item filled from keyed data through AutoFill, with the keys
 * noted above each field, and exposed only through getters. It reports TYPE_PHOTO, uses
 * photoAlbumId as its id and photoAlbumName as its title, and parses its start date into a cached
 * ComputedValues on first request.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class PhotoAlbum implements Content, CommonParser.IXMLObject {

	private static final long serialVersionUID = -9074005284612082016L;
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
     * Neither filled nor serialized; null until getComputedValues builds it, including after
     * deserialization.
     */
    @AutoFill(ignore = true)
	private transient ComputedValues computedValues;

	// key="season" target="season.type:string"
	@AutoFill(key = "season")
	private String season;
	// key="photo_album_id" target="photoAlbumId.type:string"
	@AutoFill(key = "photo_album_id")
	private String photoAlbumId;
	// key="photo_album_name" target="photoAlbumName.type:string"
	@AutoFill(key = "photo_album_name")
	private String photoAlbumName;
	// key="photo_album_description"
	// target="photoAlbumDescription.type:string"
	@AutoFill(key = "photo_album_description")
	private String photoAlbumDescription;
	// key="photo_album_image_id" target="photoAlbumImageId.type:string"
	@AutoFill(key = "photo_album_image_id")
	private String photoAlbumImageId;

	@Override
	public String getId() {
		return getPhotoAlbumId();
	}

	@Override
	public int getType() {
		// Type 2 among the Content constants, which a ContentTypeComparator level can be keyed on.
		return Content.TYPE_PHOTO;
	}

	@Override
	public String getTitle() {
		return getPhotoAlbumName();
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
		// Built lazily from startDate; this class has no setters, so the first parse is kept for
		// the life of the object.
		if (computedValues == null) {
			computedValues = new ComputedValues(this);
		}
		return computedValues;
	}

	public String getPhotoAlbumId() {
		return photoAlbumId;
	}

	public String getPhotoAlbumName() {
		return photoAlbumName;
	}

	public String getPhotoAlbumDescription() {
		return photoAlbumDescription;
	}

	public String getPhotoAlbumImageId() {
		return photoAlbumImageId;
	}

	public String getSeason() {
		return season;
	}
}
