/*
 * Drives a single NeuPlayer through opening, preparing, playing, pausing, restarting and releasing
 * one MediaRequest, and adds ads, analytics tracking, bitrate, audio and caption selection, and
 * remote playback on top. openMedia goes through innerOpenMedia, which picks a decoder with
 * computeDecoder, builds the player in createMediaPlayer, attaches the shared MediaEventsListener,
 * applies stored settings and calls prepareAsync. Player events come back through that listener to
 * innerOnPrepared, which moves mCurrentState toward mTargetState; both fields use the numeric
 * state codes noted at mCurrentState. An advertisement can interrupt at open or at prepare,
 * parking the flow in mAdvertisementWaitingState until the ad callback resumes it. Loading of the
 * native library and its license is process-wide static state, reached only through synchronized
 * static methods.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NeuPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances come only from the two factories, and the video flag fixed there decides whether
 * playback waits for a surface. Nothing here is synchronized per instance, so the public methods
 * and the player callbacks are expected on one thread.
 */
class MediaPlayerManager implements MediaControl {

    /**
     * Shared by all instances, so each manager gets its own mId, which is used as the player's
     * cookie-manager key and later passed to cleanupPlayer.
     */
    private static final IDGenerator ID_GENERATOR = new IDGenerator();
    /**
     * Internal log-tag.
     */
    public static final String TAG = "MediaPlayerManager";
    /**
     * Sorts ascending by bitrate, and a null entry counts as Integer.MIN_VALUE so it sorts first.
     * The three-way comparison avoids the overflow that subtracting MIN_VALUE from a positive
     * bitrate would cause.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            int lhsb = Integer.MIN_VALUE;
            int rhsb = Integer.MIN_VALUE;
            if (lhs != null) {
                lhsb = lhs.bitrate;
            }
            if (rhs != null) {
                rhsb = rhs.bitrate;
            }
            // Example: 800000 against 1200000 gives -1, equal values give 0, and a null lhs
            // against any non-null rhs gives -1 unless rhs is also MIN_VALUE.
            return (lhsb < rhsb ? -1 : (lhsb == rhsb ? 0 : 1));
        }
    };
    /**
     * One reused holder: getMediaStrategy copies the configurator's strategy into it on every
     * call, so earlier callers holding the returned object see it overwritten.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();
    /**
     * Filled only by MediaEventsListener.onError. getLastError exposes it only while
     * mMediaErrorDirty is false.
     */
    private final MediaError mMediaError = new MediaError();
    /**
     * On each tick it reads the position once, hands that same value to every registered wrapper
     * and merges their intervals through chooseInterval, starting from -1. When nobody is
     * listening or no player is in a playback state it returns -1 untouched.
     */
    private final HandlerTimer mPositionTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            long interval = -1;
            if (canUpdatePosition()) {
                final long currentPosition = getCurrentPosition();
                // Iterates over a copy so a listener may remove itself inside onPositionUpdate
                // without breaking the iteration over the live set.
                for (PositionUpdateWrapper wrapper : new ArrayList<>(mPositionUpdateWrappers)) {
                    interval = chooseInterval(interval, wrapper.interval);
                    wrapper.listener.onPositionUpdate(currentPosition);
                }
            }
            return interval;
        }
    };
    /**
     * Insertion-ordered and keyed by listener, because wrapper equality compares only the
     * listener. Adding the same listener again with a new interval keeps the first wrapper, since
     * HashSet.add does not replace an equal element.
     */
    private final Set<PositionUpdateWrapper> mPositionUpdateWrappers = new LinkedHashSet<>();
    /**
     * Events from a connection that is no longer the current one are ignored, so swapping
     * connections cannot restart media for a stale one.
     */
    private final MediaConnection.OnConnectionChangedListener mOnConnectionChangedListener = new MediaConnection.OnConnectionChangedListener() {
        @Override
        public void onConnectionChanged(MediaConnection connection) {
            if (mMediaConnection == connection) {
                final boolean currEnabled = connection.isEnabled();
                if (mCallback != null) {
                    mCallback.onConnectionChanged(connection, currEnabled);
                }
                // Restarts, keeping the current position, when the connection is now enabled, or
                // when it was disabled while playback had not completed. A connection dropped
                // after completion leaves the finished media alone.
                if (currEnabled || mCurrentState != 5) {
                    innerRestartMedia(true, true);
                }
            }
        }
    };
    /**
     * Bit flags: bit 1 lets an ad run when media is opened and bit 2 lets one run when media is
     * prepared. The default 2 therefore allows only prepare-time ads.
     */
    private int mAdvertisementMode = 2;
    /**
     * Records which step an active ad interrupted: NONE, OPEN (innerOpenMedia returned early) or
     * PREPARE (onPrepared returned early).
     */
    private int mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {
        @Override
        public void onAdvertisementStart(MediaAdvertisement ad) {
            // Marking the ad as started makes innerSetMediaEnabled turn mEnabled off, which pauses
            // media that is currently started.
            setAdvertisementStarted(true);
            if (mCallback != null) {
                mCallback.onAdvertisementStart(ad);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement ad) {
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(ad);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement ad) {
            // Skipped while releaseAdvertisement is inside onMediaRelease, so a stop caused by
            // tearing the ad down cannot reopen or re-prepare media.
            if (!mAdvertisementReleasing) {
                mAdvertisementFirstCompleted = true;
                // Read before stopAdvertisement, because stopAdvertisement resets
                // mAdvertisementWaitingState to NONE.
                int state = mAdvertisementWaitingState;
                stopAdvertisement(ad);
                switch (state) {
                    case AD_WAITING_STATE_OPEN:
                        MediaRequest request = mMediaRequest;
                        if (request != null) {
                            // Reopens without forcing. The configurator session and the pending
                            // seek stay, and because mAdvertisementFirstCompleted is now true,
                            // isAdvertisementAvailable(false) is false and the same ad is not
                            // shown again.
                            innerOpenMedia(request, false);
                        }
                        break;
                    case AD_WAITING_STATE_PREPARE:
                        NeuPlayer player = mMediaPlayer;
                        if (player != null) {
                            // A live stream prepared before the ad has moved on during it, so it
                            // is reopened from scratch without a reserved position instead of
                            // being finished from the stale preparation.
                            if (player.isLive()) {
                                mAdvertisementWaitingLiveSeekCompetition = true;
                                innerRestartMedia(false, false);
                            } else {
                                // Passes the preparation time saved in onPrepared when the ad
                                // deferred it, or -1 when none was recorded.
                                Long delay = mPreparingDelay;
                                innerOnPrepared(player, (delay != null ? delay : -1));
                            }
                        }
                        break;
                }
            }
        }
    };
    /**
     * One listener object serves every player this manager creates. bindListener attaches it on
     * open and detaches it with null on release.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    /**
     * Identity of this.
     */
    private final int mId;
    /**
     * Determines the type of this.
     */
    private final boolean mVideo;
    /**
     * Application context.
     */
    private final Context mApplicationContext;
    /**
     * Created lazily by getConfigurator when nothing was set.
     */
    private MediaConfigurator mMediaConfigurator;
    private MediaControl.Callback mCallback;
    private Map<String, String> mRequestHeaders;
    /**
     * setKeyRedirect normalizes this pair: an empty URL becomes null, and data is dropped when the
     * URL is missing or the data is empty. innerOpenMedia reapplies the pair to every new player.
     */
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirectData;
    /**
     * Kept across internal reopens and cleared only by a release with canPerformMedia set.
     */
    private MediaRequest mMediaRequest;
    // 0 unknown, 1 native hardware, 2 GarlaVo hardware, 3 GarlaVo software, 4 remote connection
    private int mCurrentDecoder = 0;
    // 0 idle, 1 loading, 2 prepared, 3 started, 4 paused, 5 completed, 6 error
    private int mCurrentState;
    /**
     * The state the caller asked for: 3 play, 4 pause, 0 after releaseMedia. Completion sets it to
     * 5 and errors to 6. innerOnPrepared and the surface and enable handlers act on it once
     * playback becomes possible.
     */
    private int mTargetState;
    /**
     * A pending seek in milliseconds, or null. It is consumed and nulled when applied before
     * prepareAsync or in innerOnPrepared.
     */
    private Long mSeekWhenPrepared;
    /**
     * Host part of the data source URI, or the whole source string when it cannot be parsed as a
     * URI, or null with no source. getMultiCDNBytesString builds on it.
     */
    private String mStreamCND;
    /**
     * The effective flag, equal to mRequestedEnabled while no ad is running, as computed in
     * innerSetMediaEnabled.
     */
    private boolean mEnabled = true;
    private boolean mRequestedEnabled = true;
    /**
     * True once preparation has started for the current request. innerReleaseMedia uses it to
     * decide whether onReset and onRelease are due.
     */
    private boolean mReady;
    /**
     * Set when a release without canPerformMedia skipped onRelease, so the next full release still
     * reports it.
     */
    private boolean mWaitingOnReleaseListener;
    /**
     * Makes onOpen and tracker creation happen once per request, until a full release clears it.
     */
    private boolean mFirstOpened;
    /**
     * Lets onPrepared tell the first preparation of a request, which always qualifies for an ad,
     * from later re-preparations.
     */
    private boolean mFirstPrepared;
    /**
     * True unless the most recent error came from the player's own error callback.
     */
    private boolean mMediaErrorDirty = true;
    /**
     * Bit flags: bit 1 restarts media on a bitrate switch and bit 2 on an audio stream switch.
     * Otherwise the player switches in place. The default 2 restarts only for audio.
     */
    private int mRestartConditions = 2;
    /**
     * -1 means no bound. setBandwidthRange clamps anything lower up to -1.
     */
    private int mMinBandwidth = -1;
    private int mMaxBandwidth = -1;
    private boolean mClosedCaptionLoaded;
    private int mClosedCaptionChannel;
    private boolean mDebugMode;
    private boolean mFullScreen;
    private boolean mScreenOnWhilePlaying = true;
    private List<DataType.IdLanguage> mAudioStreams;
    private List<DataType.IdBitrate> mBitrates;
    private SurfaceHolder mSurfaceHolder;
    private ClosedCaptionRender mClosedCaptionRender;
    private NeuPlayer mMediaPlayer;
    /**
     * Reused by getStringBuffer, which clears it on each call, so text built earlier is wiped by
     * the next call.
     */
    private StringBuffer mStringBuffer;
    /**
     * Uptime when prepareAsync was called. onPrepared uses it to measure preparation time.
     */
    private Long mStartPreparing;
    /**
     * Preparation time kept while a prepare-time ad delays innerOnPrepared.
     */
    private Long mPreparingDelay;
    private OnPreparedListener mOnPreparedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    private MediaConnection mMediaConnection;
    private boolean mAdvertisementStarted;
    private boolean mAdvertisementFirstCompleted;
    private boolean mAdvertisementReleasing;
    private boolean mAdvertisementWaitingLiveSeekCompetition;
    private MediaAdvertisement mAdvertisement;
    private Runnable mAdvertisementRunnable;
    private MediaAnalytics mMediaAnalytics;
    private MediaAnalytics.MediaTracker mMediaTracker;
    private boolean mTrackerCreated;

    /**
     * Video instances need a bound surface (or an enabled media connection) before media is
     * actually prepared.
     */
    static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, true);
    }

    /**
     * Audio instances treat the surface as always available and reject bindSurface and
     * unbindSurface.
     */
    static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Only the application context is kept, so a passed Activity is not held. Screen-on while
     * playing defaults to true for video and false for audio.
     */
    private MediaPlayerManager(Context context, boolean isVideo) {
        Context applicationContext = context.getApplicationContext();

        mId = ID_GENERATOR.next();
        mVideo = isVideo;
        mScreenOnWhilePlaying = isVideo;
        mApplicationContext = applicationContext;
    }

    void setCallback(MediaControl.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaConfigurator = configurator;
    }

    /**
     * Lazily creates a default configurator matching the instance type and keeps it, so later
     * calls return the same object.
     */
    @Override
    public MediaConfigurator getConfigurator() {
        MediaConfigurator ret = mMediaConfigurator;
        if (ret == null) {
            Context context = mApplicationContext;
            if (mVideo) {
                ret = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context);
            } else {
                ret = MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            }
            mMediaConfigurator = ret;
        }
        return ret;
    }

    /**
     * Resets the decoder to 0 so the reopen recomputes it under the new strategy. The restart
     * keeps the current position and bypasses the restart listener.
     */
    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        getConfigurator().setMediaStrategy(strategy);
        mCurrentDecoder = 0;
        innerRestartMedia(true, false);
    }

    /**
     * Returns the shared mMediaStrategy after refreshing it from the configurator, so the result
     * must not be kept across calls.
     */
    @Override
    public MediaStrategy getMediaStrategy() {
        MediaStrategy ret = mMediaStrategy;
        ret.from(getConfigurator().getMediaStrategy());
        return ret;
    }

    @Override
    public int getCurrentDecoder() {
        return mCurrentDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isMediaEnabled() {
        return mEnabled;
    }

    /**
     * Stores the request and recomputes mEnabled, which stays false while an ad is running even
     * when true is requested.
     */
    @Override
    public void setMediaEnabled(boolean enabled) {
        mRequestedEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mRequestHeaders = headers;
    }

    @Override
    public void setKeyRedirect(String url, String data) {
        // String.getBytes uses the platform default charset. A null string passes null bytes on,
        // which the overload then leaves null.
        setKeyRedirect(url, ((data != null) ? data.getBytes() : null));
    }

    /**
     * Example: ("", bytes) becomes (null, null), ("u", empty array) becomes ("u", null), and ("u",
     * bytes) is kept. A live player gets the change immediately, and later players get it in
     * innerOpenMedia.
     */
    @Override
    public void setKeyRedirect(String url, byte[] data) {
        if (url != null && url.length() == 0) {
            url = null;
        }
        if (data != null && (url == null || data.length == 0)) {
            data = null;
        }
        mKeyRedirectUrl = url;
        mKeyRedirectData = data;
        if (mMediaPlayer != null) {
            mMediaPlayer.setKeyRedirect(url, data);
        }
    }

    /**
     * Asks for playing and opens with force. That starts a new configurator session and takes the
     * seek position from the request.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        mTargetState = 3;
        innerOpenMedia(request, true);
    }

    /**
     * Does nothing without a current request. The restart listener may take over the restart, and
     * the current position is not kept.
     */
    @Override
    public void restartMedia() {
        if (mMediaRequest != null) {
            innerRestartMedia(false, true);
        }
    }

    /**
     * Records the wish to play even when it cannot act yet. A later bindSurface,
     * innerSetMediaEnabled or innerOnPrepared acts on mTargetState.
     */
    @Override
    public void resumeMedia() {
        mTargetState = 3;
        if (mEnabled && isSurfaceEnabled()) {
            // Loading or started: nothing to do. Prepared or paused with a player: start it. Any
            // other case (idle, completed, error, or a missing player) reopens the media, keeping
            // the position where one can be read.
            switch (mCurrentState) {
                case 1:
                case 3:
                    return;
                case 2:
                case 4:
                    NeuPlayer player = mMediaPlayer;
                    if (player != null) {
                        innerResumeMedia(player, true, true);
                        return;
                    }
                    break;
            }
            innerRestartMedia(true, true);
        }
    }

    /**
     * Only a prepared or started player is paused. In other states only mTargetState changes, so a
     * player still loading will pause once prepared.
     */
    @Override
    public void pauseMedia() {
        mTargetState = 4;
        if (mEnabled && isSurfaceEnabled()) {
            final NeuPlayer player = mMediaPlayer;
            if (player != null) {
                switch (mCurrentState) {
                    case 2:
                    case 3:
                        innerPauseMedia(player, true, true);
                        break;
                }
            }
        }
    }

    /**
     * A full release also clears the request, decoder and first-open flags. The target is set
     * afterwards because innerReleaseMedia does not touch it.
     */
    @Override
    public void releaseMedia() {
        innerReleaseMedia(true, false);
        mTargetState = 0;
    }

    /**
     * In a playback state the seek goes straight to the player and is reported. Otherwise it waits
     * in mSeekWhenPrepared and is applied before prepareAsync or in innerOnPrepared.
     */
    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;
            mMediaPlayer.seekTo(position);
            if (mCallback != null) {
                mCallback.onSeek(position);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackSeek(position);
            }
        } else {
            mSeekWhenPrepared = position;
        }
    }

    /**
     * A paused live stream is resumed first so that goLive moves a running player. onSeekLive
     * fires whenever the media is live, even with no player call.
     */
    @Override
    public void toLive() {
        if (isLive()) {
            if (mMediaPlayer != null) {
                if (mCurrentState == 4) {
                    resumeMedia();
                }
                mMediaPlayer.goLive();
            }
            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayer != null && mMediaPlayer.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return (mCurrentState == 5);
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    /**
     * Example: a live player gives 2, an on-demand player gives 1, and no player gives 0.
     */
    @Override
    public int getDataSourceType() {
        // 2 live, 1 on demand, 0 unknown
        return ((mMediaPlayer != null) ? (mMediaPlayer.isLive() ? 2 : 1) : 0);
    }

    @Override
    public int getSuggestedDataSourceType() {
        // Falls back to 0 (unknown) when nothing has been opened.
        return ((mMediaRequest != null) ? mMediaRequest.getDataSourceType() : 0);
    }

    @Override
    public long getCurrentPosition() {
        return (isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0);
    }

    @Override
    public int getDuration() {
        return (isInPlaybackState() ? mMediaPlayer.getDuration() : 0);
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return (mMediaPlayer != null) ? mMediaPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return (mMediaPlayer != null) ? mMediaPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return (mMediaPlayer != null) ? mMediaPlayer.getBytesLoaded() : 0;
    }

    /**
     * Example: host "h" with 12345 bytes loaded gives "h,12345". Without a host or source string
     * it returns null, which getMultiCDNBytes then parses.
     */
    @Override
    public String getMultiCDNBytesString() {
        return (TextUtils.isEmpty(mStreamCND) ? null : (mStreamCND + "," + getBytesLoaded()));
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return MediaUtil.parseMultiCDNBytes(getMultiCDNBytesString());
    }

    /**
     * Returns null after errors raised internally (bad source, player creation or connection
     * failures) and after a full release.
     */
    @Override
    public MediaError getLastError() {
        return (!mMediaErrorDirty ? mMediaError : null);
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return (mMediaPlayer != null) ? mMediaPlayer.getInformations() : null;
    }

    /**
     * Bit meanings are listed at mRestartConditions. Only later switches use the new value.
     */
    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        mRestartConditions = conditions;
    }

    @Override
    public boolean isMbr() {
        // Needs at least two entries from the most recent preparation. A list filtered down to one
        // bitrate counts as single bitrate.
        return (mBitrates != null && mBitrates.size() > 1);
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mBitrates;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        // Matches the player's current bitrate id against the prepared list. It is null before
        // preparation or when the id is not in the list, for example because a software threshold
        // filtered it out.
        List<DataType.IdBitrate> bitrates = mBitrates;
        if (bitrates != null && mMediaPlayer != null) {
            final int id = mMediaPlayer.getBitrateId();
            for (DataType.IdBitrate bitrate : bitrates) {
                if (bitrate.id == id) {
                    return bitrate;
                }
            }
        }
        return null;
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        innerSetDefaultBandwidth(bandwidth, false);
    }

    /**
     * Negative values are stored as 0. With session true only the current session is changed,
     * otherwise the lasting default. Either way it affects the next preparation and not the
     * running player.
     */
    public void innerSetDefaultBandwidth(int bandwidth, boolean session) {
        bandwidth = Math.max(bandwidth, 0);
        if (session) {
            getConfigurator().setSessionDefaultBandwidth(bandwidth);
        } else {
            getConfigurator().setDefaultBandwidth(bandwidth);
        }
    }

    @Override
    public void setBandwidthRange(int min, int max) {
        // Values below -1 become -1, meaning unbounded. The raw max is stored, but a live player
        // receives it already capped by the software threshold through fixThreshold.
        min = Math.max(min, -1);
        max = Math.max(max, -1);
        mMinBandwidth = min;
        mMaxBandwidth = max;
        if (mMediaPlayer != null) {
            max = fixThreshold(getMediaStrategy(), mCurrentDecoder, mMaxBandwidth);
            mMediaPlayer.setBandwidthRange(min, max);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            // Divides by 1000 to get the unit the configurator stores. Example: 1500000 becomes
            // 1500, the same unit as softwareBandwidthThreshold, which resetCurrentBitrates
            // multiplies back by 1000.
            innerSetDefaultBandwidth((bitrate.bitrate / 1000), true);
            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }
            // Restarts, keeping the position, when no player exists or bit 1 of mRestartConditions
            // is set. The restarted player then picks the new session bandwidth in innerOpenMedia.
            if (mMediaPlayer == null || (mRestartConditions & 1) != 0) {
                innerRestartMedia(true, false);
            } else {
                mMediaPlayer.switchBitrate(bitrate.id);
            }
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return (mAudioStreams != null && mAudioStreams.size() > 1);
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        List<DataType.IdLanguage> audioStreams = mAudioStreams;
        if (audioStreams != null && mMediaPlayer != null) {
            final int id = mMediaPlayer.getAudioStreamId();
            for (DataType.IdLanguage audioStream : audioStreams) {
                if (audioStream.id == id) {
                    return audioStream;
                }
            }
        }
        return null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String name) {
        innerSetDefaultLanguage(language, name, false);
    }

    /**
     * Empty or null language and name are stored as "". A live player is told immediately, and
     * later players get the session values in innerOpenMedia.
     */
    public void innerSetDefaultLanguage(String language, String name, boolean session) {
        if (TextUtils.isEmpty(language)) language = "";
        if (TextUtils.isEmpty(name)) name = "";
        if (session) {
            getConfigurator().setSessionDefaultLanguage(language, name);
        } else {
            getConfigurator().setDefaultLanguage(language, name);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultLanguage(language, name);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage lang) {
        if (lang != null) {
            innerSetDefaultLanguage(lang.language, lang.name, true);
            if (mCallback != null) {
                mCallback.onAudioStreamSwitched(lang);
            }
            // With the default mRestartConditions of 2 this branch restarts the media, and the new
            // player opens with the session language just stored.
            if (mMediaPlayer == null || (mRestartConditions & 2) != 0) {
                innerRestartMedia(true, false);
            } else {
                mMediaPlayer.switchAudioStream(lang.id);
            }
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDebugInformation() {
        // Returns null without a player or when the player has no info object.
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            final DataType.PlayerInfo info = player.getPlayerInfo();
            return ((info != null) ? info.toString() : null);
        }
        return null;
    }

    /**
     * The callback fires only on an actual change, so repeated calls with the same value stay
     * silent.
     */
    @Override
    public void switchDebugMode(boolean debugMode) {
        if (mDebugMode != debugMode) {
            mDebugMode = debugMode;
            if (mCallback != null) {
                mCallback.onDebugModeChanged(debugMode);
            }
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    @Override
    public int getCurrentClosedCaption() {
        // Reports 0 while no caption has been detected, even when a channel was switched to
        // beforehand.
        return (mClosedCaptionLoaded ? mClosedCaptionChannel : 0);
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        innerSetDefaultClosedCaption(channel, false);
    }

    /**
     * Negative channels are stored as 0. The session flag decides between the current session and
     * the lasting default, as with bandwidth.
     */
    public void innerSetDefaultClosedCaption(int channel, boolean session) {
        channel = Math.max(channel, 0);
        if (session) {
            getConfigurator().setSessionDefaultClosedCaption(channel);
        } else {
            getConfigurator().setDefaultClosedCaption(channel);
        }
    }

    /**
     * Stores the channel for the session, so a reopened player selects it again in innerOpenMedia,
     * and also applies it to a live player.
     */
    @Override
    public void switchClosedCaption(int channel) {
        channel = Math.max(channel, 0);
        innerSetDefaultClosedCaption(channel, true);
        mClosedCaptionChannel = channel;
        if (mCallback != null) {
            mCallback.onClosedCaptionSwitched(channel);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.selectClosedCaption(channel);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The listener is notified only when the value actually changes.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Kept for future players and pushed to the current one.
        mScreenOnWhilePlaying = screenOn;
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return (mMediaPlayer != null) ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return (mMediaPlayer != null) ? mMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Before the library is loaded this does nothing. initPlayer instead applies
     * MediaLog.isDebugging() when it loads the library.
     */
    static synchronized void setDebugging(boolean debugging) {
        if (sLibraryLoaded) {
            innerSetDebugging(debugging);
        }
    }

    /**
     * With a player, reattaches the display and resumes if play was requested and allowed. With no
     * player, reopens the stored request, which innerOpenMedia had left unprepared for lack of a
     * surface, or which unbindSurface had released.
     */
    void bindSurface(SurfaceHolder surfaceHolder) throws UnsupportedOperationException, NullPointerException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        }
        mSurfaceHolder = surfaceHolder;
        NeuPlayer player = mMediaPlayer;
        if (player != null) {
            player.setDisplay(mSurfaceHolder);
            if (mTargetState == 3 && mEnabled && isInPlaybackState()) {
                innerResumeMedia(player, true, true);
            }
        } else {
            MediaRequest request = mMediaRequest;
            if (request != null) {
                innerOpenMedia(request, false);
            }
        }
    }

    void unbindSurface() throws UnsupportedOperationException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        }
        // Read before the holder is cleared, because clearing it changes the answer.
        boolean enabled = isSurfaceEnabled();
        mSurfaceHolder = null;
        // If the surface had been usable and no remote connection carries playback, the current
        // (or pending) position is kept and the player is released without clearing the request,
        // so bindSurface can reopen and seek back.
        if (enabled) {
            if (!isMediaConnectionEnabled()) {
                mSeekWhenPrepared = getSeekPositionAfterRestarted();
                innerReleaseMedia(false, false);
            }
        } else if (mCurrentState == 3) {
            innerPauseMedia(mMediaPlayer, true, true);
        }
    }

    /**
     * Kept for future players and applied to the current one.
     */
    void setClosedCaptionRender(ClosedCaptionRender render) {
        mClosedCaptionRender = render;
        if (mMediaPlayer != null) {
            mMediaPlayer.setClosedCaptionRender(render);
        }
    }

    /**
     * Switches the native log level between two fixed levels, depending on the flag.
     */
    private static void innerSetDebugging(boolean debugging) {
        if (debugging) {
            NeuPlayer.setLogLevel(255);
        } else {
            NeuPlayer.setLogLevel(6);
        }
    }

    /**
     * Shared by user opens (forceOpen true) and internal reopens (false). It releases any old
     * player, records the request, may hand control to an open-time ad, settles the decoder, fires
     * one-time open events, and then either stops to wait for a surface, reports an error, or
     * creates, configures and asynchronously prepares a new player.
     */
    private void innerOpenMedia(MediaRequest request, boolean forceOpen) throws NullPointerException {
        if (request != null) {
            ErrorBuilder error = null;
            if (forceOpen) {
                // Only a user open starts a new session, so bitrate, language and caption choices
                // made with switch* survive internal restarts.
                getConfigurator().beginSession();
            }
            String dataSource = request.getDataSource();
            if (dataSource == null) {
                error = new ErrorBuilder();
                error.set("Data source cannot be null.");
                mStreamCND = null;
            } else {
                try {
                    // URI.create throws IllegalArgumentException on bad syntax. The catch then
                    // keeps the raw string as the host label.
                    URI uri = URI.create(dataSource);
                    mStreamCND = uri.getHost();
                } catch (Exception e) {
                    mStreamCND = dataSource;
                }
            }
            // The release mode follows forceOpen. An internal reopen keeps the request, decoder,
            // pending seek and first-open flags, while a user open clears them all.
            innerReleaseMedia(forceOpen, true);
            MediaUtil.pauseAudio(mApplicationContext);
            mMediaRequest = request;
            // Loading state is set before the ad check, so a request parked by an ad counts as
            // loading and resumeMedia ignores it.
            mCurrentState = 1;
            if (forceOpen) {
                // A user open takes its seek from the request. An internal reopen keeps the one
                // set by innerRestartMedia, bindSurface or unbindSurface.
                mSeekWhenPrepared = request.getSeekWhenPrepared();
            }
            // An ad that starts in onMediaOpen parks this open. onAdvertisementStop later calls
            // back in with forceOpen false.
            if ((mAdvertisementMode & 1) != 0 && isAdvertisementAvailable(forceOpen)) {
                MediaAdvertisement ad = mAdvertisement;
                if (ad != null) {
                    ad.onMediaOpen(request);
                    if (mAdvertisementStarted) {
                        mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;
                        return;
                    }
                }
            }

            MediaStrategy strategy = getMediaStrategy();
            int decoder = mCurrentDecoder;
            // 0 means recompute. A nonzero decoder survives internal reopens. When the source is
            // already known to be bad, the computation is skipped and 0 is stored, which the log
            // shows as unknown.
            if (decoder == 0) {
                if (error == null) {
                    try {
                        decoder = computeDecoder(strategy, dataSource, request.getContentType());
                    } catch (URISyntaxException e) {
                        error = new ErrorBuilder();
                        error.set("Illegal data source: " + dataSource);
                    }
                }
                setCurrentDecoder(decoder);
            }
            // Tracker creation comes before trackOpen, so the first open of a request is tracked.
            if (!mFirstOpened) {
                mFirstOpened = true;
                createTracker();
                if (mCallback != null) {
                    mCallback.onOpen(request);
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackOpen();
                }
            }
            // A video with no surface and no connection stays in the loading state with no player.
            // Errors skip this wait so they are reported at once.
            if (error == null && !isSurfaceEnabled()) {
                return;
            }
            log(request, strategy, decoder);
            // Set before any error is reported, so the release inside innerOnError sends onReset
            // for this attempt.
            mReady = true;
            if (mCallback != null) {
                mCallback.onPreparing(request);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackPreparing();
            }
            if (error != null) {
                innerOnError(error.getMessage(), false);
            } else {
                NeuPlayer player;
                try {
                    player = createMediaPlayer(decoder);
                } catch (Exception e) {
                    StringBuffer sb = getStringBuffer();
                    sb.append("Failed to create media player:\n");
                    sb.append(e.getMessage());
                    innerOnError(sb, false);
                    return;
                }
                mMediaPlayer = player;
                bindListener(player, mMediaEventsListener);
                MediaConfigurator configurator = getConfigurator();
                // fixThreshold caps the max bandwidth for software decoding. Example: decoder 3
                // with max -1 and strategy threshold 1500 gives 1500, and max 2000 gives 1500.
                int minBandwidth = mMinBandwidth, maxBandwidth = fixThreshold(strategy, decoder, mMaxBandwidth);
                int defaultBandwidth = fixBandwidth(strategy, configurator, decoder);
                int closedCaptionChannel = configurator.getSessionClosedCaption();
                String language = configurator.getSessionLanguage();
                String name = configurator.getSessionLanguageName();
                String keyRedirectUrl = mKeyRedirectUrl;
                mClosedCaptionChannel = closedCaptionChannel;
                player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
                player.setClosedCaptionRender(mClosedCaptionRender);
                // Audio players and video players still waiting for a surface get no display here.
                if (mVideo && mSurfaceHolder != null) {
                    player.setDisplay(mSurfaceHolder);
                }
                try {
                    player.setDataSource(dataSource, mRequestHeaders);
                    MediaEncryption encrypton = request.getMediaEncryption();
                    if (encrypton != null) {
                        player.setKeyData(encrypton.getData());
                    }
                    // A pending seek is given to the player before prepareAsync and then cleared,
                    // so innerOnPrepared does not apply it a second time.
                    if (mSeekWhenPrepared != null) {
                        player.seekTo(mSeekWhenPrepared);
                        mSeekWhenPrepared = null;
                    }
                    if (keyRedirectUrl != null) {
                        player.setKeyRedirect(keyRedirectUrl, mKeyRedirectData);
                    }
                    // The range is sent only when at least one bound is set, since -1 means
                    // unbounded.
                    if (minBandwidth > -1 || maxBandwidth > -1) {
                        player.setBandwidthRange(minBandwidth, maxBandwidth);
                    }
                    // A session bandwidth of 0 leaves the bitrate choice to the player.
                    if (defaultBandwidth > 0) {
                        player.setDefaultBitrate(defaultBandwidth);
                    }
                    if (closedCaptionChannel > 0) {
                        player.selectClosedCaption(closedCaptionChannel);
                    }
                    if (language != null || name != null) {
                        player.setDefaultLanguage(language, name);
                    }
                    // Taken right before prepareAsync so the delay measured in onPrepared covers
                    // preparation only.
                    mStartPreparing = SystemClock.uptimeMillis();
                    player.prepareAsync();
                } catch (Exception e) {
                    StringBuffer sb = getStringBuffer();
                    sb.append("Unable to connect: ");
                    sb.append(dataSource);
                    innerOnError(sb, false);
                }
            }
        } else {
            // A null request is rejected before any state is touched.
            throw new NullPointerException("Media request cannot be null.");
        }
    }

    /**
     * Builds a multi-line description of the request, headers, strategy and decoder, but only when
     * MediaLog logging is on.
     */
    private void log(MediaRequest request, MediaStrategy strategy, int decoder) {
        if (MediaLog.isLoggingEnabled()) {
            StringBuffer sb = getStringBuffer();
            sb.append("Open media request:\n");
            request.toString(sb, "    ");
            sb.append("\n ");
            sb.append("\nPlayer information:\n");
            
            String tab = "    ";
            sb.append(tab);
            sb.append("id: '");
            sb.append(mId);
            sb.append("'\n");
            
            sb.append(tab);
            sb.append("headers: {");
            Map<String, String> headers = mRequestHeaders;
            if (headers != null && !headers.isEmpty()) {
                String prefix = "\n";
                if (tab != null) {
                    prefix += "        ";
                }
                Set<Map.Entry<String, String>> entries = headers.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    sb.append(prefix);
                    sb.append(entry.getKey());
                    sb.append(": ");
                    sb.append(entry.getValue());
                }
            }
            sb.append("}\n");
            
            sb.append(tab);
            sb.append("strategy: '");
            strategy.toString(sb);
            sb.append("'\n");
            
            sb.append(tab);
            sb.append("decoder: '");
            // Uses the decoder codes listed at mCurrentDecoder. 0, from a source that failed URI
            // parsing, falls into the default label.
            switch (decoder) {
                case 2:
                    sb.append("garlavo_hardware");
                    break;
                case 3:
                    sb.append("garlavo_software");
                    break;
                case 1:
                    sb.append("native_hardware");
                    break;
                case 4:
                    sb.append("remote_connection");
                    break;
                default:
                    sb.append("unknown (illegal data source)");
                    break;
            }
            sb.append("'\n");
            
            sb.append(tab);
            sb.append("version: '");
            sb.append("5.0511");
            sb.append("'\n");
            
            sb.append(tab);
            sb.append("core_version: '");
            sb.append("5.0421");
            sb.append("'");
            
            MediaLog.i(TAG, sb);
        }
    }

    /**
     * The position is captured before anything is released. Example: playing at 42000 ms with
     * reserveSeek gives 42000, which becomes mSeekWhenPrepared for the reopen. With forceRestart a
     * listener that returns true takes over, and nothing is reopened here.
     */
    private void innerRestartMedia(boolean reserveSeek, boolean forceRestart) {
        Long position = (reserveSeek ? getSeekPositionAfterRestarted() : null);
        boolean success = false;
        if (forceRestart && mOnRequestRestartListener != null) {
            success = mOnRequestRestartListener.onRequestRestart(position);
        }
        if (!success && mMediaRequest != null) {
            mSeekWhenPrepared = position;
            innerOpenMedia(mMediaRequest, false);
        }
    }

    /**
     * canPerformMedia false is used when a remote device already changed state itself, so the
     * local state and callbacks follow without sending start back. The callback flag is false for
     * automatic resumes after preparation.
     */
    private void innerResumeMedia(NeuPlayer player, boolean callback, boolean canPerformMedia) {
        mCurrentState = 3;
        startUpdatePosition();
        if (!player.isPlaying() && canPerformMedia) {
            player.start();
        }
        if (mCallback != null) {
            mCallback.onResume(callback);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackResume(callback);
        }
    }

    /**
     * Mirrors innerResumeMedia: pause is sent only to a player that is actually playing, and only
     * when allowed to act on the media.
     */
    private void innerPauseMedia(NeuPlayer player, boolean callback, boolean canPerformMedia) {
        mCurrentState = 4;
        startUpdatePosition();
        if (player.isPlaying() && canPerformMedia) {
            player.pause();
        }
        if (mCallback != null) {
            mCallback.onPause(callback);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPause(callback);
        }
    }

    /**
     * canPerformMedia true is a full release that also clears the request and the per-request
     * flags. False keeps them so the same request can be reopened. opening is passed to callbacks
     * so they can tell a release that precedes a new open.
     */
    private void innerReleaseMedia(boolean canPerformMedia, boolean opening) {
        final boolean reset = mReady;
        NeuPlayer player = mMediaPlayer;
        // onReset fires only when preparation had begun, so a release with nothing open stays
        // silent.
        if (reset) {
            mReady = false;
            if (mCallback != null) {
                mCallback.onReset(opening);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackReset(opening);
            }
        }
        if (canPerformMedia) {
            // The deferred onRelease from an earlier partial release is sent here. The tracker is
            // destroyed after its final release event.
            if (reset || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;
                if (mCallback != null) {
                    mCallback.onRelease(opening);
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackRelease(opening);
                }
                destroyTracker();
            }
        } else if (reset) {
            mWaitingOnReleaseListener = true;
        }
        // The state becomes idle before the player is stopped. Callers that need another state,
        // such as innerOnError or innerOpenMedia, set it afterwards.
        mCurrentState = 0;
        if (player != null) {
            player.stop();
            player.release();
            // Detaching the listener keeps late events from the old player away from this manager.
            bindListener(player, null);
            mMediaPlayer = null;
        }
        mAdvertisementWaitingLiveSeekCompetition = false;
        // Releasing the ad also stops it. The releasing flag makes the ad callback ignore that
        // stop, so it does not reopen media.
        if (mAdvertisement != null) {
            releaseAdvertisement(mAdvertisement);
        }
        mClosedCaptionLoaded = false;
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;
        // Full release only: native cookie state for this id is dropped, and the decoder is reset
        // to 0 (notifying onDecoderChanged if it was set).
        if (canPerformMedia) {
            cleanupPlayer(mId);
            mFirstOpened = false;
            mFirstPrepared = false;
            setCurrentDecoder(0);
            mSeekWhenPrepared = null;
            mMediaRequest = null;
            mMediaErrorDirty = true;
            mAdvertisementFirstCompleted = false;
        }
        System.gc();
    }

    /**
     * A partial release keeps the request, so resumeMedia or restartMedia can reopen it. Both
     * states are set to 6 after the release, because the release sets the current state to 0.
     */
    private void innerOnError(CharSequence message, boolean playerCallback) {
        // Only player-reported errors stay readable through getLastError.
        mMediaErrorDirty = !playerCallback;
        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(message);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackError(playerCallback);
        }
        innerReleaseMedia(false, false);
        mTargetState = mCurrentState = 6;
    }

    /**
     * Reached either directly from onPrepared or later once an ad stops. It reports the loaded
     * tracks, applies a pending seek, then moves toward the target state.
     */
    private void innerOnPrepared(NeuPlayer player, long delay) {
        mCurrentState = 2;
        startUpdatePosition();
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPrepared(delay);
        }
        if (mSeekWhenPrepared != null) {
            player.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }
        if (mBitrates != null && mCallback != null) {
            // Reports -1 instead of the player's bitrate id when the session bandwidth is 0.
            int bitrateId = ((getConfigurator().getSessionBandwidth() == 0) ? -1 : player.getBitrateId());
            mCallback.onBitrateLoaded(mBitrates, bitrateId);
        }
        // Captions detected before preparation finished are reported here, because
        // onClosedCaptionDetected reports only in a playback state.
        if (mClosedCaptionLoaded) {
            innerOnClosedCaptionDetected();
        }
        if (mAudioStreams != null && mCallback != null) {
            int audioStreamId = player.getAudioStreamId();
            mCallback.onAudioStreamLoaded(mAudioStreams, audioStreamId);
        }
        // While disabled, for example during an ad, the player stays prepared.
        // innerSetMediaEnabled resumes it later if play is still wanted.
        if (mEnabled) {
            switch (mTargetState) {
                case 3:
                    innerResumeMedia(player, false, true);
                    break;
                case 4:
                    innerPauseMedia(player, false, true);
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        if (mCallback != null) {
            mCallback.onClosedCaptionDetected(mClosedCaptionChannel);
        }
    }

    /**
     * Acts only on a change of the effective flag. A gained enable resumes if play is wanted, and
     * a lost one pauses a started player. Outside a playback state only the flag changes.
     */
    private void innerSetMediaEnabled() {
        boolean enabled = (mRequestedEnabled && !mAdvertisementStarted);
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (isInPlaybackState()) {
                if (enabled) {
                    if (mTargetState == 3) {
                        innerResumeMedia(mMediaPlayer, true, true);
                    }
                } else {
                    if (mCurrentState == 3) {
                        innerPauseMedia(mMediaPlayer, true, true);
                    }
                }
            }
        }
    }

    /**
     * Example: software decoder, session bandwidth 3000 and threshold 1500 give 1500. A session
     * bandwidth of 0 and any non-software decoder pass through unchanged.
     */
    private int fixBandwidth(MediaStrategy strategy, MediaConfigurator configurator, int decoder) {
        int bandwidth = configurator.getSessionBandwidth();
        if (decoder == 3 && bandwidth != 0) {
            int threshold = strategy.softwareBandwidthThreshold;
            if (threshold > -1 && bandwidth > threshold) {
                bandwidth = threshold;
            }
        }
        return bandwidth;
    }

    /**
     * Only the software decoder is capped, and a strategy threshold of -1 disables the cap.
     * Example: decoder 3, threshold -1 and strategy 1500 give 1500, while decoder 2 returns the
     * input as is.
     */
    private int fixThreshold(MediaStrategy strategy, int decoder, int threshold) {
        if (decoder == 3) {
            int strategyThreshold = strategy.softwareBandwidthThreshold;
            if (strategyThreshold > -1) {
                threshold = (threshold > -1 ? Math.min(threshold, strategyThreshold) : strategyThreshold);
            }
        }
        return threshold;
    }

    /**
     * Audio never needs a surface, and a video routed to a remote connection does not need one
     * either.
     */
    private boolean isSurfaceEnabled() {
        return (!mVideo || mSurfaceHolder != null || isMediaConnectionEnabled());
    }

    /**
     * Decoder 2 maps to GarlaVoAuto, 1 to Native, and anything else, including 3 and 0, to
     * GarlaVoSoftware. An enabled media connection overrides the decoder with a remote wrapper.
     */
    private NeuPlayer createMediaPlayer(int decoder) throws IllegalStateException, NullPointerException, URISyntaxException {
        // The native library is loaded and initialized on the first player creation. Failure is
        // reported through innerOpenMedia as a creation error.
        if (!initPlayer(mApplicationContext)) {
            throw new IllegalStateException("Failed to init player library.");
        }
        NeuPlayer ret;
        boolean remote = isMediaConnectionEnabled();
        if (!remote) {
            switch (decoder) {
                case 2:
                    ret = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
                    break;
                case 1:
                    ret = new NeuPlayer(DataType.PlayerType.Native);
                    break;
                default:
                    ret = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
                    break;
            }
        } else {
            // mMediaRequest has already been set by innerOpenMedia by the time this runs.
            ret = new NeuPlayer(new WrappedAbstractPlayer(mMediaConnection.getRemoteControl(this, mMediaRequest)));
        }
        // Scopes native cookie storage to this manager's id. cleanupPlayer releases it on full
        // release.
        ret.setCookieManager(mId);
        return ret;
    }

    /**
     * Defaults to native (1). HLS uses GarlaVo hardware (2), or software (3) when that is
     * preferred, unless native is preferred and the SDK is within the strategy range. Local MP4
     * uses 2 unless native is preferred. A remote connection always yields 4. Throws if the source
     * is not a valid URI.
     */
    private int computeDecoder(MediaStrategy strategy, String dataSource, String contentType) throws URISyntaxException {
        int ret = 1;
        if (isMediaConnectionEnabled()) {
            ret = 4;
        } else {
            int preferredDecoder = strategy.preferredDecoder;
            // new URI throws URISyntaxException on malformed input, which innerOpenMedia reports
            // as an illegal data source.
            URI uri = new URI(dataSource);
            if (isM3u8DataSource(uri, contentType)) {
                boolean useGarlavoDecoder = true;
                if (preferredDecoder == 1) {
                    // native hardware decoding only within the allowed SDK range
                    int sdk = Build.VERSION.SDK_INT;
                    // Example: with preferred decoder 1 and an SDK range of 16 to 22, a device on
                    // SDK 19 decodes HLS natively, while one on SDK 23 uses GarlaVo.
                    if (sdk <= strategy.maxHardwareDecoderSDK && sdk >= strategy.minHardwareDecoderSDK) {
                        useGarlavoDecoder = false;
                    }
                }
                if (useGarlavoDecoder) {
                    ret = (preferredDecoder == 3 ? 3 : 2);
                }
            } else if (MediaUtil.isLocalDataSource(uri) && isMP4DataSource(uri, contentType) && preferredDecoder != 1) {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * An explicit content type wins over inspecting the URI. It is compared case-insensitively.
     */
    private static boolean isMP4DataSource(URI uri, String contentType) {
        return (contentType != null ? "video/mp4".equalsIgnoreCase(contentType) : MediaUtil.isMP4DataSource(uri));
    }

    private static boolean isM3u8DataSource(URI uri, String contentType) {
        return (contentType != null ? "application/x-mpegURL".equalsIgnoreCase(contentType) : MediaUtil.isM3u8DataSource(uri));
    }

    /**
     * Listeners hear about the decoder only when it actually changes.
     */
    private void setCurrentDecoder(int decoder) {
        if (mCurrentDecoder != decoder) {
            mCurrentDecoder = decoder;
            if (mCallback != null) {
                mCallback.onDecoderChanged(decoder);
            }
        }
    }

    /**
     * Shared by all instances and touched only inside the synchronized static methods, which lock
     * on the class.
     */
    private static boolean sLibraryLoaded;
    private static boolean sLibraryInitialized;

    /**
     * Loading and initializing are separate steps, each marked done only after it succeeds, so a
     * failed step is retried on the next player creation.
     */
    private static synchronized boolean initPlayer(Context applicationContext) {
        boolean success = false;
        if (!sLibraryLoaded) {
            if (!LibNeuPlayer.loadLibrary(applicationContext)) {
                return success;
            }
            innerSetDebugging(MediaLog.isDebugging());
            sLibraryLoaded = true;
        }
        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) {
                return success;
            }
            NeuPlayer.setLicense(generateLicense(applicationContext));
            sLibraryInitialized = true;
        }
        success = true;
        return success;
    }

    /**
     * Looks the license up by resource name at runtime. A missing resource or one that trims to
     * empty falls back to a value chosen by package-name prefix.
     */
    private static String generateLicense(Context applicationContext) {
        String ret = null;
        String packageName = applicationContext.getPackageName();
        Resources resources = applicationContext.getResources();
        final int id = resources.getIdentifier("m_license", "raw", packageName);
        if (id != 0) {
            String license = MediaUtil.readDataFromStream(resources.openRawResource(id));
            if (license != null) {
                ret = license.trim();
                if (ret.length() == 0) {
                    ret = null;
                }
            }
        }
        if (ret == null) {
            ret = (packageName.startsWith("com.garlavo.") ? "YOUR_PLAYER_LICENSE_KEY" : "");
        }
        return ret;
    }

    /**
     * Skipped when the library never got loaded and initialized, since there is then nothing to
     * release.
     */
    private static synchronized void cleanupPlayer(int id) {
        if (sLibraryLoaded && sLibraryInitialized) {
            NeuPlayer.releaseCookieManager(id);
        }
    }

    /**
     * True only with a player in states 2 to 5: prepared, started, paused or completed.
     */
    private boolean isInPlaybackState() {
        boolean ret = false;
        if (mMediaPlayer != null) {
            switch (mCurrentState) {
                case 0:
                case 1:
                case 6:
                    break;
                default:
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    /**
     * A pending seek wins. Otherwise the live position is used, except after completion, so a
     * finished video restarts from the beginning. Example: paused at 30000 ms with no pending seek
     * gives 30000.
     */
    private Long getSeekPositionAfterRestarted() {
        return ((mSeekWhenPrepared != null) ? mSeekWhenPrepared : (isInPlaybackState() && mCurrentState != 5 ? Long.valueOf(mMediaPlayer.getCurrentPosition()) : null));
    }

    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    /**
     * Called on every transition into a playback state, so the timer starts whenever both
     * listeners and a playing state exist.
     */
    private void startUpdatePosition() {
        if (canUpdatePosition()) {
            mPositionTimer.startUpdate();
        }
    }

    private boolean canUpdatePosition() {
        return (mPositionUpdateWrappers.size() > 0 && isInPlaybackState());
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mOnCodecInformationReadyListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        // Defaults to updates every 500 ms.
        addOnPositionUpdateListener(listener, 500L);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        if (listener == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }
        // Re-adding a listener that is already registered keeps its original interval. Adding may
        // start the timer at once.
        mPositionUpdateWrappers.add(new PositionUpdateWrapper(listener, interval));
        startUpdatePosition();
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        // Finds the wrapper by listener identity. The timer stops on its own when the set becomes
        // empty.
        if (listener != null) {
            Set<PositionUpdateWrapper> wrappers = mPositionUpdateWrappers;
            PositionUpdateWrapper wrapper = null;
            for (PositionUpdateWrapper item : wrappers) {
                if (item != null && item.listener == listener) {
                    wrapper = item;
                    break;
                }
            }
            if (wrapper != null) {
                wrappers.remove(wrapper);
            }
        }
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        // Re-registering the same connection does nothing. Otherwise the listener moves from the
        // old connection to the new one.
        if (mMediaConnection != connection) {
            boolean lastEnabled = isMediaConnectionEnabled(mMediaConnection);
            boolean currEnabled = isMediaConnectionEnabled(connection);
            if (mMediaConnection != null) {
                mMediaConnection.removeOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            if (connection != null) {
                connection.addOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            mMediaConnection = connection;
            // Restarts whenever the new connection is enabled, or when the enabled state changed.
            // Example: going from an enabled connection to null gives true then false, so playback
            // restarts locally at the remembered position.
            if (currEnabled || lastEnabled != currEnabled) {
                if (mCallback != null) {
                    mCallback.onConnectionChanged(connection, currEnabled);
                }
                innerRestartMedia(true, true);
            }
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return isMediaConnectionEnabled(mMediaConnection);
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaConnection;
    }

    private static boolean isMediaConnectionEnabled(MediaConnection connection) {
        return (connection != null && connection.isEnabled());
    }

    @Override
    public boolean checkExtraFeatures(int extraFeatures) {
        // True when the player's extend flags share at least one bit with the request. No player
        // gives false.
        return (mMediaPlayer != null && (mMediaPlayer.getExtendFlags() & extraFeatures) != 0);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mAdvertisementMode = mode;
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mAdvertisementFirstCompleted;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        // The old ad is stopped, released and unregistered before the new one gets this manager's
        // callback.
        MediaAdvertisement lastAdvertisement = mAdvertisement;
        if (advertisement != lastAdvertisement) {
            mAdvertisement = advertisement;
            if (lastAdvertisement != null) {
                releaseAdvertisement(lastAdvertisement);
                lastAdvertisement.unregisterCallback();
            }
            if (advertisement != null) {
                advertisement.registerCallback(mAdvertisementCallback);
            }
        }
    }

    /**
     * Runs an ad without media. If onMediaOpen(null) does not start the ad, the runnable runs
     * immediately. Otherwise it is kept and run by stopAdvertisement when the ad stops.
     */
    @Override
    public boolean openAdvertisement(Runnable runnable) {
        MediaAdvertisement ad = mAdvertisement;
        boolean started = false;
        if (ad != null) {
            ad.onMediaOpen(null);
            if (mAdvertisementStarted) {
                started = true;
            }
        }
        if (!started) {
            mAdvertisementRunnable = null;
            if (runnable != null) {
                runnable.run();
            }
        } else {
            mAdvertisementRunnable = runnable;
        }
        return started;
    }

    @Override
    public void resumeAdvertisement() {
        // Forwarded only while an ad is running.
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.pauseAdvertisement();
        }
    }

    /**
     * An ad needs a request that allows ads (or no request yet) and no remote connection.
     * forceOpen lets it through even after an ad has already completed for this request.
     */
    private boolean isAdvertisementAvailable(boolean forceOpen) {
        return ((mMediaRequest == null || mMediaRequest.isAdvertisementEnabled()) && !isMediaConnectionEnabled() && (forceOpen || !mAdvertisementFirstCompleted));
    }

    /**
     * Any call with false clears the waiting state, even with no change. Only a real change
     * updates mEnabled, and the return value tells stopAdvertisement whether the ad had been
     * running.
     */
    private boolean setAdvertisementStarted(boolean started) {
        boolean changed = false;
        if (!started) {
            mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
        }
        if (mAdvertisementStarted != started) {
            changed = true;
        }
        if (changed) {
            mAdvertisementStarted = started;
            innerSetMediaEnabled();
        }
        return changed;
    }

    /**
     * onAdvertisementStop and the pending runnable fire only if an ad was actually running. The
     * runnable is always dropped, so it runs at most once.
     */
    private void stopAdvertisement(MediaAdvertisement ad) {
        if (setAdvertisementStarted(false)) {
            if (mCallback != null) {
                mCallback.onAdvertisementStop(ad);
            }
            if (mAdvertisementRunnable != null) {
                mAdvertisementRunnable.run();
            }
        }
        mAdvertisementRunnable = null;
    }

    /**
     * The flag is reset in finally so an exception from onMediaRelease cannot leave the ad
     * callback muted.
     */
    private void releaseAdvertisement(MediaAdvertisement ad) {
        stopAdvertisement(ad);
        mAdvertisementReleasing = true;
        try {
            ad.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        // The current tracker is destroyed through the old analytics before the swap. The new
        // analytics creates its tracker on the next first open.
        destroyTracker();
        mMediaAnalytics = analytics;
    }

    /**
     * Without analytics the tracker stays null, so isTrackingEnabled stays false.
     */
    private void createTracker() {
        if (mMediaAnalytics != null) {
            mTrackerCreated = true;
            mMediaTracker = mMediaAnalytics.createTracker(this);
        }
    }

    private void destroyTracker() {
        // Checks mTrackerCreated so a tracker is handed back only to the analytics that made it,
        // and only once.
        if (mMediaAnalytics != null && mTrackerCreated) {
            mMediaAnalytics.destroyTracker(mMediaTracker);
        }
        mTrackerCreated = false;
        mMediaTracker = null;
    }

    /**
     * Tracking stops while a remote connection is enabled, even with a tracker present.
     */
    private boolean isTrackingEnabled() {
        return (mMediaTracker != null && !isMediaConnectionEnabled());
    }

    private static final int AD_WAITING_STATE_NONE = 0;
    private static final int AD_WAITING_STATE_OPEN = 1;
    private static final int AD_WAITING_STATE_PREPARE = 2;

    /**
     * Passing null detaches every listener at once.
     */
    private static void bindListener(NeuPlayer player, MediaEventsListener listener) {
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnCodecInformationListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnBufferingStatusListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    /**
     * Receives every event from the active player and turns it into state changes, callbacks to
     * the client and tracking calls.
     */
    private class MediaEventsListener implements NeuPlayer.OnPreparedListener, NeuPlayer.OnBitrateChangedListener,
            NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnID3DataStreamListener,
            NeuPlayer.OnCodecInformationListener, NeuPlayer.OnSeekCompletedListener,
            NeuPlayer.OnSeekRangeChangedListener, NeuPlayer.OnVideoSizeChangedListener,
            NeuPlayer.OnBufferingStatusListener, NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener {

        @Override
        public void onPrepared(NeuPlayer mp) {
            // Stays -1 when prepareAsync was not timed.
            long delay = -1;
            Long start = mStartPreparing;
            if (start != null) {
                delay = SystemClock.uptimeMillis() - start;
            }
            if (MediaLog.isLoggingEnabled()) {
                StringBuffer sb = getStringBuffer();
                sb.append("Media prepared in ");
                sb.append(delay);
                sb.append(" milliseconds.");
                MediaLog.i(TAG, sb);
            }
            // Read before it is set, so the first preparation of a request counts as forced for
            // the ad check.
            boolean firstPrepared = mFirstPrepared;
            mFirstPrepared = true;
            // The track lists are refreshed before an ad can take over, so they are ready when
            // innerOnPrepared reports them.
            resetCurrentBitrates(mp);
            resetCurrentAudioStreams(mp);
            if ((mAdvertisementMode & 2) != 0 && isAdvertisementAvailable(!firstPrepared)) {
                MediaAdvertisement ad = mAdvertisement;
                if (ad != null) {
                    long duration = -1;
                    // Live media reports -1 as its duration to the ad.
                    if (!mp.isLive()) {
                        duration = mp.getDuration();
                    }
                    ad.onMediaPrepared(mMediaRequest, duration);
                    if (mAdvertisementStarted) {
                        mPreparingDelay = delay;
                        mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;
                        return;
                    }
                }
            }
            innerOnPrepared(mp, delay);
        }

        private void resetCurrentBitrates(NeuPlayer player) {
            List<DataType.IdBitrate> bitrates = player.getBitrates();
            if (bitrates == null || bitrates.isEmpty()) {
                bitrates = null;
            } else {
                // The software decoder hides bitrates above its threshold. Example: threshold 1500
                // becomes 1500000, so 800000 and 1200000 are kept and 2500000 is dropped. A
                // threshold of -1 becomes -1000, which fails the check, so nothing is filtered.
                if (mCurrentDecoder == 3) {
                    int threshold = getMediaStrategy().softwareBandwidthThreshold * 1000;
                    if (threshold > -1) {
                        List<DataType.IdBitrate> newList = null;
                        for (DataType.IdBitrate bitrate : bitrates) {
                            if (bitrate != null && bitrate.bitrate <= threshold) {
                                if (newList == null) {
                                    newList = new ArrayList<>();
                                }
                                newList.add(bitrate);
                            }
                        }
                        // When every entry is above the threshold the list stays null, and the
                        // media is then reported as having no bitrates.
                        bitrates = newList;
                    }
                }
                if (bitrates == null || bitrates.isEmpty()) {
                    bitrates = null;
                } else {
                    Collections.sort(bitrates, BITRATE_COMPARATOR);
                    // Callers get a read-only view sorted ascending by bitrate.
                    bitrates = Collections.unmodifiableList(bitrates);
                }
            }
            mBitrates = bitrates;
        }

        private void resetCurrentAudioStreams(NeuPlayer player) {
            List<DataType.IdLanguage> audioStreams = player.getAudioStreams();
            if (audioStreams == null || audioStreams.isEmpty()) {
                audioStreams = null;
            } else {
                // Wrapped read-only in player order. An empty list is stored as null.
                audioStreams = Collections.unmodifiableList(audioStreams);
            }
            mAudioStreams = audioStreams;
        }

        @Override
        public void onBitrateChanged(NeuPlayer mp, int bitrate) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(bitrate);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateChanged(bitrate);
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer mp, boolean detected) {
            // Only the first detection counts. Before playback the report is deferred to
            // innerOnPrepared through mClosedCaptionLoaded.
            if (detected && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;
                if (isInPlaybackState()) {
                    innerOnClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean success) {
        }

        @Override
        public void onID3DataStream(NeuPlayer mp, long pos, long pts, byte[] data, int bytes) {
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(pos, pts, data, bytes);
            }
        }

        @Override
        public void onCodecInformationReady(NeuPlayer mp) {
            Map<String, String> info = mp.getInformations();
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(info);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackCodecInformationReady(info);
            }
        }

        /**
         * The flag is cleared before use so a second seek completion is treated as a normal seek.
         */
        @Override
        public void onSeekCompleted(NeuPlayer mp) {
            boolean waitingLiveSeekCompetition = mAdvertisementWaitingLiveSeekCompetition;
            mAdvertisementWaitingLiveSeekCompetition = false;
            // A seek finishing while the flag is set completes the preparation an ad had delayed,
            // instead of being reported as a seek.
            if (waitingLiveSeekCompetition) {
                Long delay = mPreparingDelay;
                innerOnPrepared(mp, (delay != null ? delay : -1));
            } else {
                if (mCallback != null) {
                    mCallback.onSeekCompleted();
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange range) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(range);
            }
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer mp, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                StringBuffer sb = getStringBuffer();
                sb.append("Video size changed: ");
                sb.append(width);
                sb.append(" * ");
                sb.append(height);
                MediaLog.d(TAG, sb);
            }
            // Sizes with a zero side are logged but not passed on.
            if (width != 0 && height != 0 && mCallback != null) {
                mCallback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onBufferingStatus(NeuPlayer mp, boolean buffering) {
            if (MediaLog.isLoggingEnabled()) {
                if (buffering) {
                    MediaLog.i(TAG, "Start buffering....");
                } else {
                    MediaLog.i(TAG, "Stop buffering....");
                }
            }
            if (mCallback != null) {
                mCallback.onBufferStateChanged(buffering);
            }
        }

        @Override
        public void onCompletion(NeuPlayer mp) {
            // Completion also sets the target to 5, so a later resumeMedia reopens the media, and
            // getSeekPositionAfterRestarted then returns null so playback starts from the
            // beginning.
            mCurrentState = mTargetState = 5;
            startUpdatePosition();
            if (isTrackingEnabled()) {
                mMediaTracker.trackCompletion();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        /**
         * Fills the shared error object and logs its text. Passing true keeps it readable through
         * getLastError.
         */
        @Override
        public void onError(NeuPlayer mp, int what, int extra, String message) {
            MediaError error = mMediaError;
            error.what = what;
            error.extra = extra;
            error.message = message;
            innerOnError(error.append(getStringBuffer()), true);
        }

        /**
         * Only logs the counters. Returning false leaves further handling to the player.
         */
        @Override
        public boolean onDownloadError(NeuPlayer mp, DataType.DownloadError error) {
            if (error != null && MediaLog.isLoggingEnabled()) {
                StringBuffer sb = getStringBuffer();
                sb.append("Download Error:");

                String tab = "    ";
                sb.append('\n');
                sb.append(tab);
                sb.append("m3u8 count: ");
                sb.append(error.m3u8Count);

                sb.append('\n');
                sb.append(tab);
                sb.append("ts count: ");
                sb.append(error.tsCount);

                sb.append('\n');
                sb.append(tab);
                sb.append("key count: ");
                sb.append(error.keyCount);

                sb.append('\n');
                sb.append(tab);
                sb.append("description: ");
                sb.append(error.description);

                MediaLog.e(TAG, sb);
            }
            return false;
        }
    }

    /**
     * Lets a NeuPlayer drive a remote device through MediaConnection.RemoteControl. Commands go
     * straight through to the remote, and remote events come back through the listeners the
     * NeuPlayer set on this wrapper.
     */
    private class WrappedAbstractPlayer implements AbstractPlayer {

        private final MediaConnection.RemoteControl mRemoteControl;
        private final MediaConnection.RemoteControl.Callback mRemotePlayerCallback = new MediaConnection.RemoteControl.Callback() {
            @Override
            public void onPrepared(MediaConnection.RemoteControl control) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onVideoSizeChanged(MediaConnection.RemoteControl control, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(WrappedAbstractPlayer.this, width, height);
                }
            }

            @Override
            public void onCompletion(MediaConnection.RemoteControl control) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onBufferingUpdate(MediaConnection.RemoteControl control, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(WrappedAbstractPlayer.this, percent);
                }
            }

            @Override
            public void onBufferStateChanged(MediaConnection.RemoteControl control, boolean buffering) {
                if (mOnBufferingStatusListener != null) {
                    mOnBufferingStatusListener.onBufferingStatus(WrappedAbstractPlayer.this, buffering);
                }
            }

            @Override
            public void onSeekCompleted(MediaConnection.RemoteControl control) {
                if (mOnSeekCompletedListener != null) {
                    mOnSeekCompletedListener.onSeekCompleted(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onError(MediaConnection.RemoteControl control, int what, int extra, String message) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(WrappedAbstractPlayer.this, what, extra, message);
                }
            }

            // The remote device changed play or pause by itself. Only the started-to-paused and
            // paused-to-started changes are mirrored, with canPerformMedia false so no command
            // goes back to the device. All other updates are passed to onConnectionStatusUpdated.
            @Override
            public void onStatusUpdated(MediaConnection.RemoteControl control) {
                NeuPlayer player = mMediaPlayer;
                boolean handled = false;
                if (player != null && !player.isStopped()) {
                    switch (mCurrentState) {
                        case 3:
                            if (control.isPaused()) {
                                mTargetState = 4;
                                // While disabled, the target is still updated so the change
                                // applies once playback is enabled again, but the update counts as
                                // unhandled.
                                if (mEnabled) {
                                    handled = true;
                                    innerPauseMedia(player, true, false);
                                }
                            }
                            break;
                        case 4:
                            if (control.isPlaying()) {
                                mTargetState = 3;
                                if (mEnabled) {
                                    handled = true;
                                    innerResumeMedia(player, true, false);
                                }
                            }
                            break;
                    }
                }
                if (!handled && mCallback != null) {
                    mCallback.onConnectionStatusUpdated();
                }
            }
        };
        /**
         * Set by NeuPlayer through the setters. A null listener makes the matching remote event a
         * no-op.
         */
        private AbstractPlayer.OnPreparedListener mOnPreparedListener;
        private AbstractPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
        private AbstractPlayer.OnCompletionListener mOnCompletionListener;
        private AbstractPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
        private AbstractPlayer.OnBufferingStatusListener mOnBufferingStatusListener;
        private AbstractPlayer.OnSeekCompletedListener mOnSeekCompletedListener;
        private AbstractPlayer.OnErrorListener mOnErrorListener;

        WrappedAbstractPlayer(MediaConnection.RemoteControl remoteControl) {
            mRemoteControl = remoteControl;
            // The callback is attached at construction, so events that arrive before prepareAsync
            // are forwarded too.
            remoteControl.setCallback(mRemotePlayerCallback);
        }

        @Override
        public void prepareAsync() {
            mRemoteControl.prepareAsync();
        }

        @Override
        public void start() {
            mRemoteControl.start();
        }

        @Override
        public void pause() {
            mRemoteControl.pause();
        }

        @Override
        public void stop() {
            mRemoteControl.stop();
        }

        @Override
        public void release() {
            mRemoteControl.release();
        }

        @Override
        public void seekTo(long positionInMilliseconds) {
            mRemoteControl.seekTo(positionInMilliseconds);
        }

        /**
         * Remote playback renders on the remote device, so the local surface is ignored.
         */
        @Override
        public void setDisplay(SurfaceHolder surfaceHolder) {
            // do nothing.
        }

        @Override
        public void setVolume(float volumeLeft, float volumeRight) {
            mRemoteControl.setVolume(volumeLeft, volumeRight);
        }

        @Override
        public int getVideoWidth() {
            return mRemoteControl.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mRemoteControl.getVideoHeight();
        }

        @Override
        public boolean isLive() {
            return mRemoteControl.isLive();
        }

        @Override
        public boolean isPlaying() {
            return mRemoteControl.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return mRemoteControl.isPaused();
        }

        @Override
        public boolean isStopped() {
            return mRemoteControl.isStopped();
        }

        @Override
        public boolean isBuffering() {
            return mRemoteControl.isBuffering();
        }

        @Override
        public boolean canSeek() {
            return mRemoteControl.canSeek();
        }

        @Override
        public boolean canPreSeek() {
            return mRemoteControl.canPreSeek();
        }

        @Override
        public int getExtendFlags() {
            // The remote's extra-feature bits serve as the extend flags read by
            // checkExtraFeatures.
            return mRemoteControl.getExtraFeatures();
        }

        @Override
        public long getDuration() {
            return mRemoteControl.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mRemoteControl.getCurrentPosition();
        }

        @Override
        public void setOnPreparedListener(AbstractPlayer.OnPreparedListener listener) {
            mOnPreparedListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(AbstractPlayer.OnVideoSizeChangedListener listener) {
            mOnVideoSizeChangedListener = listener;
        }

        @Override
        public void setOnCompletionListener(AbstractPlayer.OnCompletionListener listener) {
            mOnCompletionListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(AbstractPlayer.OnBufferingUpdateListener listener) {
            mOnBufferingUpdateListener = listener;
        }

        @Override
        public void setOnBufferingStatusListener(AbstractPlayer.OnBufferingStatusListener listener) {
            mOnBufferingStatusListener = listener;
        }

        @Override
        public void setOnSeekCompletedListener(AbstractPlayer.OnSeekCompletedListener listener) {
            mOnSeekCompletedListener = listener;
        }

        @Override
        public void setOnErrorListener(AbstractPlayer.OnErrorListener listener) {
            mOnErrorListener = listener;
        }
    }

    /**
     * Pairs a listener with its update interval. Equality and hash come from the listener alone,
     * so the set holds each listener at most once.
     */
    private static final class PositionUpdateWrapper {
        final long interval;
        final OnPositionUpdateListener listener;

        PositionUpdateWrapper(OnPositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        /**
         * Equal to another wrapper or to a bare listener whose listener equals this one. A null or
         * any other type is never equal.
         */
        @Override
        public boolean equals(Object o) {
            OnPositionUpdateListener ol = null;
            if (o instanceof PositionUpdateWrapper) {
                ol = ((PositionUpdateWrapper) o).listener;
            } else if (o instanceof OnPositionUpdateListener) {
                ol = (OnPositionUpdateListener) o;
            }
            return (ol != null && listener.equals(ol));
        }
    }

}
