/*
 * Holds one nlmediaobject entry from the XML response sketched in the class comment, with every
 * element kept as a raw String field. Each field's AutoFill key is the name of its element, so the
 * key, not the Java field name, is what ties a field to the XML, while computedValues is marked
 * ignore. Plain getters and setters expose the fields, and the Content overrides at the end reuse
 * those fields, returning PageContentId as the id and a fixed type of 3. Nothing is parsed or
 * checked here, so dates, flags and numbers stay as text until a caller converts them.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * <?xml version="1.0" encoding="UTF-8" ?>
 * <nlresponse>
 *  <total_records>2</total_records>
 *  <total_pages>1</total_pages>
 *  <items>
 *      <nlmediaobject>
 * 	        <page_content_id>723261</page_content_id>
 * 	        <sport_id>1</sport_id>
 * 	        <title>Clostridium difficile</title>
 * 	        <template_name>StandardText</template_name>
 * 	        <subscriber_level>free</subscriber_level>
 * 	        <credit_name></credit_name>
 * 	        <start_date>2009-04-08 11:00:00</start_date>
 * 	        <end_date>2009-05-02 11:00:00</end_date>
 * 	        <no_end_date>false</no_end_date>
 * 	        <media_category_abbr>ARTICLE</media_category_abbr>
 * 	        <image_id>723427</image_id>
 * 	        <thumbnail_url>/Global/Sport/1/Image/723427/CDThumb.jpg</thumbnail_url>
 * 	        <full_image_url>/Global/Sport/1/Image/723427/CJ_CLOSTRIDIUM.jpg</full_image_url>
 * 	        <link_url></link_url>
 * 	        <link_external>false</link_external>
 * 	        <short_title>Clostridium difficile</short_title>
 * 	        <long_description>Since its emergence in the mid-1990s, disease caused by C. difficile has quickly become a serious concern for the medical community.
 *
 *
 * The ongoing spread of C. difficile poses a significant threat to immunosuppressed populations, rendering drug-resistant strains that target the elderly and hospitalized most vulnerable complications associated with more than 300,000 cases of colitis per year.The Centers for Disease Control has called this surge in incidence &ldquo;a serious and growing public-health problem.&rdquo;</long_description>
 * 	        <game_stat_id></game_stat_id>
 * 	        <game_stat_oem></game_stat_oem>
 * 	        <game_stat_sport_id></game_stat_sport_id>
 * 	        <game_stat_home_team></game_stat_home_team>
 * 	        <game_stat_away_team></game_stat_away_team>
 * 	        <live_event_id></live_event_id>
 * 	        <live_event_type></live_event_type>
 * 	        <live_event_schedule_id></live_event_schedule_id>
 * 	        <live_event_subscriber_level></live_event_subscriber_level>
 * 	        <live_event_mobile_free></live_event_mobile_free>
 * 	        <high_speed_url></high_speed_url>
 * 	        <low_speed_url></low_speed_url>
 * 	        <video_subscriber_level></video_subscriber_level>
 * 	        <clip_id></clip_id>
 * 	        <clip_file_id></clip_file_id>
 * 	        <original_clip_file_id></original_clip_file_id>
 * 	        <video_m3u8></video_m3u8>
 * 	        <video_external_url></video_external_url>
 * 	        <clip_duration></clip_duration>
 * 	        <article_mod_date>2009-04-08 11:00:00</article_mod_date>
 * 	        <page_content>CMS Object Information</page_content>
 * 	    </nlmediaobject>
 * 	    <nlmediaobject> ... </nlmediaobject>
 * 	    ...
 *  </items>
 * </nlresponse>
 */
public class Story implements Content, CommonParser.IXMLObject {

