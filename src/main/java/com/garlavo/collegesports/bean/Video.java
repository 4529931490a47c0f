/*
 * Holds what one playback needs: the stream URL, its text, a live flag and an advertisement flag.
 */
package com.garlavo.collegesports.bean;

import java.io.Serializable;

/**
 * What the video player is asked to play: the stream's URL, the text shown with it and whether it
 * is live.
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * url and description are null until set.
     */
    private String url;
    private String description;
    /**
     * False until setLive(true) is called.
     */
    private boolean live;
    /**
     * Starts true for every new video.
     */
    private boolean mAdvertisementEnabled = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Whether video ads may run before the stream: on, as a MediaRequest's own flag is, so that the
     * ad view's checks (the advertisement mode, the configured tag) decide.
     */
    public boolean ismAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }
}
