package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK (not served), an ad service: it loads no ads. */
public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long mCurrentTime;
    private final long mDuration;

    public VideoProgressUpdate(long currentTime, long duration) {
        mCurrentTime = currentTime;
        mDuration = duration;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [current=" + mCurrentTime + ", duration=" + mDuration + "]";
    }
}
