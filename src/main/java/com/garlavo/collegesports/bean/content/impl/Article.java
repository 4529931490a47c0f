/*
 * Represents an article content item whose fields are filled from keyed data through AutoFill,
 * with each key's target field noted above it. It answers the Content interface from its own
 * fields, using contentName as the title and TYPE_ARTICLE as the type, and derives its parsed
 * start time lazily. The nested types hold a previous/next pair of articles and build a saved list
 * holding only the Article entries of a mixed content list.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.util.ArrayList;
import java.util.List;

public class Article implements Content, CommonParser.IXMLObject {

	private static final long serialVersionUID = -3976545126885785828L;
	// key="sport_id" target="sportId.type:string"
	@AutoFill(key = "sport_id")
	private String sportId;
	// key="start_date" target="startDate.type:string"
	@AutoFill(key = "start_date")
	private String startDate;
	// key="media_category_abbr" target="mediaCategoryAbbr.type:string"
	@AutoFill(key = "media_category_abbr")
	private String mediaCategoryAbbr;
	// key="full_image_url" target="fullImage.type:string"
	@AutoFill(key = "full_image_url")
	private String fullImage;
	// key="thumbnail_url" target="thumbnailImage.type:string"
	@AutoFill(key = "thumbnail_url")
	private String thumbnailImage;
	/**
	 * Excluded from filling and from serialization, so it is null after creation or
	 * deserialization and is rebuilt on first use.
	 */
	@AutoFill(ignore = true)
	private transient ComputedValues computedValues;

	// key="allow_article_ads" target="allowArticleAds.type:int"
	@AutoFill(key = "allow_article_ads")
	private int allowArticleAds;
	/**
	 * Ads are allowed for any positive value; 0, the default when never set, and negative values
	 * mean not allowed.
	 */
	public boolean isAllowArticleAds(){
	    return allowArticleAds > 0;
	}

	// key="subscriber_level" target="subscriberLevel.type:int"
	@AutoFill(key = "subscriber_level")
	private int subscriberLevel;
	// key="template_name" target="template.type:string"
	@AutoFill(key = "template_name")
	private String template;

	/** content data */
	// key="page_content_id" target="contentId.type:string"
	@AutoFill(key = "page_content_id")
	private String contentId;
	// key="content_name" target="contentName.type:string"
	@AutoFill(key = "content_name")
	private String contentName;
	// key="content_preview" target="contentPreview.type:string"
	@AutoFill(key = "content_preview")
	private String contentPreview;
	// key="page_content" target="content.type:string"
	@AutoFill(key = "page_content")
	private String content;
	// key="image_id" target="imageId.type:string"
	@AutoFill(key = "image_id")
	private String imageId;
	// key="credit_name" target="creditName.type:string"
	@AutoFill(key = "credit_name")
	private String creditName;
	// key="last_update_date" target="lastUpdateDate.type:string"
	@AutoFill(key = "last_update_date")
	private String lastUpdateDate;

	@Override
	public String getId() {
		return getContentId();
	}

	@Override
	public int getType() {
		return Content.TYPE_ARTICLE;
	}

	@Override
	public String getTitle() {
		return getContentName();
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
		// Parsed once from startDate and cached; calling setStartDate afterwards leaves the cached
		// time unchanged unless setComputedValues(null) clears it.
		if (computedValues == null) {
			computedValues = new ComputedValues(this);
		}
		return computedValues;
	}

	public int getSubscriberLevel() {
		return subscriberLevel;
	}

	public String getTemplate() {
		return template;
	}

	/**
	 * Backs getId, so this is also the value that Content callers see as the id.
	 */
	public String getContentId() {
		return contentId;
	}

	public String getContentName() {
		return contentName;
	}

	public String getContentPreview() {
		return contentPreview;
	}

	public String getContent() {
		return content;
	}

	public String getImageId() {
		return imageId;
	}

	public String getCreditName() {
		return creditName;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}

	public void setThumbnailImage(String thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	/**
	 * Lets callers supply or clear the cached value; null makes the next getComputedValues call
	 * parse startDate again.
	 */
	public void setComputedValues(ComputedValues computedValues) {
		this.computedValues = computedValues;
	}

	public void setAllowArticleAds(int allowArticleAds) {
		this.allowArticleAds = allowArticleAds;
	}

	public void setSubscriberLevel(int subscriberLevel) {
		this.subscriberLevel = subscriberLevel;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public void setContentPreview(String contentPreview) {
		this.contentPreview = contentPreview;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setCreditName(String creditName) {
		this.creditName = creditName;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

    public void setMediaCategoryAbbr(String mediaCategoryAbbr) {
        this.mediaCategoryAbbr = mediaCategoryAbbr;
    }

    public String getMediaCategoryAbbr() {
        return mediaCategoryAbbr;
    }

	/**
	 * Plain pair of neighbouring articles; both fields are public and are left null by this class.
	 */
	public static class RelatedArticles {
		public Article previous;
		public Article next;
	}

	public static class SavedArticles extends ArrayList<Article> {

		private static final long serialVersionUID = -6122211032536020765L;

		/**
		 * Returns null, not an empty list, when list is null or holds no Article. For example,
		 * [clip, article a, album, article b] gives [a, b] in the same order.
		 */
		public static SavedArticles from(List<? extends Content> list) {
			SavedArticles savedArticles = null;
			if (list != null) {
				for (Content content : list) {
					if (content instanceof Article) {
						if (savedArticles == null) {
							savedArticles = new SavedArticles();
						}
						savedArticles.add((Article) content);
					}
				}
			}
			return savedArticles;
		}
	}

}
