/*
 * Scans ID3 frames and unknown playlist tags for http and https URLs, and requests each new one
 * once on its own thread, only between start and stop. A set of fired URLs, never cleared, stops
 * any URL from being requested twice over the manager's life.
 */
package com.garlavo.media.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fires the ad-tracking beacons a stitched stream carries: the http(s) URLs found in its ID3
 * metadata and in the playlist tags the player does not know, each once, while playback runs.
 */
public class DoubleClickManager {

    private static final Pattern BEACON = Pattern.compile("https?://[^\\s\"'<>\\x00]+");

    private final Set<String> mFired = new HashSet<String>();
    private volatile boolean mStarted;

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void onID3DataStream(byte[] data, int size, long sequence) {
        if (data != null) {
            // ISO-8859-1 maps every byte to one character, so URLs inside binary frames survive
            // decoding; size is capped at the array length.
            fire(new String(data, 0, Math.min(size, data.length), StandardCharsets.ISO_8859_1));
        }
    }

    public void onUnknownTag(DataType.UnKnownTag tags) {
        if (tags != null) {
            for (String tag : tags.tags) {
                fire(tag);
            }
        }
    }

    private void fire(String text) {
        if (!mStarted || text == null) {
            // Text seen while stopped is dropped without being recorded, so its URLs can still
            // fire after start.
            return;
        }
        Matcher matcher = BEACON.matcher(text);
        while (matcher.find()) {
            final String beacon = matcher.group();
            synchronized (mFired) {
                // Adding under the lock makes the check and the record one step, so two callers
                // cannot both fire the same URL.
                if (!mFired.add(beacon)) {
                    continue;
                }
            }
            new Thread("double-click-beacon") {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(beacon).openConnection();
                        // Reading the response code sends the request; the body is never read.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException e) {
                        // a lost beacon is not retried
                    }
                }
            }.start();
        }
    }
}
