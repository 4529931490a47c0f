/*
 * Implements a playback control layer as a FrameLayout that sits in front of a bound VideoView.
 * Nearly every MediaControl call is forwarded to that view; while no view is bound, setters do
 * nothing and getters return null, 0 or false. onBindVideoView registers an internal callback, an
 * events listener, full-screen system UI callbacks and a position listener on the view, and each
 * of these routes player events into protected hooks for subclasses. A controller state (idle,
 * loading, error, playback) and the screen orientation are tracked here. Static helpers and nested
 * interfaces let control widgets receive requested text, visibility, enabled or checked values.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Constructors are protected, so instances come from subclasses or from code in this package.
 */
public class VideoController extends FrameLayout implements MediaControl {

    /**
     * The four states are distinct powers of two (1, 2, 4, 8). The code here only compares them
     * for equality, and a controller holds exactly one of them at a time.
     */
    public static final int CONTROLLER_STATE_IDLE = 1;
    public static final int CONTROLLER_STATE_LOADING = 1 << 1;
    public static final int CONTROLLER_STATE_ERROR = 1 << 2;
    public static final int CONTROLLER_STATE_PLAYBACK = 1 << 3;

    /**
     * A single listener object receives every listener-style event from the bound view.
     * bindListener installs it through all seven listener setters at once.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    /**
     * Each override calls the WrappedCallback implementation first and then the matching protected
     * hook, so subclasses see an event after the super call returns. onDecoderChanged,
     * onSeekRangeChanged, onBitrateChanged and onVideoSizeChanged only call super and have no hook
     * here.
     */
    private final WrappedCallback mCallback = new WrappedCallback() {
        @Override
        public void onDecoderChanged(int decoder) {
            super.onDecoderChanged(decoder);
        }

        @Override
        public void onOpen(MediaRequest request) {
            super.onOpen(request);
            VideoController.this.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request) {
            super.onPreparing(request);
            VideoController.this.onPreparing(request);
        }

        @Override
        public void onResume(boolean resumeAll) {
            super.onResume(resumeAll);
            VideoController.this.onResume();
        }

        @Override
        public void onPause(boolean pauseAll) {
            super.onPause(pauseAll);
            VideoController.this.onPause();
        }

        @Override
        public void onSeek(long time) {
            super.onSeek(time);
            VideoController.this.onSeek(time);
        }

        @Override
        public void onSeekLive() {
            super.onSeekLive();
            VideoController.this.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            super.onSeekCompleted();
            VideoController.this.onSeekCompleted();
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            super.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentIndex) {
            super.onBitrateLoaded(bitrates, currentIndex);
            VideoController.this.onBitrateLoaded(bitrates, currentIndex);
        }

        @Override
        @Deprecated
        public void onBitrateChanged(int bitrate) {
            super.onBitrateChanged(bitrate);
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            super.onBitrateSwitched(bitrate);
            VideoController.this.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentIndex) {
            super.onAudioStreamLoaded(streams, currentIndex);
            VideoController.this.onAudioStreamLoaded(streams, currentIndex);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            super.onAudioStreamSwitched(stream);
            VideoController.this.onAudioStreamSwitched(stream);
        }

        @Override
        public void onClosedCaptionDetected(int id) {
            super.onClosedCaptionDetected(id);
            VideoController.this.onClosedCaptionDetected(id);
        }

        @Override
        public void onClosedCaptionSwitched(int id) {
            super.onClosedCaptionSwitched(id);
            VideoController.this.onClosedCaptionSwitched(id);
        }

        @Override
        public void onDebugModeChanged(boolean debug) {
            super.onDebugModeChanged(debug);
            VideoController.this.onDebugModeChanged(debug);
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            super.onBufferStateChanged(buffering);
            VideoController.this.onBufferStateChanged(buffering);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean mediaStrategyScope) {
            super.onConnectionChanged(connection, mediaStrategyScope);
            VideoController.this.onConnectionChanged(connection, mediaStrategyScope);
        }

        @Override
        public void onConnectionStatusUpdated() {
            super.onConnectionStatusUpdated();
            VideoController.this.onConnectionStatusUpdated();
        }

        // The advertisement object is not passed on. The three advertisement hooks only drive the
        // controller state.
        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            super.onAdvertisementStart(advertisement);
            VideoController.this.onAdvertisementStart();
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            super.onAdvertisementPrepared(advertisement);
            VideoController.this.onAdvertisementPrepared();
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            super.onAdvertisementStop(advertisement);
            VideoController.this.onAdvertisementStop();
        }

