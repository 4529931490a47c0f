package com.garlavo.collegesports.bean.stadium;

import com.cisco.svm.channel.SVMChannel;
import com.garlavo.collegesports.bean.content.Content;

/**
 * Represents a vRios channel.
 * vRios channel URLs can be images of various formats or image sequences
 * or IP Camera streams (e.g. RTSP-over-HTTP) or VoD content (e.g. MP4 or MOV).
 */
public class MobileChannel implements Content {

    private static final long serialVersionUID = -1549099857241636376L;

    /**
     * Holds the underlying SVM channel, which carries the channel's URL and media.
     */
    private SVMChannel svmChannel;
    private String title;

    public SVMChannel getSvmChannel() {

        return svmChannel;
    }

    public void setSvmChannel(SVMChannel svmChannel) {

        this.svmChannel = svmChannel;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getType() {
        // Type code 1 marks a MobileChannel among Content kinds.
        return 1;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    @Override
    public String getTitle() {

        return title;
    }

    @Override
    public String getSportId() {
        return null;
    }

    @Override
    public String getStartDate() {
        return null;
    }

    /**
     * A channel has no images of its own; callers must handle null.
     */
    @Override
    public String getFullImage() {
        return null;
    }

    @Override
    public String getThumbnailImage() {
        return null;
    }

    @Override
    public ComputedValues getComputedValues() {
        // Returns null, so callers must check before using computed values.
        return null;
    }
}
