/*
 * Holds one format's settings as strings set one by one, all null until set.
 */
package com.garlavo.collegesports.bean.stadium;

import java.io.Serializable;

/**
 * An image or video format of the replay timeline: a clip in this format is found at its delivery
 * URL under the clip's name, with the profile and extension appended.
 */
public class MediaFormat implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lookupName;
    /**
     * extension and profile are stored exactly as given; nothing here adds a dot or separator.
     */
    private String extension;
    private String profile;
    /**
     * Width and height are strings, so values are kept as given, without parsing.
     */
    private String width;
    private String height;
    private String deliveryUrl;

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDeliveryUrl() {
        return deliveryUrl;
    }

    public void setDeliveryUrl(String deliveryUrl) {
        this.deliveryUrl = deliveryUrl;
    }
}
