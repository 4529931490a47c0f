package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the old Google Analytics SDK's tracker (not served): it keeps the fields set on it
 * and merges them into each hit, which goes nowhere.
 */
public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    /** Sets a field every later hit carries; a null value removes it. */
    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<String, String>(mFields);
        merged.putAll(hit);
        // there is no analytics service to send the hit to
    }
}
