/*
 * Declares the player contract NeuPlayer drives when it hands playback to an outside player. The
 * contract covers calls to prepare, start, pause, stop, seek and release, a display surface and
 * volume, state queries, and one setter per callback type. Each callback receives the player that
 * raised it, so one listener object can serve several players.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player that NeuPlayer drives in place of a decoder of its own (the "Extended" player type),
 * such as a remote device's player.
 */
public interface AbstractPlayer {

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long positionInMilliseconds);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setVolume(float volumeLeft, float volumeRight);

    int getVideoWidth();

    int getVideoHeight();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean isBuffering();

    boolean canSeek();

    boolean canPreSeek();

    /** Feature flags beyond the common player's. */
    int getExtendFlags();

    long getDuration();

    long getCurrentPosition();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingStatusListener(OnBufferingStatusListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    /**
     * Reports buffering progress as a percentage, while the status listener below reports as a
     * boolean when buffering starts and ends.
     */
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean buffering);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnErrorListener {
        void onError(AbstractPlayer player, int type, int code, String info);
    }
}
