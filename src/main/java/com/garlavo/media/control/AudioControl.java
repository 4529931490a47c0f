/*
 * Wraps a media player and exposes its full MediaControl surface, forwarding most calls to the
 * wrapped player and answering with null, false or zero while none is wrapped. When the wrapped
 * player is a MediaPlayerManager, wrap binds one MediaEventsListener to all seven of the manager's
 * event hooks. That listener fans each event out to sets of listeners registered through the
 * add/remove methods. Wrapping another AudioControl instead shares that control's listener object.
 * The single-listener set methods and the video-oriented members (closed captions, full screen,
 * screen-on, video size) throw UnsupportedOperationException. wrap must run before any add call
 * has an effect, and destroy unbinds the listener and releases the manager's media.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AudioControl implements MediaControl {

    /**
     * Set only when the wrapped player is a MediaPlayerManager; this instance then owns its event
     * binding and releases its media in destroy.
     */
    private MediaPlayerManager mManager;
    /**
     * The fan-out target bound to mManager, or borrowed from another AudioControl; null before
     * wrap, after destroy, or when a plain MediaControl is wrapped, and then every add/remove
     * listener call is ignored.
     */
    private MediaEventsListener mListener;
    /**
     * Delegation target for nearly every MediaControl call; null before the first wrap and after
     * destroy.
     */
    private MediaControl mPlayer;

    /**
     * Returns this, so a caller can wrap and keep chaining calls on the same control; passing null
     * simply leaves the control unwrapped after destroy.
     */
    public AudioControl wrap(final MediaControl player) {
        // Tears down any earlier binding first, so a previously wrapped manager has its media
        // released and stops reporting to this control before the new player is installed.
        destroy();

        mPlayer = player;
        if (player instanceof MediaPlayerManager) {
            mManager = (MediaPlayerManager) player;
            // destroy has just cleared mListener, so this always creates a fresh listener with
            // empty sets; listeners added before this wrap call are not carried over.
            if (mListener == null) {
                mListener = new MediaEventsListener();
            }

            // The manager's seven event hooks now all point at the same listener object, which
            // relays to whatever sets are registered later.
            bindListener(mManager, mListener);
        } else if (player instanceof AudioControl) {
            // Sharing the inner control's listener means add/remove calls on either wrapper change
            // the same sets, while mManager stays null here, so destroying this outer wrapper
            // neither releases nor unbinds the inner manager.
            mListener = ((AudioControl) player).mListener;
        }


        return this;
    }

    /**
     * Safe to call repeatedly: after the first call mManager is null and the block below is
     * skipped.
     */
    public void destroy() {
        mPlayer = null;
        mListener = null;
        if (mManager != null) {
            // Media is released while the old listener is still bound to the manager, so any event
            // the manager reports during release still reaches the registered listeners; the
            // unbind comes only afterward.
            mManager.releaseMedia();
            // Passing null to every hook detaches the listener, so later manager events no longer
            // reach this control's listeners.
            bindListener(mManager, null);
            mManager = null;
            // Only a request to the JVM to run garbage collection; it does not guarantee that the
            // released manager is collected now.
            System.gc();
        }
    }

    @Override
    public void setConfigurator(final MediaConfigurator configurator) {
        // Like every forwarding setter here, this silently does nothing while no player is
        // wrapped.
        if (mPlayer != null) {
            mPlayer.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mPlayer != null ? mPlayer.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(final MediaStrategy strategy) {
        if (mPlayer != null) {
            mPlayer.setMediaStrategy(strategy);
        }
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mPlayer != null ? mPlayer.getMediaStrategy() : null;
    }

    @Override
    public int getCurrentDecoder() {
        // Numeric getters report 0 when unwrapped, so an unwrapped control cannot be told apart
        // from a player that truly returns zero.
        return mPlayer != null ? mPlayer.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mPlayer != null ? mPlayer.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {
        // Boolean state queries report false when unwrapped.
        return mPlayer != null ? mPlayer.isMediaEnabled() : false;
    }

    @Override
    public void setMediaEnabled(final boolean enabled) {
        if (mPlayer != null) {
            mPlayer.setMediaEnabled(enabled);
        }
    }

    @Override
    public void setRequestHeaders(final Map<String, String> headers) {
        if (mPlayer != null) {
            mPlayer.setRequestHeaders(headers);
        }
    }

    @Override
    public void setKeyRedirect(final String from, final String to) {
        if (mPlayer != null) {
            mPlayer.setKeyRedirect(from, to);
        }
    }

    @Override
    public void setKeyRedirect(final String from, final byte[] to) {
        if (mPlayer != null) {
            mPlayer.setKeyRedirect(from, to);
        }
    }

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        if (mPlayer != null) {
            mPlayer.openMedia(request);
        }
    }

    @Override
    public void restartMedia() {
        if (mPlayer != null) {
            mPlayer.restartMedia();
        }
    }

    @Override
    public void resumeMedia() {
        if (mPlayer != null) {
            mPlayer.resumeMedia();
        }
    }

    @Override
    public void pauseMedia() {
        if (mPlayer != null) {
            mPlayer.pauseMedia();
        }
    }

    @Override
    public void releaseMedia() {
        if (mPlayer != null) {
            mPlayer.releaseMedia();
        }
    }

    @Override
    public void seekTo(long position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    @Override
    public void toLive() {
        if (mPlayer != null) {
            mPlayer.toLive();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    @Override
    public boolean isBuffering() {
        return mPlayer != null ? mPlayer.isBuffering() : false;
    }

    @Override
    public boolean isCompleted() {
        return mPlayer != null ? mPlayer.isCompleted() : false;
    }

    @Override
    public boolean isLive() {
        return mPlayer != null ? mPlayer.isLive() : false;
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mPlayer != null ? mPlayer.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {
        return mPlayer != null ? mPlayer.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mPlayer != null ? mPlayer.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0L for an unwrapped control, matching the long return type.
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mPlayer != null ? mPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mPlayer != null ? mPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        // The int 0 widens to long, so an unwrapped control reports zero bytes loaded.
        return mPlayer != null ? mPlayer.getBytesLoaded() : 0;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mPlayer != null ? mPlayer.getMultiCDNBytesString() : null;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mPlayer != null ? mPlayer.getMultiCDNBytes() : null;
    }

    @Override
    public MediaError getLastError() {
        return mPlayer != null ? mPlayer.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mPlayer != null ? mPlayer.getCodecInformation() : null;
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        // Though deprecated, this call is still forwarded rather than rejected like the other
        // deprecated members.
        if (mPlayer != null) {
            mPlayer.setRestartConditions(conditions);
        }
    }

    @Override
    public boolean isMbr() {
        return mPlayer != null ? mPlayer.isMbr() : false;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mPlayer != null ? mPlayer.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mPlayer != null ? mPlayer.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        if (mPlayer != null) {
            mPlayer.setDefaultBandwidth(bandwidth);
        }
    }

    @Override
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        if (mPlayer != null) {
            mPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (mPlayer != null) {
            mPlayer.switchBitrate(bitrate);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mPlayer != null ? mPlayer.isMultiAudioStreams() : false;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mPlayer != null ? mPlayer.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mPlayer != null ? mPlayer.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        // Routes through the two-argument form with a null channel code, so the null check on
        // mPlayer lives in one place.
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String channelCode) {
        if (mPlayer != null) {
            mPlayer.setDefaultLanguage(language, channelCode);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (mPlayer != null) {
            mPlayer.switchAudioStream(stream);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mPlayer != null ? mPlayer.isInDebugMode() : false;
    }

    @Override
    public String getDebugInformation() {
        return mPlayer != null ? mPlayer.getDebugInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean enable) {
        if (mPlayer != null) {
            mPlayer.switchDebugMode(enable);
        }
    }

    /**
     * The closed-caption and screen members throw regardless of whether a player is wrapped; they
     * are never forwarded.
     */
    @Override
    @Deprecated
    public boolean hasClosedCaption() {
        // Even with a wrapped player that supports captions, callers get this exception rather
        // than a caption answer.
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public int getCurrentClosedCaption() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setDefaultClosedCaption(int channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void switchClosedCaption(int channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public boolean isFullScreen() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setFullScreen(boolean fullScreen) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setScreenOnWhilePlaying(boolean on) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public int getVideoWidth() {
        // Video size queries are rejected here; size changes are still relayed to Callback
        // listeners through onVideoSizeChanged.
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public int getVideoHeight() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        if (mPlayer != null) {
            mPlayer.setMediaConnection(connection);
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mPlayer != null ? mPlayer.isMediaConnectionEnabled() : false;
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mPlayer != null ? mPlayer.getMediaConnection() : null;
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        return mPlayer != null ? mPlayer.checkExtraFeatures(features) : false;
    }

    @Override
    public void setAdvertisementMode(int mode) {
        if (mPlayer != null) {
            mPlayer.setAdvertisementMode(mode);
        }
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mPlayer != null ? mPlayer.isAdvertisementCompleted() : false;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mPlayer != null ? mPlayer.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement ad) {
        if (mPlayer != null) {
            mPlayer.setAdvertisement(ad);
        }
    }

    /**
     * Returns the wrapped player's result, or false when no player is wrapped.
     */
    @Override
    public boolean openAdvertisement(Runnable onCompleted) {
        if (mPlayer != null) {
            return mPlayer.openAdvertisement(onCompleted);
        }
        return false;
    }

    @Override
    public void resumeAdvertisement() {
        if (mPlayer != null) {
            mPlayer.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mPlayer != null) {
            mPlayer.pauseAdvertisement();
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        if (mPlayer != null) {
            mPlayer.setMediaAnalytics(mediaAnalytics);
        }
    }

    /**
     * Single-listener registration is rejected; listeners go through the add/remove pairs, which
     * feed the fan-out sets instead of touching the manager's hooks.
     */
    @Override
    @Deprecated
    public void setOnPreparedListener(OnPreparedListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Ignored when the listener is null or no fan-out listener exists; a listener already in the
     * set is not added twice, and LinkedHashSet keeps registration order for dispatch.
     */
    public void addOnPreparedListener(OnPreparedListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnPreparedListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeOnPreparedListener(OnPreparedListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnPreparedListeners.remove(listener);
        }
    }

    @Override
    @Deprecated
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnID3DataStreamUpdateListeners.add(listener);
        }
    }

    public void removeOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnID3DataStreamUpdateListeners.remove(listener);
        }
    }

    @Override
    @Deprecated
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnCodecInformationReadyListeners.add(listener);
        }
    }

    public void removeOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnCodecInformationReadyListeners.remove(listener);
        }
    }

    /**
     * Unlike the deprecated setters above, this one is not marked deprecated but still throws;
     * completion listeners must use addOnCompletionListener.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addOnCompletionListener(OnCompletionListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnCompletionListeners.add(listener);
        }
    }

    public void removeOnCompletionListener(OnCompletionListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnCompletionListeners.remove(listener);
        }
    }

    /**
     * Error listeners are likewise only accepted through addOnErrorListener, so several can
     * receive each error.
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addOnErrorListener(OnErrorListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnErrorListeners.add(listener);
        }
    }

    public void removeOnErrorListener(OnErrorListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnErrorListeners.remove(listener);
        }
    }

    /**
     * Restart listeners must be added with addOnRequestRestartListener; their answers are combined
     * by the fan-out listener.
     */
    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addOnRequestRestartListener(OnRequestRestartListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnRequestRestartListeners.add(listener);
        }
    }

    public void removeOnRequestRestartListener(OnRequestRestartListener listener) {
        if (listener != null && mListener != null) {
            mListener.mOnRequestRestartListeners.remove(listener);
        }
    }

    @Override
    @Deprecated
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        // Position listeners bypass the fan-out sets and go straight to the wrapped player, so
        // they work for any wrapped MediaControl but are dropped silently when none is wrapped.
        if (mPlayer != null) {
            mPlayer.addOnPositionUpdateListener(listener);
        }
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long startPosition) throws NullPointerException, IllegalArgumentException {
        // startPosition is passed through unchanged; any NullPointerException or
        // IllegalArgumentException comes from the wrapped player.
        if (mPlayer != null) {
            mPlayer.addOnPositionUpdateListener(listener, startPosition);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (mPlayer != null) {
            mPlayer.removeOnPositionUpdateListener(listener);
        }
    }


    /**
     * Callbacks receive the extended lifecycle events relayed from the manager, such as open,
     * seek, bitrate and advertisement changes.
     */
    public void addCallback(Callback callback) {
        if (callback != null && mListener != null) {
                mListener.mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        if (callback != null && mListener != null) {
                mListener.mCallbacks.remove(callback);
        }
    }


    /**
     * wrap calls this with the fan-out listener and destroy calls it with null; the seven hooks
     * set here must match the seven interfaces MediaEventsListener implements, or some events
     * would go unrelayed.
     */
    private static void bindListener(final MediaPlayerManager manager, final MediaEventsListener listener) {
        // Callback Extension
        manager.setCallback(listener);

        // Standard Events
        manager.setOnPreparedListener(listener);
        // Each standard hook receives the same object, so one listener instance serves all event
        // kinds.
        manager.setOnID3DataStreamUpdateListener(listener);
        manager.setOnCodecInformationReadyListener(listener);
        manager.setOnCompletionListener(listener);
        manager.setOnErrorListener(listener);
        manager.setOnRequestRestartListener(listener);
    }

    /**
     * One object stands in for all listeners on the manager and relays each event to every entry
     * of the matching set in insertion order. An exception thrown by one listener propagates and
     * skips the ones after it. A listener must not add or remove listeners of its own kind from
     * inside a callback, since the for-each iterator over a LinkedHashSet would then throw
     * ConcurrentModificationException.
     */
    private static class MediaEventsListener implements Callback, OnPreparedListener, OnID3DataStreamUpdateListener, OnCodecInformationReadyListener, OnCompletionListener, OnErrorListener, OnRequestRestartListener {
        /**
         * Fields are package-private so the enclosing AudioControl's add/remove methods can change
         * the sets directly.
         */
        Set<OnPreparedListener> mOnPreparedListeners = new LinkedHashSet<>();
        Set<OnID3DataStreamUpdateListener> mOnID3DataStreamUpdateListeners = new LinkedHashSet<>();
        Set<OnCodecInformationReadyListener> mOnCodecInformationReadyListeners = new LinkedHashSet<>();
        Set<OnCompletionListener> mOnCompletionListeners = new LinkedHashSet<>();
        Set<OnErrorListener> mOnErrorListeners = new LinkedHashSet<>();
        Set<OnRequestRestartListener> mOnRequestRestartListeners = new LinkedHashSet<>();
        /**
         * Holds Callback listeners for every event that is not one of the six standard listener
         * kinds.
         */
        Set<Callback> mCallbacks = new LinkedHashSet<>();

        @Override
        public void onPrepared() {
            // With an empty set the event is simply dropped.
            for (OnPreparedListener l : mOnPreparedListeners) {
                l.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long presentationTimestamp, long discontinuity, byte[] data, int changedCount) {
            // The same byte array reference goes to every listener, so a change one listener makes
            // to it is seen by those called after it.
            for (OnID3DataStreamUpdateListener l : mOnID3DataStreamUpdateListeners) {
                l.onID3DataStreamUpdate(presentationTimestamp, discontinuity, data, changedCount);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> information) {
            for (OnCodecInformationReadyListener l : mOnCodecInformationReadyListeners) {
                l.onCodecInformationReady(information);
            }
        }

        @Override
        public void onCompletion() {
            for (OnCompletionListener l : mOnCompletionListeners) {
                l.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence errorMessage) {
            for (OnErrorListener l : mOnErrorListeners) {
                l.onError(errorMessage);
            }
        }

        @Override
        public boolean onRequestRestart(Long resumePosition) {
            // Combines answers as a logical OR: every listener is called with no short-circuit,
            // and the result is true if any one returns true; with no listeners it stays false.
            // For answers false, true, false, all three run and true is returned.
            boolean result = false;
            for (OnRequestRestartListener l : mOnRequestRestartListeners) {
                if (l.onRequestRestart(resumePosition)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onDecoderChanged(int decoder) {
            // From here on every event is relayed only to mCallbacks, in the order the callbacks
            // were added.
            for (Callback callback : mCallbacks) {
                callback.onDecoderChanged(decoder);
            }
        }

        @Override
        public void onOpen(MediaRequest mediaRequest) {
            for (Callback callback : mCallbacks) {
                callback.onOpen(mediaRequest);
            }
        }

        @Override
        public void onPreparing(MediaRequest mediaRequest) {
            for (Callback callback : mCallbacks) {
                callback.onPreparing(mediaRequest);
            }
        }

        @Override
        public void onResume(boolean fromPause) {
            for (Callback callback : mCallbacks) {
                callback.onResume(fromPause);
            }
        }

        @Override
        public void onPause(boolean fromResume) {
            for (Callback callback : mCallbacks) {
                callback.onPause(fromResume);
            }
        }

        @Override
        public void onSeek(long position) {
            for (Callback callback : mCallbacks) {
                callback.onSeek(position);
            }
        }

        @Override
        public void onSeekLive() {
            for (Callback callback : mCallbacks) {
                callback.onSeekLive();
            }
        }

        @Override
        public void onSeekCompleted() {
            for (Callback callback : mCallbacks) {
                callback.onSeekCompleted();
            }
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            // Though deprecated, this event is still relayed to all callbacks.
            for (Callback callback : mCallbacks) {
                callback.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int current) {
            for (Callback callback : mCallbacks) {
                callback.onBitrateLoaded(bitrates, current);
            }
        }

        @Override
        @Deprecated
        public void onBitrateChanged(int bitrate) {
            // Deprecated as well but still relayed, alongside onBitrateSwitched.
            for (Callback callback : mCallbacks) {
                callback.onBitrateChanged(bitrate);
            }
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            for (Callback callback : mCallbacks) {
                callback.onBitrateSwitched(bitrate);
            }
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int current) {
            for (Callback callback : mCallbacks) {
                callback.onAudioStreamLoaded(streams, current);
            }
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            for (Callback callback : mCallbacks) {
                callback.onAudioStreamSwitched(stream);
            }
        }

        @Override
        public void onDebugModeChanged(boolean enable) {
            for (Callback callback : mCallbacks) {
                callback.onDebugModeChanged(enable);
            }
        }

        @Override
        public void onBufferStateChanged(boolean buffer) {
            for (Callback callback : mCallbacks) {
                callback.onBufferStateChanged(buffer);
            }
        }

        @Override
        public void onClosedCaptionDetected(int id) {
            // Caption events are relayed even though the control's own closed-caption methods
            // throw.
            for (Callback callback : mCallbacks) {
                callback.onClosedCaptionDetected(id);
            }
        }

        @Override
        public void onClosedCaptionSwitched(int id) {
            for (Callback callback : mCallbacks) {
                callback.onClosedCaptionSwitched(id);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Video size changes still reach callbacks, while getVideoWidth and getVideoHeight
            // throw.
            for (Callback callback : mCallbacks) {
                callback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            for (Callback callback : mCallbacks) {
                callback.onConnectionChanged(connection, enabled);
            }
        }

        @Override
        public void onConnectionStatusUpdated() {
            for (Callback callback : mCallbacks) {
                callback.onConnectionStatusUpdated();
            }
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            for (Callback callback : mCallbacks) {
                callback.onAdvertisementStart(advertisement);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            for (Callback callback : mCallbacks) {
                callback.onAdvertisementPrepared(advertisement);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            for (Callback callback : mCallbacks) {
                callback.onAdvertisementStop(advertisement);
            }
        }

        @Override
        public void onReset(boolean trigged) {
            for (Callback callback : mCallbacks) {
                callback.onReset(trigged);
            }
        }

        @Override
        public void onRelease(boolean trigged) {
            // Events the manager reports while destroy calls releaseMedia can still arrive here,
            // since the unbind happens after the release.
            for (Callback callback : mCallbacks) {
                callback.onRelease(trigged);
            }
        }

    }
}
