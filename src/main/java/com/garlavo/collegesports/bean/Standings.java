/*
 * Holds one standings row: name, conference and division, then conference and overall record,
 * percentage, home, away, neutral and streak, all as text. No field carries an AutoFill key, so
 * values arrive only through the setters. getName is the only accessor that transforms what it
 * returns.
 */
package com.garlavo.collegesports.bean;

import android.text.Html;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class Standings implements CommonParser.IXMLObject, Serializable {

    /**
     * Fixed identifier for Java serialization; keep it unchanged so that stored Standings objects
     * stay readable after compatible field changes.
     */
    private static final long serialVersionUID = -4166394671881415898L;
    private String prefix;
    private String name;
    private String conference;
    private String division;
    /**
     * Records and percentages stay strings; nothing here parses or checks their format, so a value
     * such as 0.750 is returned exactly as stored.
     */
    private String conferenceRecord;
    private String conferencePct;
    private String conferenceHome;
    private String conferenceAway;
    private String conferenceNeutral;
    private String conferenceStreak;
    private String overallRecord;
    private String overallPct;
    private String overallHome;
    private String overallAway;
    private String overallNeutral;
    private String overallStreak;
    /**
     * Kept as plain text with no format check.
     */
    private String athUrl;

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Parses the stored name as HTML on every call and returns its plain text, so entities and
     * tags are resolved. A stored "A &amp; M" returns "A & M", and "<b>X</b>" returns "X". Stored
     * and returned values can therefore differ, and each call repeats the parse.
     */
    public String getName() {
        return Html.fromHtml(this.name).toString();
    }

    /**
     * Stores the raw markup unchanged; decoding happens only in getName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getAthUrl() {
        return athUrl;
    }

    public void setAthUrl(String athUrl) {
        this.athUrl = athUrl;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public String getConferenceRecord() {
        return conferenceRecord;
    }

    public void setConferenceRecord(String conferenceRecord) {
        this.conferenceRecord = conferenceRecord;
    }

    public String getConferencePct() {
        return conferencePct;
    }

    public void setConferencePct(String conferencePct) {
        this.conferencePct = conferencePct;
    }

    public String getConferenceHome() {
        return conferenceHome;
    }

    public void setConferenceHome(String conferenceHome) {
        this.conferenceHome = conferenceHome;
    }

    public String getConferenceAway() {
        return conferenceAway;
    }

    public void setConferenceAway(String conferenceAway) {
        this.conferenceAway = conferenceAway;
    }

    public String getConferenceNeutral() {
        return conferenceNeutral;
    }

    public void setConferenceNeutral(String conferenceNeutral) {
        this.conferenceNeutral = conferenceNeutral;
    }

    public String getConferenceStreak() {
        return conferenceStreak;
    }

    public void setConferenceStreak(String conferenceStreak) {
        this.conferenceStreak = conferenceStreak;
    }

    public String getOverallRecord() {
        return overallRecord;
    }

    public void setOverallRecord(String overallRecord) {
        this.overallRecord = overallRecord;
    }

    public String getOverallPct() {
        return overallPct;
    }

    public void setOverallPct(String overallPct) {
        this.overallPct = overallPct;
    }

    public String getOverallHome() {
        return overallHome;
    }

    public void setOverallHome(String overallHome) {
        this.overallHome = overallHome;
    }

    public String getOverallAway() {
        return overallAway;
    }

    public void setOverallAway(String overallAway) {
        this.overallAway = overallAway;
    }

    public String getOverallNeutral() {
        return overallNeutral;
    }

    public void setOverallNeutral(String overallNeutral) {
        this.overallNeutral = overallNeutral;
    }

    public String getOverallStreak() {
        return overallStreak;
    }

    public void setOverallStreak(String overallStreak) {
        this.overallStreak = overallStreak;
    }
}
