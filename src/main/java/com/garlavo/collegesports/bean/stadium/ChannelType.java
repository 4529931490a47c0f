package com.garlavo.collegesports.bean.stadium;

/**
 * Tells a Criteria what kind of channel it describes, which decides how its URL is read.
 */
public enum ChannelType {

    /**
     * Video channel can have multiple criteria media items.
     */
    Video,
    /**
     * On File channel can have only one item.
     * There are two cases:
     * a. image sequence channel: a sequence of images designated by the start frame, end frame,
     * and their filename pattern, starting with file:// in  channel url.
     * b. image file channel: the url of the image file instead of channel url, starting with http://
     */
    File,
    /**
     * This channel is for content which is not media, such as graphical displays of statistical data.
     */
    Data;
}
