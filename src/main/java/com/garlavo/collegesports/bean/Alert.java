/*
 * Holds one game alert: the facts fixed at construction, and display values set later through
 * setters, namely the alert time, its time-left text and the game's schedule.
 */
package com.garlavo.collegesports.bean;

import java.io.Serializable;

/**
 * A game alert: the game (by schedule id), how long before its start the alert is due, and the
 * alert time the list shows.
 */
public class Alert implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Stored by ordinal: keep the order. */
    public enum AlertBefore {
        THIRTY_MINUTES,
        ONE_HOUR,
        TWO_HOURS
    }

    private final long id;
    private final String title;
    private final String description;
    private final AlertBefore alertBefore;
    private final long startTime;
    /**
     * Zero until setAlertTime is called; this class never derives it from startTime and
     * alertBefore.
     */
    private long alertTime;
    /**
     * Display text, null until set.
     */
    private String alertTimeLeftUI;
    /**
     * Null until set; it is not a constructor argument, so an alert can exist before its game's
     * schedule is attached.
     */
    private Schedule schedule;

    /**
     * Each final value is stored as given, with no checks for null or range.
     */
    public Alert(long id, String title, String description, AlertBefore alertBefore, long startTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.alertBefore = alertBefore;
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public AlertBefore getAlertBefore() {
        return alertBefore;
    }

    /** The game's start, in epoch ms. */
    public long getStartTime() {
        return startTime;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public String getAlertTimeLeftUI() {
        return alertTimeLeftUI;
    }

    public void setAlertTimeLeftUI(String alertTimeLeftUI) {
        this.alertTimeLeftUI = alertTimeLeftUI;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }
}
