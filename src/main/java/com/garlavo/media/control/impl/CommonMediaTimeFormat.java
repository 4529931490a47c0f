/*
 * Formats durations and positions for the controller with one shared helper; the live flag does
 * not change the result.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.VideoController;

import java.util.Locale;

/**
 * Times as m:ss, or h:mm:ss from an hour on; a live position before the live edge reads negative.
 */
public class CommonMediaTimeFormat implements VideoController.MediaTimeFormat {

    @Override
    public CharSequence formatDuration(long duration, boolean live) {
        return format(duration);
    }

    @Override
    public CharSequence formatPosition(long position, boolean live) {
        return position < 0 ? "-" + format(-position) : format(position);
    }

    @Override
    public CharSequence formatNone() {
        return "--:--";
    }

    static String format(long milliseconds) {
        // Negative input clamps to 0 and milliseconds are truncated: 3725000 ms is 3725 s, which
        // is one hour, giving "1:02:05", while 59999 ms gives "0:59".
        long seconds = Math.max(milliseconds, 0) / 1000;
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