    /**
     * Element page_content_id, e.g. 723261 in the sample; getId returns this value, so it is the
     * story's identity wherever it is handled as Content.
     */
    @AutoFill(key = "page_content_id")
    private String PageContentId;
    /**
     * Element sport_id, e.g. 1 in the sample, returned unchanged by the Content getSportId
     * override further down.
     */
    @AutoFill(key = "sport_id")
    private String SportId;
    @AutoFill(key = "title")
    private String Title;
    /**
     * The field name does not follow the element name; only the key names template_name, e.g.
     * StandardText in the sample.
     */
    @AutoFill(key = "template_name")
    private String TemplateMane;
    /**
     * Text such as free in the sample; no set of allowed levels is enforced in this class.
     */
    @AutoFill(key = "subscriber_level")
    private String SubscriberLevel;
    @AutoFill(key = "credit_name")
    private String CreditName;
    /**
     * Text in the sample form 2009-04-08 11:00:00, returned unparsed by getStartDate, unlike
     * Event, which parses its own MM/dd/yyyy date into milliseconds.
     */
    @AutoFill(key = "start_date")
    private String StartDate;
    @AutoFill(key = "end_date")
    private String EndDate;
    /**
     * Holds the text false or true rather than a boolean, and the class never relates it to
     * EndDate, so callers that need an end date read both fields themselves.
     */
    @AutoFill(key = "no_end_date")
    private String NoEndDate;
    @AutoFill(key = "media_category_abbr")
    private String MediaCategoryAbbr;
    /**
     * Image id; in the sample the same number, 723427, also appears inside both image paths.
     */
    @AutoFill(key = "image_id")
    private String ImageId;
    /**
     * Relative path in the sample, starting /Global/Sport/1/Image/723427; getThumbnailImage
     * returns it as is, with no host added here.
     */
    @AutoFill(key = "thumbnail_url")
    private String ThumbnailUrl;
    /**
     * Element full_image_url, read through getFullIamgeUrl by the Content getFullImage override.
     */
    @AutoFill(key = "full_image_url")
    private String FullIamgeUrl;
    @AutoFill(key = "link_url")
    private String LinkUrl;
    /**
     * Text flag like no_end_date, e.g. false in the sample, kept beside LinkUrl with no check
     * between the two.
     */
    @AutoFill(key = "link_external")
    private String LinkExternal;
    @AutoFill(key = "short_title")
    private String ShortTitle;
    /**
     * Stored exactly as received, so line breaks and HTML entities such as &ldquo; from the sample
     * stay in the string.
     */
    @AutoFill(key = "long_description")
    private String LongDescription;
    /**
     * The game_stat fields, like the live_event and video fields below, are empty in the sample
     * article item; they are filled only when the response carries values for them.
     */
    @AutoFill(key = "game_stat_id")
    private String GameStatId;
    @AutoFill(key = "game_stat_oem")
    private String GameStatOem;
    @AutoFill(key = "game_stat_sport_id")
    private String GameStatSportId;
    @AutoFill(key = "game_stat_home_team")
    private String GameStatHomeTeam;
    @AutoFill(key = "game_stat_away_team")
    private String GameStatAwayTeam;
    /**
     * Live-event fields, all text, including the subscriber level and mobile-free flag, which are
     * separate from the story's own SubscriberLevel.
     */
    @AutoFill(key = "live_event_id")
    private String LiveEventId;
    @AutoFill(key = "live_event_type")
    private String LiveEventType;
    @AutoFill(key = "live_event_schedule_id")
    private String LiveEventScheduleId;
    @AutoFill(key = "live_event_subscriber_level")
    private String LiveEventSubscriberLevel;
    @AutoFill(key = "live_event_mobile_free")
    private String LiveEventMobileFree;
    /**
     * Stream and clip fields; the class holds them as text only and never builds a playback URL
     * from them.
     */
    @AutoFill(key = "high_speed_url")
    private String HighSpeedUrl;
    @AutoFill(key = "low_speed_url")
    private String LowSpeedUrl;
    @AutoFill(key = "video_subscriber_level")
    private String VideoSubscriberLevel;
    @AutoFill(key = "clip_id")
    private String ClipId;
    @AutoFill(key = "clip_file_id")
    private String ClipFileId;
    @AutoFill(key = "original_clip_file_id")
    private String OriginalClipFileId;
    @AutoFill(key = "video_m3u8")
    private String VideoM3u8;
    @AutoFill(key = "video_external_url")
    private String VideoExternalUrl;
    /**
     * Duration kept as text, with no unit or number parsing applied here.
     */
    @AutoFill(key = "clip_duration")
    private String ClipDuration;
    /**
     * Same sample format as start_date, 2009-04-08 11:00:00, and stored unparsed.
     */
    @AutoFill(key = "article_mod_date")
    private String ArticleModDate;
    /**
     * Element page_content, free text in the sample.
     */
    @AutoFill(key = "page_content")
    private String PageContent;

