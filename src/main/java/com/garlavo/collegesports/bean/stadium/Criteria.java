/*
 * Mutable holder pairing a ChannelType with a data URL and inline data content; it only stores
 * what callers set and does not check that either fits the channel type.
 */
package com.garlavo.collegesports.bean.stadium;

public class Criteria {

    /**
     * One of Video, File or Data, or null until set.
     */
    private ChannelType channelType;
    private String dataUrl;
    private String dataContent;

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

}
