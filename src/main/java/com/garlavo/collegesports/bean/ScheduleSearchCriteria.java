/*
 * Holds the feed choice; season starts null and detailsId zero, the values seen when a field was
 * never set.
 */
package com.garlavo.collegesports.bean;

/**
 * Which schedule feed to load: a whole season, or with no season the details of one game.
 */
public class ScheduleSearchCriteria {

    private String season;
    private long detailsId;

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(long detailsId) {
        this.detailsId = detailsId;
    }
}
