/*
 * Serializable holder for an event-video episode: maps of possible image and video MediaFormat
 * entries keyed by string, plus the list of Event objects it contains. Setters keep the given map
 * or list reference and getters hand back that same reference, and all three are null until set.
 */
package com.garlavo.collegesports.bean.stadium;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Top Level Episode for event-video mode.
 */
public class Episode implements Serializable {

    /**
     * Fixed stream version; changing it makes Episodes serialized earlier unreadable.
     */
    private static final long serialVersionUID = -471040781346560861L;
    private Map<String, MediaFormat> possibleImageFormats;
    private Map<String, MediaFormat> possibleVideoFormats;
    private List<Event> events;

    public Map<String, MediaFormat> getPossibleImageFormats() {
        return possibleImageFormats;
    }

    public void setPossibleImageFormats(Map<String, MediaFormat> possibleImageFormats) {
        this.possibleImageFormats = possibleImageFormats;
    }

    public Map<String, MediaFormat> getPossibleVideoFormats() {
        return possibleVideoFormats;
    }

    public void setPossibleVideoFormats(Map<String, MediaFormat> possibleVideoFormats) {
        this.possibleVideoFormats = possibleVideoFormats;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

}
