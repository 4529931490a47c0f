/*
 * Extends NLQosTracker with entry points that bundle several track calls per player event and tie
 * reporting to the heartbeat timer: preparation records its metadata and starts the timer,
 * completion and error stop it after their report, and release also frees the timer.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.android.tracker.qos.bean.QosParams;

public class GarlavoQosTracker extends NLQosTracker{

    public GarlavoQosTracker(QosParams params) {
        super(params);
    }

    @Override
    public void trackOpen() {
        super.trackOpen();
    }

    @Override
    public void trackRelease() {
        super.trackRelease();
        release();
    }

    public void trackPrepared(long startupTime, boolean isLive, boolean isFullScreen, long duration) {
        trackStartupTime(startupTime);
        trackStreamType(isLive);
        trackWindowMode(isFullScreen);
        // Position starts at 0 at preparation; with a live stream already set just above,
        // trackPosition stores -1 instead.
        trackPosition(0,duration);
        startTrack();
    }

    @Override
    public void trackCompletion() {
        super.trackCompletion();
        stopTrack();
    }

    public void trackError(boolean fromMediaPlayer,final int errorCode, final String errorMsg) {
        trackError(errorCode, errorMsg);
        stopTrack();
    }

    public void trackReset(boolean openingMeida) {
        trackReset();
    }

    public void trackBitrateSwitched(int bitrate) {
        // Any positive bitrate is reported as a manual switch: 0 gives "0", 1500 gives "1".
        trackBitrateSwitched(bitrate > 0);
    }

    public void trackPlayerUpdate(long playTime, long streamLength, int bitrate, long bytesLoaded,int dropFrameCount, boolean isFullscreen) {
        trackPosition(playTime,streamLength);
        trackBitrate(bitrate);
        trackBytesLoaded(bytesLoaded);
        trackDropFrameCount(dropFrameCount);
        trackWindowMode(isFullscreen);
    }
}
