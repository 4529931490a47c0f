/*
 * Presents one camera angle through the shared content interface, so list code can show it like
 * any other content item.
 */
package com.garlavo.collegesports.bean.stadium;

import com.garlavo.collegesports.bean.content.Content;

/**
 * One camera angle of a replay event, shown in the event's list as a video.
 */
public class Camera implements Content {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are null until set.
     */
    private String id;
    private String title;
    /**
     * The stream URL, kept outside the content interface and read through getVideoUrl.
     */
    private String videoUrl;
    private String fullImage;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getType() {
        // Always the video type, whatever the URL holds.
        return TYPE_VIDEO;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    /** The list shows the camera's full image. */
    @Override
    public String getThumbnailImage() {
        return fullImage;
    }

    /** A camera has no sport, date or computed values of its own, like its event. */
    @Override
    public String getSportId() {
        return null;
    }

    @Override
    public String getStartDate() {
        return null;
    }

    @Override
    public ComputedValues getComputedValues() {
        return null;
    }
}
