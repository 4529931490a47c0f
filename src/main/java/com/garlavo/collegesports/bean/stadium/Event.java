package com.garlavo.collegesports.bean.stadium;

import com.garlavo.collegesports.bean.content.Content;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The class event represents a sporting event.
 * Usually, the first level events are used to realize the top hierarchy - a game list for example
 */
public class Event implements Content {

    /**
     * Changing this id stops previously serialized events from being read back.
     */
    private static final long serialVersionUID = 5266523778715849942L;

    private List<Camera> cameras;
    private String title;
    private String tcInDate;
    private String tcInTime;
    private String fullImage;
    private String thumbnailImage;
    /**
     * Zero means "not yet parsed"; getDate and getTime store their result here as a cache.
     */
    private long date = 0;
    /**
     * Holds the value parsed from tcInTime; 0 means it has not been parsed yet.
     */
    private long time = 0;

    @Override
    public String getTitle() {

        return title;
    }

    /**
     * set the title of this event.
     *
     * @param title the title app uses to reference this event
     */
    public void setTitle(String title) {

        this.title = title;
    }

    /**
     * return the list of cameras(videos), belonging to this event.
     * if only one camera is assigned to this event, the streams of this camera represent the top
     * level of event outlines.
     * otherwise the first level of event outlines is built with the cameras assigned to this event.
     *
     * @return a list containing cameras belonging to this event
     */
    public List<Camera> getCameras() {

        return cameras;
    }

    /**
     * set the list of cameras(videos) to this event. see also getCameras().
     *
     * @param cameras a list containing cameras belonging to this event
     */
    public void setCameras(List<Camera> cameras) {

        this.cameras = cameras;
    }

    /**
     * return the TC-IN date of this game.
     *
     * @return the TC-IN date of this game
     */
    public String getTcInDate() {

        return tcInDate;
    }

    /**
     * set the TC-IN date of this game, formatted as MM/dd/yyyy.
     *
     * @param tcInDate the TC-IN date of this game
     */
    public void setTcInDate(String tcInDate) {

        this.tcInDate = tcInDate;
    }

    /**
     * return the TC-IN time of this game.
     *
     * @return the TC-IN time of this game
     */
    public String getTcInTime() {

        return tcInTime;
    }

    /**
     * set the TC-IN time of this game, in milliseconds since January 1, 1970.
     *
     * @param tcInTime the TC-IN time of this game, in milliseconds since January 1, 1970
     */
    public void setTcInTime(String tcInTime) {

        this.tcInTime = tcInTime;
    }

    /**
     * return the TC-IN date of this game, in milliseconds since January 1, 1970.
     *
     * @return the TC-IN date of this game, in milliseconds since January 1, 1970
     */
    public long getDate() {
        // A real result of 0 is the same as the "not parsed" marker, so it is parsed again on
        // every call.
        if (date == 0 && tcInDate != null) {
            // A fixed Locale.US gives the same parsing on every device, whatever its default
            // locale.
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                // A ParseException leaves date at 0. A null tcInDate is not parsed and also
                // gives 0.
                Date d = sdf.parse(tcInDate);
                date = d.getTime();
            } catch (ParseException e) {
            }
        }
        return date;
    }

    /**
     * Returns tcInTime parsed as milliseconds, for example "1239188400000". If it is null or not a
     * number the result is 0 and parsing is tried again on the next call.
     */
    public long getTime() {
        if (time == 0) {
            try {
                time = Long.parseLong(tcInTime);
            } catch (Exception e) {
            }
        }
        return time;
    }

    @Override
    public String getId() {
        // An Event has no id, sport or start date of its own, so these Content accessors return
        // null.
        return null;
    }

    @Override
    public int getType() {
        // Type code 0 marks an Event among Content kinds.
        return 0;
    }

    @Override
    public String getSportId() {
        return null;
    }

    @Override
    public String getStartDate() {
        return null;
    }

    @Override
    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    @Override
    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    @Override
    public ComputedValues getComputedValues() {
        // No computed values exist for events; callers must handle null.
        return null;
    }
}
