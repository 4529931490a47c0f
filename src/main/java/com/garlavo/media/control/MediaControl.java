/*
 * Defines the contract a media player controller offers its caller: opening and releasing a
 * MediaRequest, transport controls, bitrate, audio stream and closed-caption switching,
 * advertisement handling, and status queries. Integer constants supply the shared codes for
 * decoders, player states, bandwidth, ad modes and data source types that these methods take and
 * return. Events reach the caller through set*Listener methods, add/remove methods for position
 * listeners, and the Callback interface. SimpleCallback gives empty Callback methods for partial
 * overriding, and WrappedCallback forwards each event to a delegate that can be swapped or cleared
 * at run time.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

public interface MediaControl {

    String VERSION = "5.0511";

    /**
     * Bandwidth sentinels: 0 asks for automatic selection and -1 lifts the cap, so neither can
     * collide with a positive limit; keep them distinct from each other.
     */
    int BANDWIDTH_AUTO = 0;
    int BANDWIDTH_NO_LIMIT = -1;

    /**
     * The value reserved for captions off is 0, the same int type as the channel taken by
     * switchClosedCaption and setDefaultClosedCaption and returned by getCurrentClosedCaption.
     */
    int CLOSED_CAPTION_CHANNEL_OFF = 0;

    /**
     * -1 lies outside the non-negative range, which keeps the auto id apart from any id that is
     * zero or more.
     */
    int BITRATE_ID_AUTO = -1;

    /**
     * Pairs the auto id (-1) with the auto bandwidth (0) in one IdBitrate of the type
     * switchBitrate takes; as an interface field it is implicitly public, static and final, so a
     * single instance is shared by every user.
     */
    @SuppressWarnings("WeakerAccess")
    DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(BITRATE_ID_AUTO, BANDWIDTH_AUTO);

    /**
     * Decoder codes run 0 to 4 and are the int values carried by getCurrentDecoder and
     * Callback.onDecoderChanged; 0 stands for no decoder specified.
     */
    int DECODER_UNSPECIFIED = 0;
    int DECODER_NATIVE_HARDWARE = 1;
    int DECODER_GARLAVO_HARDWARE = 2;
    int DECODER_GARLAVO_SOFTWARE = 3;
    int DECODER_CONNECTION = 4;

    int DEFAULT_MIN_HARDWARE_DECODER_SDK = 14;//Android 4.0, API-14
    /**
     * 999 is far above any Android API level, so by default this upper bound excludes no device.
     */
    int DEFAULT_MAX_HARDWARE_DECODER_SDK = 999;
    /**
     * Default position update interval, in the same unit as the interval argument of the
     * two-argument addOnPositionUpdateListener.
     */
    int DEFAULT_UPDATE_POSITION_INTERVAL = 500;
    int DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD = -1;

    /**
     * Feature id for checkExtraFeatures.
     */
    int EXTRA_FEATURE_INVALID_DURATION = 1;

    /**
     * States are sequential values, not bit flags: PLAYING (3) equals PREPARING | PREPARED (1 |
     * 2), so they must never be OR-ed together or tested with masks.
     */
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_COMPLETED = 5;
    int STATE_ERROR = 6;

    int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * The two deprecated restart conditions, 1 and 2, occupy separate bits and match the int
     * parameter of the deprecated setRestartConditions.
     */
    @SuppressWarnings("unused")
    @Deprecated
    int RESTART_CONDITION_BITRATE_CHANGED = 1;
    @SuppressWarnings("unused")
    @Deprecated
    int RESTART_CONDITION_AUDIO_STREAM_CHANGED = 2;

    /**
     * Ad modes are bit flags: BEFORE is bit 0 and AFTER is bit 1, so AD_MODE_BOTH is 0x1 | 0x2 =
     * 3, and a mode is checked with a mask, e.g. (mode & AD_MODE_AFTER_PREPARING) != 0.
     */
    int AD_MODE_NONE = 0x00000000;
    int AD_MODE_BEFORE_PREPARING = 0x00000001;
    int AD_MODE_AFTER_PREPARING = 0x00000002;
    int AD_MODE_BOTH = AD_MODE_BEFORE_PREPARING | AD_MODE_AFTER_PREPARING;

    /**
     * Same values 0, 1 and 2 as the DATA_SOURCE_TYPE constants in MediaRequest, so a request's
     * type and getDataSourceType results compare directly; the two sets must change together.
     */
    int DATA_SOURCE_TYPE_UNKNOWN = 0;
    int DATA_SOURCE_TYPE_ARCHIVE = 1;
    int DATA_SOURCE_TYPE_LIVE = 2;

    /**
     * NullPointerException in the throws clause is unchecked, so it serves only as documentation
     * and the compiler does not force callers to handle it.
     */
    void openMedia(MediaRequest request) throws NullPointerException;

    void releaseMedia();

    void restartMedia();

    void pauseMedia();

    void resumeMedia();

    /**
     * seekTo and getCurrentPosition use long while getDuration returns int, so positions and
     * durations have different widths.
     */
    void seekTo(long value);

    /**
     * BITRATE_AUTO is an IdBitrate built with the auto id and bandwidth, usable as this argument.
     */
    void switchBitrate(DataType.IdBitrate bitrateId);

    void switchAudioStream(DataType.IdLanguage audioStreamId);

    void switchClosedCaption(int channel);

    void switchDebugMode(boolean inDebugMode);

    NeuPlayer getRawPlayer();

    boolean isInDebugMode();

    long getCurrentPosition();

    int getDuration();

    void toLive();

    boolean isLive();

    long getBytesLoaded();

    int getSuggestedDataSourceType();

    int getDataSourceType();

    DataType.SeekRange getSeekRange();

    List<DataType.IdBitrate> getBitrates();

    DataType.IdBitrate getCurrentBitrate();

    List<DataType.IdLanguage> getAudioStreams();

    DataType.IdLanguage getCurrentAudioStream();

    boolean hasClosedCaption();

    int getCurrentClosedCaption();

    void setOnPreparedListener(OnPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener l);

    void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l);

    void setOnRequestRestartListener(OnRequestRestartListener l);

    void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l);

    /**
     * Both overloads list NullPointerException and IllegalArgumentException, both unchecked; the
     * second takes the interval explicitly, the first does not.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException, IllegalArgumentException;

    void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) throws NullPointerException, IllegalArgumentException;

    void removeOnPositionUpdateListener(OnPositionUpdateListener l);

    @SuppressWarnings("SameParameterValue")
    void setDefaultBandwidth(int defaultBandwidth);

    void setDefaultLanguage(String language);

    void setDefaultLanguage(String language, String defaultTranslatedLanguage);

    void setDefaultClosedCaption(int channel);

    void setBandwidthRange(int min, int max);

    @SuppressWarnings("SameParameterValue")
    void setKeyRedirect(String requestKey, String redirectKey);

    void setKeyRedirect(String requestKey, byte[] redirectKey);

    @Deprecated
    void setRestartConditions(int conditions);

    void setRequestHeaders(Map<String, String> requestHeaders);

    MediaRequest getMediaRequest();

    void setAdvertisement(MediaAdvertisement advertisement);

    MediaAdvertisement getAdvertisement();

    /**
     * Takes the AD_MODE_* flags, e.g. AD_MODE_BOTH (3) to cover both points, or AD_MODE_NONE (0).
     */
    void setAdvertisementMode(int mode);

    boolean openAdvertisement(Runnable completedRunnable);

    void resumeAdvertisement();

    void pauseAdvertisement();

    boolean isAdvertisementCompleted();

    void setScreenOnWhilePlaying(boolean screenOn);

    @SuppressWarnings("UnusedReturnValue")
    int getCurrentDecoder();

    boolean isMbr();

    boolean isMultiAudioStreams();

    Map<String, String> getCodecInformation();

    String getDebugInformation();

    int getDropFrameCount();

    /**
     * Takes a feature id such as EXTRA_FEATURE_INVALID_DURATION.
     */
    boolean checkExtraFeatures(int featureID);

    MultiCDNBytes[] getMultiCDNBytes();

    String getMultiCDNBytesString();

    boolean isCompleted();

    void setConfigurator(MediaConfigurator configurator);

    MediaConfigurator getConfigurator();

    void setMediaAnalytics(MediaAnalytics analytics);

    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    boolean isPlaying();

    boolean isBuffering();

    void setFullScreen(boolean fullScreen);

    boolean isFullScreen();

    int getVideoWidth();

    int getVideoHeight();

    void setMediaConnection(MediaConnection connection);

    MediaConnection getMediaConnection();

    boolean isMediaEnabled();

    void setMediaEnabled(boolean enabled);

    boolean isMediaConnectionEnabled();

    MediaError getLastError();

    /**
     * Lifecycle and state events from the controller. Every method returns void, so a receiver can
     * observe but not refuse an event, unlike OnRequestRestartListener, whose boolean result goes
     * back to the caller.
     */
    interface Callback {

        void onDecoderChanged(int decoder);

        void onOpen(MediaRequest request);

        void onPreparing(MediaRequest request);

        void onResume(boolean byUser);

        void onPause(boolean byUser);

        void onSeek(long positionWhenSeek);

        void onSeekLive();

        void onSeekCompleted();

        /**
         * Deprecated alongside setRestartConditions; a new receiver can leave it to
         * SimpleCallback's empty body.
         */
        @Deprecated
        void onSeekRangeChanged(DataType.SeekRange seekRange);

        /**
         * Delivers the loaded list together with the active bitrate as a plain int id, not an
         * IdBitrate.
         */
        void onBitrateLoaded(List<DataType.IdBitrate> bitrateId, int activeBitrateId);

        /**
         * Carries only the int id, whereas onBitrateSwitched carries the full IdBitrate.
         */
        @Deprecated
        void onBitrateChanged(int bitrateId);

        void onBitrateSwitched(DataType.IdBitrate newBitrate);

        void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreamId, int activeAudioStreamId);

        void onAudioStreamSwitched(DataType.IdLanguage audioStreamId);

        void onDebugModeChanged(boolean inDebugMode);

        void onBufferStateChanged(boolean isBuffering);

        void onClosedCaptionDetected(int channelCount);

        void onClosedCaptionSwitched(int channel);

        void onVideoSizeChanged(int width, int height);

        void onConnectionChanged(MediaConnection connection, boolean reachable);

        void onConnectionStatusUpdated();

        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);

        void onReset(boolean releasing);

        void onRelease(boolean releasing);

    }

    interface OnPreparedListener {

        void onPrepared();

    }

    interface OnCompletionListener {

        void onCompletion();

    }

    interface OnErrorListener {

        void onError(CharSequence errorMessage);

    }

    interface OnFullScreenChangedListener {

        void onFullScreenChanged(boolean fullScreen);

    }

    interface OnID3DataStreamUpdateListener {

        /**
         * The data array comes with an offset, so a receiver must start reading at that index
         * rather than at 0.
         */
        void onID3DataStreamUpdate(long startTime, long duration, byte[] data, int offset);

    }

    interface OnRequestRestartListener {

        /**
         * Its parameter is a boxed Long, so it can be null and must be checked before unboxing to
         * avoid a NullPointerException.
         */
        boolean onRequestRestart(Long positionWhenRequestRestart);

    }

    interface OnCodecInformationReadyListener {

        void onCodecInformationReady(Map<String, String> codecInformation);

    }

    interface OnPositionUpdateListener {

        void onPositionUpdate(long position);

    }

    /**
     * Every Callback method has an empty body here, so a subclass overrides only the events it
     * needs; being abstract, the class itself cannot be instantiated, only subclassed.
     */
    @SuppressWarnings("unused")
    abstract class SimpleCallback implements Callback {

        @Override
        public void onDecoderChanged(int decoderType) {

        }

        @Override
        public void onOpen(MediaRequest request) {

        }

        @Override
        public void onPreparing(MediaRequest request) {

        }

        @Override
        public void onResume(boolean byUser) {

        }

        @Override
        public void onPause(boolean byUser) {

        }

        @Override
        public void onSeek(long positionWhenSeek) {

        }

        @Override
        public void onSeekLive() {

        }

        @Override
        public void onSeekCompleted() {

        }

        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {

        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrateId, int activeBitrateId) {

        }

        @Override
        public void onBitrateChanged(int bitrateId) {

        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate newBitrate) {

        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreamId, int activeAudioStreamId) {

        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage audioStreamId) {

        }

        @Override
        public void onDebugModeChanged(boolean inDebugMode) {

        }

        @Override
        public void onBufferStateChanged(boolean isBuffering) {

        }

        @Override
        public void onClosedCaptionDetected(int channelCount) {

        }

        @Override
        public void onClosedCaptionSwitched(int channel) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean reachable) {

        }

        @Override
        public void onConnectionStatusUpdated() {

        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {

        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {

        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {

        }

        @Override
        public void onReset(boolean releasing) {

        }

        @Override
        public void onRelease(boolean releasing) {

        }

    }

    /**
     * A Callback that can be handed out once and retargeted later: each event goes to mCallback
     * when it is set and is silently dropped when it is null, so setCallback(null) detaches the
     * receiver without replacing the wrapper.
     */
    class WrappedCallback implements Callback {

        /**
         * Starts null, so events arriving before setCallback are discarded, not queued.
         */
        private Callback mCallback;
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onDecoderChanged(int decoder) {
            // Every forward in this class uses the same null guard; adding a method to Callback
            // requires a matching guarded forward here, otherwise this concrete class no longer
            // compiles.
            if (null != mCallback) mCallback.onDecoderChanged(decoder);
        }

        @Override
        public void onOpen(MediaRequest request) {
            if (null != mCallback) mCallback.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request) {
            if (null != mCallback) mCallback.onPreparing(request);
        }

        @Override
        public void onResume(boolean byUser) {
            if (null != mCallback) mCallback.onResume(byUser);
        }

        @Override
        public void onPause(boolean byUser) {
            if (null != mCallback) mCallback.onPause(byUser);
        }

        @Override
        public void onSeek(long positionWhenSeek) {
            if (null != mCallback) mCallback.onSeek(positionWhenSeek);
        }

        @Override
        public void onSeekLive() {
            if (null != mCallback) mCallback.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            if (null != mCallback) mCallback.onSeekCompleted();
        }

        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            if (null != mCallback) mCallback.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrateId, int activeBitrateId) {
            if (null != mCallback) mCallback.onBitrateLoaded(bitrateId, activeBitrateId);
        }

        @Override
        public void onBitrateChanged(int bitrateId) {
            if (null != mCallback) mCallback.onBitrateChanged(bitrateId);
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate newBitrate) {
            if (null != mCallback) mCallback.onBitrateSwitched(newBitrate);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreamId, int activeAudioStreamId) {
            if (null != mCallback) mCallback.onAudioStreamLoaded(audioStreamId, activeAudioStreamId);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage audioStreamId) {
            if (null != mCallback) mCallback.onAudioStreamSwitched(audioStreamId);
        }

        @Override
        public void onDebugModeChanged(boolean inDebugMode) {
            if (null != mCallback) mCallback.onDebugModeChanged(inDebugMode);
        }

        @Override
        public void onBufferStateChanged(boolean isBuffering) {
            if (null != mCallback) mCallback.onBufferStateChanged(isBuffering);
        }

        @Override
        public void onClosedCaptionDetected(int channelCount) {
            if (null != mCallback) mCallback.onClosedCaptionDetected(channelCount);
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
            if (null != mCallback) mCallback.onClosedCaptionSwitched(channel);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (null != mCallback) mCallback.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean reachable) {
            if (null != mCallback) mCallback.onConnectionChanged(connection, reachable);
        }

        @Override
        public void onConnectionStatusUpdated() {
            if (null != mCallback) mCallback.onConnectionStatusUpdated();
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            if (null != mCallback) mCallback.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            if (null != mCallback) mCallback.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            if (null != mCallback) mCallback.onAdvertisementStop(advertisement);
        }

        @Override
        public void onReset(boolean releasing) {
            if (null != mCallback) mCallback.onReset(releasing);
        }

        @Override
        public void onRelease(boolean releasing) {
            if (null != mCallback) mCallback.onRelease(releasing);
        }

    }

}
