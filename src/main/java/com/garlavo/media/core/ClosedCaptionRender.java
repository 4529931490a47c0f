/*
 * Keeps pending caption samples in a map ordered by decode time. updatePosition picks the sample
 * in effect, prunes older ones and reports a change through onCaptionChanged; reset uses the same
 * path to clear the caption.
 */
package com.garlavo.media.core;

import java.util.Map;
import java.util.TreeMap;

/**
 * Times closed captions: samples arrive ahead of playback, stamped with their decode time, and the
 * caption showing is the latest sample at or before the playback position. Subclasses draw it.
 */
public class ClosedCaptionRender {

    private final TreeMap<Long, String> mSamples = new TreeMap<Long, String>();
    private String mShowing;

    public synchronized void postSample(long dts, String text) {
        mSamples.put(dts, text);
    }

    /** Drops the pending samples and clears the caption showing. */
    public void reset() {
        synchronized (this) {
            mSamples.clear();
        }
        show(null);
    }

    public void updatePosition(long position) {
        String text;
        synchronized (this) {
            // With samples at 1000 "A" and 2000 "B", position 2500 picks "B" and drops "A". The
            // chosen sample stays, since headMap excludes its key, so a later position still finds
            // it.
            Map.Entry<Long, String> current = mSamples.floorEntry(position);
            if (current == null) {
                // Before the first sample, nothing changes and the caption showing stays.
                return;
            }
            text = current.getValue();
            mSamples.headMap(current.getKey()).clear();
        }
        show(text);
    }

    private void show(String text) {
        // Reports only real changes and compares null values safely, so repeated positions inside
        // one sample call onCaptionChanged once.
        if (text == null ? mShowing != null : !text.equals(mShowing)) {
            mShowing = text;
            onCaptionChanged(text);
        }
    }

    /** Called with the caption to show now; null when none is. */
    protected void onCaptionChanged(String text) {
    }
}
