/*
 * Schedule entry for a game day that adds video details to the Schedule it extends: a video link,
 * an external m3u8 stream, a short description and a thumbnail. These are read from the matching
 * XML keys.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.reflect.AutoFill;

public class GameDay extends Schedule {

    private static final long serialVersionUID = -471040781346560861L;
    @AutoFill(key = "video_url")
    private String videoPath;
    @AutoFill(key = "video_external_m3u8")
    private String externalM3u8;
    @AutoFill(key = "video_short_description")
    private String videoShortDescription;
    @AutoFill(key = "video_thumbnail_image_url")
    private String video_thumbnail_image_url;
    /**
     * Has no AutoFill key and defaults to false.
     */
    private boolean hideSocial;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getExternalM3u8() {
        return externalM3u8;
    }

    public void setExternalM3u8(String externalM3u8) {
        this.externalM3u8 = externalM3u8;
    }

    public String get_video_thumbnail_image_url() {
        return video_thumbnail_image_url;
    }

    public void set_video_thumbnail_image_url(String image_url) {
        this.video_thumbnail_image_url = image_url;
    }

    public String getVideoShortDescription() {
        return videoShortDescription;
    }

    public void setVideoShortDescription(String videoShortDescription) {
        this.videoShortDescription = videoShortDescription;
    }

    public boolean isHideSocial() {
        return hideSocial;
    }

    public void setHideSocial(boolean hideSocial) {
        this.hideSocial = hideSocial;
    }

    /**
     * Search criteria made of a single date, held as a string with no format enforced here.
     */
    public static class SearchCriteria {
        private String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

}
