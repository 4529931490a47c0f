/*
 * Describes a remote playback target: whether it is enabled, listeners told when it changes, and a
 * factory for one RemoteControl per control and request. A RemoteControl takes the same calls as a
 * local player (prepare, start, pause, seek, stop, release) and reports back through its single
 * Callback.
 */
package com.garlavo.media.control;

/**
 * A connection to a remote player, such as a device the video is sent to. While it is enabled,
 * players hand playback to its remote control instead of decoding themselves.
 */
public interface MediaConnection {

    boolean isEnabled();

    void addOnConnectionChangedListener(OnConnectionChangedListener listener);

    void removeOnConnectionChangedListener(OnConnectionChangedListener listener);

    /** The remote player that plays this request for the given control. */
    RemoteControl getRemoteControl(MediaControl control, MediaRequest request);

    /**
     * Registered listeners receive the connection that changed, so one listener can watch several
     * connections.
     */
    interface OnConnectionChangedListener {
        void onConnectionChanged(MediaConnection connection);
    }

    /**
     * prepareAsync returns before preparation is done; the result arrives later as
     * Callback.onPrepared or onError.
     */
    interface RemoteControl {

        void setCallback(Callback callback);

        void prepareAsync();

        void start();

        void pause();

        void stop();

        void release();

        void seekTo(long positionInMilliseconds);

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

        int getExtraFeatures();

        long getDuration();

        long getCurrentPosition();

        /**
         * Every event carries the RemoteControl that raised it, so one callback can serve several
         * controls.
         */
        interface Callback {
            void onPrepared(RemoteControl control);

            void onVideoSizeChanged(RemoteControl control, int width, int height);

            void onCompletion(RemoteControl control);

            void onBufferingUpdate(RemoteControl control, int percent);

            void onBufferStateChanged(RemoteControl control, boolean buffering);

            void onSeekCompleted(RemoteControl control);

            void onError(RemoteControl control, int what, int extra, String message);

            void onStatusUpdated(RemoteControl control);
        }
    }
}
