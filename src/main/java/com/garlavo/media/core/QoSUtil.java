/*
 * Extends the tracker's QoS helper and adds the player version from NeuPlayer.VERSION.
 */
package com.garlavo.media.core;

/**
 * The QoS tracker's device and app values, with the player's own version added.
 */
public class QoSUtil extends com.garlavo.android.tracker.qos.core.QoSUtil {

    public static String getPlayerVersion() {
        return NeuPlayer.VERSION;
    }
}