    /**
     * Cache for getComputedValues; ignore keeps it out of the XML mapping, and transient keeps it
     * out of Java serialization, so after deserialization it is null and is built again on next
     * use.
     */
    @AutoFill(ignore = true)
    private transient ComputedValues computedValues;

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getLinkExternal() {
        return LinkExternal;
    }

    public void setLinkExternal(String linkExternal) {
        LinkExternal = linkExternal;
    }

    /**
     * Setter for Title; the matching getter is the Content getTitle override near the end of the
     * class.
     */
    public void setTitle(String title) {
        Title = title;
    }

    public String getShortTitle() {
        return ShortTitle;
    }

    public void setShortTitle(String shortTitle) {
        ShortTitle = shortTitle;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }

    /**
     * Setter for SportId; its getter is the Content override getSportId below.
     */
    public void setSportId(String sportId) {
        SportId = sportId;
    }

    /**
     * Used by getFullImage, so both return the same reference.
     */
    public String getFullIamgeUrl() {
        return FullIamgeUrl;
    }

    public void setFullIamgeUrl(String fullIamgeUrl) {
        FullIamgeUrl = fullIamgeUrl;
    }

    /**
     * Used by getThumbnailImage, so both return the same reference.
     */
    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        ThumbnailUrl = thumbnailUrl;
    }

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String imageId) {
        ImageId = imageId;
    }

    /**
     * Setter for StartDate; its getter is the Content override getStartDate.
     */
    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getNoEndDate() {
        return NoEndDate;
    }

    public void setNoEndDate(String noEndDate) {
        NoEndDate = noEndDate;
    }

    /**
     * Read by getId, so a value set here becomes the story's id.
     */
    public String getPageContentId() {
        return PageContentId;
    }

    public void setPageContentId(String pageContentId) {
        PageContentId = pageContentId;
    }

    public String getCreditName() {
        return CreditName;
    }

    public void setCreditName(String creditName) {
        CreditName = creditName;
    }

    public String getSubscriberLevel() {
        return SubscriberLevel;
    }

    public void setSubscriberLevel(String subscriberLevel) {
        SubscriberLevel = subscriberLevel;
    }

    public String getMediaCategoryAbbr() {
        return MediaCategoryAbbr;
    }

    public void setMediaCategoryAbbr(String mediaCategoryAbbr) {
        MediaCategoryAbbr = mediaCategoryAbbr;
    }

    public String getArticleModDate() {
        return ArticleModDate;
    }

    public void setArticleModDate(String articleModDate) {
        ArticleModDate = articleModDate;
    }

    public String getPageContent() {
        return PageContent;
    }

    public void setPageContent(String pageContent) {
        PageContent = pageContent;
    }

    public String getTemplateMane() {
        return TemplateMane;
    }

    public void setTemplateMane(String templateMane) {
        TemplateMane = templateMane;
    }

    public String getLiveEventId() {
        return LiveEventId;
    }

    public void setLiveEventId(String liveEventId) {
        LiveEventId = liveEventId;
    }

    public String getLiveEventType() {
        return LiveEventType;
    }

    public void setLiveEventType(String liveEventType) {
        LiveEventType = liveEventType;
    }

    public String getLiveEventScheduleId() {
        return LiveEventScheduleId;
    }

    public void setLiveEventScheduleId(String liveEventScheduleId) {
        LiveEventScheduleId = liveEventScheduleId;
    }

    public String getLiveEventSubscriberLevel() {
        return LiveEventSubscriberLevel;
    }

    public void setLiveEventSubscriberLevel(String liveEventSubscriberLevel) {
        LiveEventSubscriberLevel = liveEventSubscriberLevel;
    }

    public String getLiveEventMobileFree() {
        return LiveEventMobileFree;
    }

    public void setLiveEventMobileFree(String liveEventMobileFree) {
        LiveEventMobileFree = liveEventMobileFree;
    }

    public String getHighSpeedUrl() {
        return HighSpeedUrl;
    }

    public void setHighSpeedUrl(String highSpeedUrl) {
        HighSpeedUrl = highSpeedUrl;
    }

    public String getLowSpeedUrl() {
        return LowSpeedUrl;
    }

    public void setLowSpeedUrl(String lowSpeedUrl) {
        LowSpeedUrl = lowSpeedUrl;
    }

    public String getVideoSubscriberLevel() {
        return VideoSubscriberLevel;
    }

    public void setVideoSubscriberLevel(String videoSubscriberLevel) {
        VideoSubscriberLevel = videoSubscriberLevel;
    }

    public String getClipId() {
        return ClipId;
    }

    public void setClipId(String clipId) {
        ClipId = clipId;
    }

    public String getClipFileId() {
        return ClipFileId;
    }

    public void setClipFileId(String clipFileId) {
        ClipFileId = clipFileId;
    }

    public String getVideoM3u8() {
        return VideoM3u8;
    }

    public void setVideoM3u8(String videoM3u8) {
        VideoM3u8 = videoM3u8;
    }

    public String getVideoExternalUrl() {
        return VideoExternalUrl;
    }

    public void setVideoExternalUrl(String videoExternalUrl) {
        VideoExternalUrl = videoExternalUrl;
    }

    public String getOriginalClipFileId() {
        return OriginalClipFileId;
    }

    public void setOriginalClipFileId(String originalClipFileId) {
        OriginalClipFileId = originalClipFileId;
    }

    public String getClipDuration() {
        return ClipDuration;
    }

    public void setClipDuration(String clipDuration) {
        ClipDuration = clipDuration;
    }

    public String getGameStatId() {
        return GameStatId;
    }

    public void setGameStatId(String gameStatId) {
        GameStatId = gameStatId;
    }

    public String getGameStatOem() {
        return GameStatOem;
    }

    public void setGameStatOem(String gameStatOem) {
        GameStatOem = gameStatOem;
    }

    public String getGameStatSportId() {
        return GameStatSportId;
    }

    public void setGameStatSportId(String gameStatSportId) {
        GameStatSportId = gameStatSportId;
    }

    public String getGameStatHomeTeam() {
        return GameStatHomeTeam;
    }

    public void setGameStatHomeTeam(String gameStatHomeTeam) {
        GameStatHomeTeam = gameStatHomeTeam;
    }

    public String getGameStatAwayTeam() {
        return GameStatAwayTeam;
    }

    public void setGameStatAwayTeam(String gameStatAwayTeam) {
        GameStatAwayTeam = gameStatAwayTeam;
    }

    /**
     * Delegates to getPageContentId instead of reading the field, so both always agree; null until
     * page_content_id is filled or set.
     */
    @Override
    public String getId() {
        return getPageContentId();
    }

    /**
     * Fixed tag for this class; Event returns 0 and MobileChannel returns 1, so 3 sets a Story
     * apart from those when handled as Content.
     */
    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public String getSportId() {
        return SportId;
    }

    /**
     * Returns the raw text, e.g. 2009-04-08 11:00:00, with no conversion.
     */
    @Override
    public String getStartDate() {
        return StartDate;
    }

    /**
     * Same result as getFullIamgeUrl; a relative path in the sample, with no host added.
     */
    @Override
    public String getFullImage() {
        return getFullIamgeUrl();
    }

    @Override
    public String getThumbnailImage() {
        return getThumbnailUrl();
    }

    /**
     * Built on the first call from this story and then kept, so later calls return the same object
     * even if setters change fields afterwards; the null check also covers the field being reset
     * by deserialization.
     */
    @Override
    public ComputedValues getComputedValues() {
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }
        return computedValues;
    }
}
