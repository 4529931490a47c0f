/*
 * Holds one live sports event as read by the annotation-driven parser. Fields marked @AutoFill
 * carry the source key they are read from: ids, start and end date strings, descriptions, two
 * stream URLs, pricing ints and school ids. The other fields hold display state that calling code
 * sets, such as header visibility, grouping and the time group. Every member here is a plain
 * getter or setter, so no field is ever derived from another inside this class. The nested
 * SearchCriteria holds an optional linear channel used to filter a live-event query.
 */
package com.garlavo.collegesports.bean;

import android.text.TextUtils;

import com.garlavo.common.parser.reflect.AutoFill;

import java.util.Date;

public class LiveEvent {

    /**
     * The second constant is spelled UPCOMMING, so any code that matches on name() or valueOf()
     * must use exactly that spelling.
     */
    public enum GameTimeGroup {
        LIVE, UPCOMMING
    }

    @AutoFill(key = "live_event_id")
    private String liveEventId;
    private String dateTimeUI;
    /**
     * Start time is kept as the raw string from the source. The Date in dateTimeGMT is not parsed
     * from it anywhere in this class, so the two can disagree until a caller sets both.
     */
    @AutoFill(key = "start_date")
    private String dateTimeGMTString;

    @AutoFill(key = "end_date")
    private String endDateTimeGMTString;

    private Date dateTimeGMT;
    private Date endDateTimeGMT;

    @AutoFill(key = "short_description")
    private String shortDescription;
    @AutoFill(key = "long_description")
    private String longDescription;

    private String audio;
    private String video;
    private String length;
    /**
     * This is UI list state, not event data; it is false until setItemHeaderVisible(true) is
     * called.
     */
    private boolean itemHeaderVisible;
    private String liveEventGroup;

    /**
     * This is null until setGameTimeGroup is called; nothing here derives it from the start or end
     * dates.
     */
    private GameTimeGroup gameTimeGroup;

    @AutoFill(key = "low_speed_url")
    private String lowSpeedUrl;

    /**
     * Low- and high-speed URLs are stored side by side; choosing between them is left to the
     * caller.
     */
    @AutoFill(key = "high_speed_url") 
    private String highSpeedUrl;


    @AutoFill(key = "event_type")
    private String eventType;

    /**모바일 免费 标记**/
    @AutoFill(key = "mobile_free")
    private int mobile_free;

    /**付费等级标记**/
    @AutoFill(key = "subscriber_level")
    private int subscriberLevel;

    /**
     * The no_end_date flag is kept as a String rather than a boolean, so callers must compare its
     * text themselves.
     */
    @AutoFill(key = "no_end_date")
    private String noEndDate;

    /**标记该项目是否免费**/
    private boolean isFree;

    @AutoFill(key = "stats_id")
    private String statsId;

    @AutoFill(key = "sport_id")
    private String sportId;

    @AutoFill(key = "home_school_id")
    private String homeSchoolId;

    @AutoFill(key = "away_school_id")
    private String awaySchoolId;

    public String getLiveEventId() {
        return liveEventId;
    }

    public void setLiveEventId(String liveEventId) {
        this.liveEventId = liveEventId;
    }

    public String getDateTimeGMTString() {
        return dateTimeGMTString;
    }

    public void setDateTimeGMTString(String dateTimeGMTString) {
        this.dateTimeGMTString = dateTimeGMTString;
    }

    public Date getDateTimeGMT() {
        return dateTimeGMT;
    }

    public void setDateTimeGMT(Date dateTimeGMT) {
        this.dateTimeGMT = dateTimeGMT;
    }

    public Date getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public void setEndDateTimeGMT(Date endDateTimeGMT) {
        this.endDateTimeGMT = endDateTimeGMT;
    }
    
    public String getEndDateTimeGMTString() {
        return endDateTimeGMTString;
    }

    public void setEndDateTimeGMTString(String endDateTimeGMTString) {
        this.endDateTimeGMTString = endDateTimeGMTString;
    }

    public String getDateTimeUI() {
        return dateTimeUI;
    }

    public void setDateTimeUI(String dateTimeUI) {
        this.dateTimeUI = dateTimeUI;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String description) {
        shortDescription = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String description) {
        longDescription = description;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isItemHeaderVisible() {
        return itemHeaderVisible;
    }

    public void setItemHeaderVisible(boolean itemHeaderVisible) {
        this.itemHeaderVisible = itemHeaderVisible;
    }

    public String getLiveEventGroup() {
        return liveEventGroup;
    }

    public void setLiveEventGroup(String liveEventGroup) {
        this.liveEventGroup = liveEventGroup;
    }

    public GameTimeGroup getGameTimeGroup() {
        return gameTimeGroup;
    }

    public void setGameTimeGroup(GameTimeGroup gameTimeGroup) {
        this.gameTimeGroup = gameTimeGroup;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLowSpeedUrl() {
        return lowSpeedUrl;
    }

    public void setLowSpeedUrl(String lowSpeedUrl) {
        this.lowSpeedUrl = lowSpeedUrl;
    }

    public String getHighSpeedUrl() {
        return highSpeedUrl;
    }

    public void setHighSpeedUrl(String highSpeedUrl) {
        this.highSpeedUrl = highSpeedUrl;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * This returns the int exactly as stored; it holds the Java default of 0 until filled or set.
     */
    public int get_mobile_free() {
        return mobile_free;
    }

    public void set_mobile_free(int mobile_free) {
        this.mobile_free = mobile_free;
    }

    public int getSubscriberLevel() {
        return subscriberLevel;
    }

    public void setSubscriberLevel(int subscriberLevel) {
        this.subscriberLevel = subscriberLevel;
    }

    /**
     * isFree is stored independently of mobile_free and subscriberLevel; no code in this class
     * computes one from the others.
     */
    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getStatsId() {
        return statsId;
    }

    public void setStatsId(String statsId) {
        this.statsId = statsId;
    }
    public String getNoEndDate() {
		return noEndDate;
	}

	public void setNoEndDate(String noEndDate) {
		this.noEndDate = noEndDate;
	}

	public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getHomeSchoolId() {
        return homeSchoolId;
    }

    public void setHomeSchoolId(String homeSchoolId) {
        this.homeSchoolId = homeSchoolId;
    }

    public String getAwaySchoolId() {
        return awaySchoolId;
    }

    public void setAwaySchoolId(String awaySchoolId) {
        this.awaySchoolId = awaySchoolId;
    }
    

    /**
     * As a static nested class it is not bound to any LiveEvent instance and can be built on its
     * own.
     */
    public static class SearchCriteria {
        private String linearChannel;

        public String getLinearChannel() {
            return linearChannel;
        }

        public void setLinearChannel(String linearChannel) {
            this.linearChannel = linearChannel;
        }

        /**
         * TextUtils.isEmpty is true for null or a zero-length string, so this is true only when a
         * channel with at least one character is set; " " counts as set.
         */
        public boolean useLinearChannelLive() {
            return !TextUtils.isEmpty(linearChannel);
        }

    }

}
