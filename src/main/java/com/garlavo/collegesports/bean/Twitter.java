/*
 * Holds one tweet's text, link and author details as strings, all null until set, plus a display
 * form of its time.
 */
package com.garlavo.collegesports.bean;

import java.io.Serializable;

/**
 * One tweet of the Twitter feed.
 */
public class Twitter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The raw creation time, kept apart from dateUI so the display text can change without losing
     * the value as received.
     */
    private String _created_at;
    private String text;
    private String link;
    private String profileImageUrl;
    /**
     * userName and userScreenName are separate strings; neither is derived from the other here.
     */
    private String userName;
    private String userScreenName;
    private String dateUI;

    /**
     * The accessor names keep the leading underscore of the field.
     */
    public String get_created_at() {
        return _created_at;
    }

    public void set_created_at(String created_at) {
        this._created_at = created_at;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserScreenName() {
        return userScreenName;
    }

    public void setUserScreenName(String userScreenName) {
        this.userScreenName = userScreenName;
    }

    /** The tweet's time as the list shows it. */
    public String getDateUI() {
        return dateUI;
    }

    public void setDateUI(String dateUI) {
        this.dateUI = dateUI;
    }
}