        @Override
        public void onReset(boolean openMedia) {
            super.onReset(openMedia);
            VideoController.this.onReset(openMedia);
        }

        @Override
        public void onRelease(boolean openMedia) {
            super.onRelease(openMedia);
            VideoController.this.onRelease(openMedia);
        }
    };
    /**
     * Relays full-screen system UI events from the view straight to the matching hooks and does
     * nothing else.
     */
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        @Override
        public void onFullScreenSystemUiEnabled() {
            VideoController.this.onFullScreenSystemUiEnabled();
        }

        @Override
        public void onFullScreenSystemUiDisabled() {
            VideoController.this.onFullScreenSystemUiDisabled();
        }

        @Override
        public void onFullScreenSystemUiShown() {
            VideoController.this.onFullScreenSystemUiShown();
        }

        @Override
        public void onFullScreenSystemUiHidden() {
            VideoController.this.onFullScreenSystemUiHidden();
        }
    };

    /**
     * Interval handed to the view when onBindVideoView registers the position listener. It stays
     * 500 until setUpdatePositionInterval changes it.
     */
    private long mUpdatePositionInterval = 500;
    /**
     * Routes the view's periodic position reports to onPositionUpdate.
     */
    private final OnPositionUpdateListener mOnPositionUpdateListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(long currentPosition) {
            VideoController.this.onPositionUpdate(currentPosition);
        }
    };

    /**
     * Null while unbound. Every forwarding method checks it, so calls made before onBindVideoView
     * or after onUnbindVideoView are silently ignored.
     */
    protected VideoView mVideoView;

    /**
     * Holds a Configuration orientation value. It starts at 0 until initialize stores the current
     * orientation.
     */
    private int mScreenOrientation;
    /**
     * Normally equal to the current state. During an advertisement it keeps the state to return to
     * once the advertisement is prepared or stopped.
     */
    private int mTargetControllerState;
    /**
     * Read by getControllerState and the isIn*State methods. Only initialize and
     * setControllerState change it.
     */
    private int mCurrentControllerState;

    /**
     * Optional user listeners. MediaEventsListener notifies each one after the matching hook has
     * run; null means no user listener is set.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    protected VideoController(Context context) {
        super(context);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Sets both states directly rather than through setControllerState, so
     * onControllerStateChanged is not called during construction. Passing force as true stores the
     * orientation without calling onScreenOrientationChanged. This keeps overridable code from
     * running before a subclass's fields are initialized.
     */
    private void initialize(Context context) {
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;
        int orientation = getResources().getConfiguration().orientation;
        setScreenOrientation(orientation, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes force as false so that a real orientation change reaches
        // onScreenOrientationChanged.
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Stores the orientation only when it differs from the stored one and, unless force is set,
     * reports whether it is now landscape. Example: stored portrait and new landscape with force
     * false gives onScreenOrientationChanged(true); a repeated landscape value is ignored. Any
     * value other than landscape reports false.
     */
    private void setScreenOrientation(int orientation, boolean force) {
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!force) {
                onScreenOrientationChanged(mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * From here on, MediaControl methods forward to mVideoView when it is bound. When unbound,
     * setters do nothing and getters return null, 0 or false.
     */
    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        if (mVideoView != null) {
            mVideoView.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        if (mVideoView != null) {
            mVideoView.setMediaStrategy(strategy);
        }
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    @Override
    public int getCurrentDecoder() {
        return mVideoView != null ? mVideoView.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {
        return mVideoView != null && mVideoView.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        if (mVideoView != null) {
            mVideoView.setMediaEnabled(enabled);
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        if (mVideoView != null) {
            mVideoView.setRequestHeaders(headers);
        }
    }

    @Override
    public void setKeyRedirect(String rawUrl, String redirectUrl) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(rawUrl, redirectUrl);
        }
    }

    @Override
    public void setKeyRedirect(String rawUrl, byte[] keyData) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(rawUrl, keyData);
        }
    }

    /**
     * The declared exceptions can only come from the view's openMedia. When no view is bound, the
     * request is dropped without any exception.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.openMedia(request);
        }
    }

    @Override
    public void restartMedia() {
        if (mVideoView != null) {
            mVideoView.restartMedia();
        }
    }

    @Override
    public void resumeMedia() {
        if (mVideoView != null) {
            mVideoView.resumeMedia();
        }
    }

    @Override
    public void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pauseMedia();
        }
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) {
            mVideoView.releaseMedia();
        }
    }

    @Override
    public void seekTo(long timeInMilliseconds) {
        if (mVideoView != null) {
            mVideoView.seekTo(timeInMilliseconds);
        }
    }

    @Override
    public void toLive() {
        if (mVideoView != null) {
            mVideoView.toLive();
        }
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mVideoView != null && mVideoView.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mVideoView != null && mVideoView.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 while unbound, so a caller cannot tell an unbound controller from a zero
        // position. The same holds for getDuration and the other numeric getters.
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0L;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mVideoView != null ? mVideoView.getMultiCDNBytesString() : null;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mVideoView != null ? mVideoView.getMultiCDNBytes() : null;
    }

    @Override
    public MediaError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        if (mVideoView != null) {
            mVideoView.setRestartConditions(conditions);
        }
    }

    @Override
    public boolean isMbr() {
        return mVideoView != null && mVideoView.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        if (mVideoView != null) {
            mVideoView.setDefaultBandwidth(bandwidth);
        }
    }

    @Override
    public void setBandwidthRange(int min, int max) {
        if (mVideoView != null) {
            mVideoView.setBandwidthRange(min, max);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (mVideoView != null) {
            mVideoView.switchBitrate(bitrate);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mVideoView != null && mVideoView.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String languageCode) {
        // Delegates to the two-argument form with a null fallback language code.
        setDefaultLanguage(languageCode, null);
    }

    @Override
    public void setDefaultLanguage(String languageCode, String defaultLanguageCode) {
        if (mVideoView != null) {
            mVideoView.setDefaultLanguage(languageCode, defaultLanguageCode);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage idAudioStream) {
        if (mVideoView != null) {
            mVideoView.switchAudioStream(idAudioStream);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mVideoView != null && mVideoView.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mVideoView != null ? mVideoView.getDebugInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean debug) {
        if (mVideoView != null) {
            mVideoView.switchDebugMode(debug);
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mVideoView != null && mVideoView.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : 0;
    }

    @Override
    public void setDefaultClosedCaption(int idCC) {
        if (mVideoView != null) {
            mVideoView.setDefaultClosedCaption(idCC);
        }
    }

    @Override
    public void switchClosedCaption(int idCC) {
        if (mVideoView != null) {
            mVideoView.switchClosedCaption(idCC);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        if (mVideoView != null) {
            mVideoView.setFullScreen(fullScreen);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return mVideoView != null ? mVideoView.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideoView != null ? mVideoView.getVideoHeight() : 0;
    }

    /**
     * Registers the callback, the events listener, the system UI callbacks and the position
     * listener on the view, and assigns mVideoView only afterwards. Forwarding methods therefore
     * reach the view only after all registrations are done. The position listener uses the
     * interval in effect at bind time.
     */
    protected void onBindVideoView(VideoView view) {
        view.setCallback(mCallback);
        bindListener(view, mMediaEventsListener);
        view.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        view.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        mVideoView = view;
    }

    /**
     * Undoes each registration made in onBindVideoView; bindListener with null clears all seven
     * listener slots on the view. When nothing is bound, the method only sets mVideoView to null.
     */
    protected void onUnbindVideoView() {
        if (mVideoView != null) {
            mVideoView.setCallback(null);
            bindListener(mVideoView, null);
            mVideoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            mVideoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
    }

    /**
     * A new request resets the state to idle. Preparing then moves it to loading, and onPrepared,
     * called through MediaEventsListener, moves it to playback.
     */
    protected void onOpen(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    /**
     * Runs before the user's OnPreparedListener, so that listener already sees isInPlaybackState()
     * return true.
     */
    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onSeek(long time) {
    }

    protected void onSeekLive() {
    }

    protected void onSeekCompleted() {
    }

    protected void onCompletion() {
    }

    /**
     * Runs before the user's OnErrorListener, so that listener already sees isInErrorState()
     * return true. The message itself is not kept.
     */
    protected void onError(CharSequence msg) {
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    protected void onReset(boolean openMedia) {
    }

    /**
     * Release returns the controller to idle, while onReset above leaves the state unchanged.
     */
    protected void onRelease(boolean openMedia) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onID3DataStreamUpdate(long pts, long length, byte[] id3Data, int dataSplits) {
    }

    protected void onCodecInformationReady(Map<String, String> information) {
    }

    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrate, int currentIndex) {
    }

    protected void onBitrateSwitched(DataType.IdBitrate bitrate) {
    }

    protected void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int currentIndex) {
    }

    protected void onAudioStreamSwitched(DataType.IdLanguage audioStream) {
    }

    protected void onClosedCaptionDetected(int id) {
    }

    protected void onClosedCaptionSwitched(int id) {
    }

    protected void onDebugModeChanged(boolean debug) {
    }

    protected void onBufferStateChanged(boolean isInBuffering) {
    }

    protected void onConnectionStatusUpdated() {
    }

    protected void onPositionUpdate(long currentPosition) {
    }

    /**
     * Saves the current state, switches to loading, then overwrites the target with the saved
     * value so onAdvertisementPrepared or onAdvertisementStop can restore it. Example: in playback
     * (8), start sets current to 2 and target to 8; prepared then calls setControllerState(8) and
     * onControllerStateChanged(8). The finally block restores the target even if
     * onControllerStateChanged throws. Any setControllerState call in between replaces the saved
     * target.
     */
    protected void onAdvertisementStart() {
        int curr = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            // restored once the advertisement is prepared or stopped
            mTargetControllerState = curr;
        }
    }

    /**
     * Returns to the state saved by onAdvertisementStart. onAdvertisementStop does the same, so
     * whichever runs first makes the change, and the second finds the state unchanged and triggers
     * no callback.
     */
    protected void onAdvertisementPrepared() {
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    protected void onConnectionChanged(MediaConnection connection, boolean mediaStrategyScope) {

    }

    protected void onFullScreenChanged(boolean fullScreen) {
    }

    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    /**
     * Called only from setControllerState, and only when the state actually changes.
     */
    protected void onControllerStateChanged(int currentState) {
    }

    /**
     * Receives true for landscape. It is not called for the orientation recorded during
     * construction.
     */
    protected void onScreenOrientationChanged(boolean landscape) {
    }

    //public convenient methods

    public void openMedia(String mediaUrl) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        // A MediaRequest is built even when no view is bound; openMedia then drops it.
        openMedia(new MediaRequest(mediaUrl));
    }

    public void openMedia(String mediaUrl, int sourceType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(mediaUrl, sourceType));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoView != null ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public void setSupportScrolling(boolean supportScrolling) {
        if (mVideoView != null) {
            mVideoView.setSupportScrolling(supportScrolling);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOrientation(orientation);
        }
    }

    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOnLandscape(fullScreenOnLandscape);
        }
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiSupported(supported);
        }
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mVideoView != null && mVideoView.isFullScreenSystemUiEnabled();
    }

    /**
     * Final, because FullScreenSystemUiControlBar relies on it to show or hide the system UI.
     */
    public final void setFullScreenSystemUiShown(boolean shown) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiShown(shown);
        }
    }

    //state methods

    public final boolean isVideoViewAvailable() {
        return mVideoView != null;
    }

    public final VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Returns the current state, not the target saved during an advertisement.
     */
    public final int getControllerState() {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    /**
     * Uses the last orientation stored by setScreenOrientation; the resources are not queried
     * again.
     */
    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Always records the state as the target, but changes the current state and calls
     * onControllerStateChanged only on a real change. Example: calling setControllerState(4) twice
     * gives one callback with 4, and both calls leave the target at 4.
     */
    protected final void setControllerState(int state) {
        mTargetControllerState = state;
        if (mCurrentControllerState != state) {
            mCurrentControllerState = state;
            onControllerStateChanged(mCurrentControllerState);
        }
    }

    /**
     * Asks the bound view to show this controller; the view does the showing itself.
     */
    protected final void showFromVideoView() {
        if (mVideoView != null) {
            mVideoView.showVideoController();
        }
    }

    protected final void hideFromVideoView() {
        if (mVideoView != null) {
            mVideoView.hideVideoController();
        }
    }

    /**
     * These setters store the listener in this class instead of forwarding it. The view always
     * reports to MediaEventsListener, which relays to whichever listener is stored when the event
     * arrives.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l) {
        mOnID3DataStreamUpdateListener = l;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l) {
        mOnCodecInformationReadyListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        mOnFullScreenChangedListener = l;
    }

    /**
     * Passes the callback to mCallback, the object given to the view in onBindVideoView. This
     * works whether or not a view is bound.
     */
    public void setCallback(MediaControl.Callback callback) {
        mCallback.setCallback(callback);
    }

    /**
     * Installs one listener object on the given control through every listener setter, or clears
     * all of them when the listener is null.
     */
    private static void bindListener(MediaControl control, MediaEventsListener listener) {
        control.setOnPreparedListener(listener);
        control.setOnID3DataStreamUpdateListener(listener);
        control.setOnCodecInformationReadyListener(listener);
        control.setOnCompletionListener(listener);
        control.setOnErrorListener(listener);
        control.setOnRequestRestartListener(listener);
        control.setOnFullScreenChangedListener(listener);
    }

    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * Stores the new interval, widened to long, and registers the position listener again with it.
     * When unbound, only the stored value changes, and the next onBindVideoView uses it.
     */
    public void setUpdatePositionInterval(int interval) {
        mUpdatePositionInterval = interval;
        addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
    }

    /**
     * Unlike the listener setters above, these register directly on the view. With no view bound,
     * the listener is not recorded anywhere.
     */
    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(l);
        }
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(l, interval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l) {
        if (mVideoView != null) {
            mVideoView.removeOnPositionUpdateListener(l);
        }
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        if (mVideoView != null) {
            mVideoView.setMediaConnection(connection);
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mVideoView != null && mVideoView.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        return mVideoView != null && mVideoView.checkExtraFeatures(features);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        if (mVideoView != null) {
            mVideoView.setAdvertisementMode(mode);
        }
    }

    @Override
    public boolean isAdvertisementCompleted() {
        if (mVideoView != null) {
            return mVideoView.isAdvertisementCompleted();
        }
        return false;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        if (mVideoView != null) {
            mVideoView.setAdvertisement(advertisement);
        }
    }

    /**
     * Returns false without touching the Runnable when no view is bound. Otherwise the Runnable is
     * only passed to the view.
     */
    @Override
    public boolean openAdvertisement(Runnable restartMedia) {
        if (mVideoView != null) {
            return mVideoView.openAdvertisement(restartMedia);
        }
        return false;
    }

    @Override
    public void resumeAdvertisement() {
        if (mVideoView != null) {
            mVideoView.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mVideoView != null) {
            mVideoView.pauseAdvertisement();
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        if (mVideoView != null) {
            mVideoView.setMediaAnalytics(analytics);
        }
    }

    // Event listeners

    private class MediaEventsListener implements OnPreparedListener,
            OnID3DataStreamUpdateListener,
            OnCodecInformationReadyListener,
            OnCompletionListener,
            OnErrorListener,
            OnRequestRestartListener,
            OnFullScreenChangedListener {

        /**
         * Each relay below runs the controller hook first and the user listener second. It reads
         * the listener field at the moment of the event.
         */
        @Override
        public void onPrepared() {
            VideoController.this.onPrepared();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long pts, long length, byte[] id3Data, int dataSplits) {
            VideoController.this.onID3DataStreamUpdate(pts, length, id3Data, dataSplits);
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(pts, length, id3Data, dataSplits);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> information) {
            VideoController.this.onCodecInformationReady(information);
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(information);
            }
        }

        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence msg) {
            VideoController.this.onError(msg);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(msg);
            }
        }

        /**
         * Restart requests have no controller hook. With no listener set the answer is false;
         * otherwise the listener's answer is returned.
         */
        @Override
        public boolean onRequestRestart(Long expectedSeekPosition) {
            return mOnRequestRestartListener != null && mOnRequestRestartListener.onRequestRestart(expectedSeekPosition);
        }

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoController.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    /**
     * Lets a view receive text from setText instead of TextView.setText. The Enabled, Checked and
     * Visible deciders below work the same way for setEnabled, setChecked and setVisible.
     */
    public interface TextDecider {
        void setRequestedText(CharSequence text);
    }

    public interface EnabledDecider {
        void setRequestedEnabled(boolean enabled);
    }

    public interface CheckedDecider {
        void setRequestedChecked(boolean checked);
    }

    public interface VisibleDecider {
        void setRequestedVisible(boolean visible);
    }

    /**
     * The seekable flag is passed through to the implementation. formatNone takes no time and
     * gives the text used when no time applies.
     */
    public interface MediaTimeFormat {
        CharSequence formatDuration(long duration, boolean seekable);

        CharSequence formatPosition(long position, boolean seekable);

        CharSequence formatNone();
    }

    /**
     * A control bar pairs a supported flag with the requested visibility from VisibleDecider;
     * VirtualControlBar shows how isShowable combines them.
     */
    public interface ControlBar extends VisibleDecider {
        boolean isSupported();

        boolean isShowable();

        void setSupported(boolean supported);

        void show(boolean animation);

        void hide(boolean animation);
    }

    /**
     * Plain mutable holder with public fields and no behaviour, handed to
     * SeekStateObserver.onStateChanged.
     */
    public static class SeekState {
        public SeekStateProvider draggedFrom;
        public boolean available;
        public boolean dragging;
        public long position;
        public long mediaPosition;
        public long duration;
        public long beginTime;
        public long endTime;
        public long offset;
        public CharSequence positionString;
        public CharSequence mediaPositionString;
        public CharSequence durationString;
        public float percent;
        public float mediaPercent;
        public boolean live;
        public long mediaOffset;
        public boolean completed;
        public boolean playback;
    }

    public interface SeekStateProvider {

        /**
         * Values passed as the state argument of OnSeekStateChangeListener.onSeekStateChanged.
         */
        int STATE_UP = 0;
        int STATE_DOWN = 1;
        int STATE_MOVE = 2;

        float getPercent();

        void setOnSeekStateChangeListener(OnSeekStateChangeListener l);

        interface OnSeekStateChangeListener {
            void onSeekStateChanged(SeekStateProvider provider, int state);
        }

    }

    public interface SeekStateObserver {
        void onStateChanged(SeekState state);
    }

    public interface DebugRender {
        void setDebugInformation(String info);
    }

    /**
     * onReset and the change listener are shared by the bitrate, closed caption and audio stream
     * selectors below.
     */
    public interface Selector {
        void onReset();

        void setOnSelectorChangeListener(OnSelectorChangeListener l);

        interface OnSelectorChangeListener {
            void onStartSelecting(Selector selector);

            void onFinishSelecting(Selector selector);
        }
    }

    public interface BitrateSelector extends Selector {

        /**
         * Bandwidth values are ints, and 0 and -1 are named as special values. BITRATE_AUTO is the
         * same reference as MediaControl.BITRATE_AUTO, so an identity comparison against either
         * constant gives the same result.
         */
        int BANDWIDTH_AUTO = 0;
        int BANDWIDTH_NO_LIMIT = -1;

        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;
        int BITRATE_ID_AUTO = -1;

        void onBitrateLoaded(List<DataType.IdBitrate> bitrateList, int index);

        void setOnBitrateChangeListener(OnBitrateChangeListener l);

        interface OnBitrateChangeListener {

            void onBandwidthRangeSelected(int min, int max);

            void onBitrateSelected(DataType.IdBitrate bitrate);

        }

    }

    public interface ClosedCaptionSelector extends Selector {

        void onClosedCaptionDetected(int id);

        void onClosedCaptionSwitched(int id);

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener l);

        interface OnClosedCaptionChangeListener {
            void onClosedCaptionSelected(int id);
        }

    }

    public interface AudioStreamSelector extends Selector {

        void onAudioStreamsLoaded(List<DataType.IdLanguage> audioStreamList, int index);

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener l);

        interface OnAudioStreamChangeListener {
            void onAudioStreamSelected(DataType.IdLanguage audioStream);
        }

    }

    //utils

    public abstract static class VirtualControlBar implements ControlBar {

        /**
         * mShowing records the last show or hide request, whatever the showability. mFirst stays
         * true until the first show or hide, which always runs and is never skipped as a
         * duplicate.
         */
        private boolean mSupported;
        private boolean mRequestedVisible;
        private boolean mShowing;
        /**
         * Animation flag from the latest show. It is reused when a deferred show happens through
         * onShowableChanged.
         */
        private boolean mShowingAnimation;
        private boolean mFirst = true;

        /**
         * The bar starts supported and requested visible. mFirst is already true here, so
         * updateState makes no callback.
         */
        public VirtualControlBar() {
            updateState(true, true);
        }

        @Override
        public boolean isSupported() {
            return mSupported;
        }

        @Override
        public boolean isShowable() {
            return mSupported && mRequestedVisible;
        }

        /**
         * Only a real change goes through updateState, which may then call onShowableChanged;
         * setRequestedVisible below follows the same rule.
         */
        @Override
        public void setSupported(boolean supported) {
            if (mSupported != supported) {
                updateState(supported, mRequestedVisible);
            }
        }

        @Override
        public void setRequestedVisible(boolean visible) {
            if (mRequestedVisible != visible) {
                updateState(mSupported, visible);
            }
        }

        /**
         * Records the animation flag first, even when the call is then ignored as a duplicate; the
         * first call always proceeds. If the bar is not showable, mShowing is set but onShow waits
         * for onShowableChanged. Example: setSupported(false) then show(true) calls no onShow, and
         * a later setSupported(true) calls onShow(true).
         */
        @Override
        public void show(boolean animation) {
            mShowingAnimation = animation;
            if (!mFirst) {
                if (mShowing) {
                    return;
                }
            } else {
                mFirst = false;
            }
            mShowing = true;
            if (isShowable()) {
                onShow(animation);
            }
        }

        /**
         * Unlike show, this calls onHide whether or not the bar is showable. Example: on a new
         * bar, hide(true) calls onHide(false), and a second hide is skipped because mShowing is
         * already false.
         */
        @Override
        public void hide(boolean animation) {
            boolean first = mFirst;
            if (!first) {
                if (!mShowing) {
                    return;
                }
            } else {
                mFirst = false;
            }
            mShowing = false;
            // the very first hide is never animated
            onHide(animation && !first);
        }

        /**
         * Subclasses override onShow and onHide to display or remove the bar; by default both do
         * nothing.
         */
        protected void onShow(boolean animation) {
        }

        protected void onHide(boolean animation) {
        }

        /**
         * Becoming showable replays a pending show with its stored animation flag. Losing
         * showability hides the bar without animation but keeps mShowing set, so the bar reappears
         * if it becomes showable again.
         */
        protected void onShowableChanged(boolean showable) {
            if (showable) {
                if (mShowing) {
                    onShow(mShowingAnimation);
                }
            } else {
                onHide(false);
            }
        }

        /**
         * Compares showability before and after the update and reports only a change, and only
         * after the first show or hide. Earlier changes take effect when that first call checks
         * isShowable.
         */
        private void updateState(boolean supported, boolean visible) {
            boolean showable = isShowable();
            mSupported = supported;
            mRequestedVisible = visible;
            boolean currShowable = isShowable();
            if (currShowable != showable && !mFirst) {
                onShowableChanged(currShowable);
            }
        }

    }

    /**
     * Maps bar visibility onto the controller's full-screen system UI. The animation flag is
     * ignored.
     */
    public static class FullScreenSystemUiControlBar extends VirtualControlBar {

        private final VideoController mController;

        public FullScreenSystemUiControlBar(VideoController controller) {
            mController = controller;
        }

        @Override
        public void onShow(boolean animation) {
            mController.setFullScreenSystemUiShown(true);
        }

        @Override
        public void onHide(boolean animation) {
            mController.setFullScreenSystemUiShown(false);
        }

    }

    /**
     * Returns every view in the tree whose id matches, the root included, in depth-first pre-order
     * with each parent before its children. Returns null, not an empty list, for a null view or
     * when nothing matches.
     */
    public static final List<View> findViews(View view, int id) {
        return view != null ? findViews(view, id, null) : null;
    }

    /**
     * The list is created on the first match and threaded through the recursion, so out is
     * reassigned from each child's result. Example: a root with id 5 and one child with id 5
     * yields [root, child].
     */
    private static List<View> findViews(View view, int id, List<View> out) {
        if (view.getId() == id) {
            if (out == null) {
                out = new ArrayList<>();
            }
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                out = findViews(vg.getChildAt(i), id, out);
            }
        }
        return out;
    }

    /**
     * Visible maps to VISIBLE and hidden to GONE, so a hidden view takes no layout space; a
     * VisibleDecider decides for itself. A null view fails the instanceof test and setVisibility
     * then ignores it.
     */
    public static final void setVisible(View view, boolean visible) {
        if (view instanceof VisibleDecider) {
            ((VisibleDecider) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Tries CheckedDecider first, then Checkable, and otherwise sets a drawable level of 1 for
     * checked or 0 for unchecked.
     */
    public static final void setChecked(View view, boolean checked) {
        if (view != null) {
            if (view instanceof CheckedDecider) {
                ((CheckedDecider) view).setRequestedChecked(checked);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            } else {
                setDrawableLevel(view, checked);
            }
        }
    }

    /**
     * An EnabledDecider gets the request; any other view is enabled or disabled directly. A null
     * view is ignored.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            if (view instanceof EnabledDecider) {
                ((EnabledDecider) view).setRequestedEnabled(enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setDrawableLevel(View view, boolean checked) {
        setDrawableLevel(view, checked ? 1 : 0);
    }

    /**
     * For an ImageView the level is set on its image drawable; for any other view it is set on the
     * background. Nothing happens if that drawable is null.
     */
    public static void setDrawableLevel(View view, int level) {
        if (view != null) {
            Drawable d;
            if (view instanceof ImageView) {
                d = ((ImageView) view).getDrawable();
            } else {
                d = view.getBackground();
            }
            if (d != null) {
                d.setLevel(level);
            }
        }
    }

    /**
     * A view that is neither a TextDecider nor a TextView is left unchanged.
     */
    public static final void setText(View view, CharSequence text) {
        if (view != null) {
            if (view instanceof TextDecider) {
                ((TextDecider) view).setRequestedText(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

}
