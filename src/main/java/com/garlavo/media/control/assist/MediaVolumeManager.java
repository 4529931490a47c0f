/*
 * Reads and sets the music stream volume as a fraction of that stream's maximum through one
 * app-wide instance; createInstance must be called before getInstance returns anything but null.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

/**
 * The media volume a video gesture sets, as a fraction from 0 to 1 of the music stream's range.
 */
public class MediaVolumeManager {

    private static MediaVolumeManager sInstance;

    private final AudioManager mAudioManager;

    private MediaVolumeManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            // Only the first call creates the instance; the application context avoids holding an
            // activity.
            sInstance = new MediaVolumeManager(context.getApplicationContext());
        }
    }

    public static MediaVolumeManager getInstance() {
        return sInstance;
    }

    public float getVolumePercent() {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 gives 0 rather than dividing by zero; with a maximum of 15 and volume 6
        // the result is 0.4.
        return max > 0 ? (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }

    /** @param showUi let the system show its volume panel */
    public void setVolumePercent(float percent, boolean showUi) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clamps to 0..1, then rounds to the nearest step: a maximum of 15 and 0.5 give 7.5, which
        // rounds to 8.
        int volume = Math.round(Math.min(Math.max(percent, 0f), 1f) * max);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }
}
