/*
 * A RelativeLayout that plays IMA video ads in a TrackingVideoView it builds itself, and it serves
 * as the SDK's VideoAdPlayer. requestVideoAd creates the child views, an AdsLoader with PPID
 * settings and an AdsRequest. The loaded listener takes the AdsManager, attaches listeners and
 * calls init, and the LOADED event then starts playback. Errors and ALL_ADS_COMPLETED lead to
 * onRelease, which tears down the manager, the loader, playback and the child views. Progress is
 * reported to the overridable onDCEvent hook: STARTS when the request is built, PREPARED when ads
 * start, FAILS on error, and COMPLETED on release.
 */
package com.garlavo.collegesports.doubleclick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public class DoubleClickVideoView extends RelativeLayout implements VideoAdPlayer {

    public static final String TAG = "DoubleClick";

    /**
     * Created anew by every enabled request; the player methods and
     * play/savePosition/restorePosition only work after that has happened.
     */
    private TrackingVideoView mVideoView;

    /** Container with references to video player and ad UI ViewGroup. */
    private AdDisplayContainer mContainer;
    /**
     * Overlay for the SDK's ad UI, added above the video view and handed to the display container.
     */
    private FrameLayout mAdUiContainer;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    /**
     * Set when the loader delivers it and set back to null in onRelease, which uses that null to
     * skip a second teardown.
     */
    private AdsManager mAdsManager;

    //Saved position of the video player, used by restorePosition
    private int mSavedPosition;

    /**
     * Built on the first request and reused after that, so later requests keep the first PPID.
     */
    private ImaSdkSettings mSdkSettings;

    /**
     * Lifecycle points passed to onDCEvent; subclasses map them to their own callbacks.
     */
    public enum AdEvents {
        REQUEST_COMPLETED,
        PREPARED,
        STARTS,
        COMPLETED,
        FAILS
    }

    public DoubleClickVideoView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        initialize(context);
    }

    public DoubleClickVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DoubleClickVideoView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // Only the factory is obtained here; the views, loader and request are created per ad
        // request.
        mSdkFactory = ImaSdkFactory.getInstance();
    }

    /**
     * Set callback for listening when the video completes.
     */
    public void setCompletionCallback(TrackingVideoView.CompleteCallback completeCallback) {
        mVideoView.setCompleteCallback(completeCallback);
    }

    /**
     * Start video playback.
     */
    public void play() {
        mVideoView.start();
    }

    /**
     * Save playback position of the video.
     */
    public void savePosition() {
        mSavedPosition = mVideoView.getCurrentPosition();
    }

    /**
     * Restore playback position of the video.
     */
    public void restorePosition() {
        mVideoView.seekTo(mSavedPosition);
    }

    /**
     * Play ad.
     */
    @Override
    public void playAd() {
        mVideoView.start();
    }

    /**
     * Stop ad.
     */
    @Override
    public void stopAd() {
        mVideoView.stopPlayback();
    }

    /**
     * Loads the ad video from the given URL.
     * @param adUrl Ad video URL
     */
    @Override
    public void loadAd(String adUrl) {
        mVideoView.setVideoPath(adUrl);
    }

    /**
     * Pause ad.
     */
    @Override
    public void pauseAd() {
        mVideoView.pause();
    }

    /**
     * Resume ad.
     */
    @Override
    public void resumeAd() {
        mVideoView.start();
    }

    /**
     * Register callback.
     */
    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mVideoView.addCallback(videoAdPlayerCallback);
    }

    /**
     * Unregister callback.
     */
    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mVideoView.removeCallback(videoAdPlayerCallback);
    }

    /**
     * Get video player position and duration.
     * @return container for player position and duration
     */
    @Override
    public VideoProgressUpdate getProgress() {
        // A duration of zero or less means the video is not prepared, so the SDK is told time is
        // not ready. For example, a 30000 duration with position 12000 is reported as 12000 of
        // 30000.
        int duration = mVideoView.getDuration();
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        VideoProgressUpdate p = new VideoProgressUpdate(
                mVideoView.getCurrentPosition(),
                duration);

        log("VPU: " + p);
        return p;
    }

    /**
     * Listener for events from IMA SDK.
     */
    private final AdsLoader.AdsLoadedListener mAdsLoadedListener = new AdsLoader.AdsLoadedListener() {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            log("Ads loaded!");
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            mAdsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            mAdsManager.addAdErrorListener(mAdErrorListener);
            // Listeners are attached before init so that the LOADED event which follows init is
            // not missed.
            mAdsManager.addAdEventListener(mAdEventListener);

            log("Calling init.");
            mAdsManager.init();
        }
    };

    private final AdErrorEvent.AdErrorListener mAdErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            // FAILS is reported first, and then onRelease reports COMPLETED, so a subclass sees
            // both events for one error.
            onDCEvent(AdEvents.FAILS);
            onRelease();
        }
    };

    private final AdEvent.AdEventListener mAdEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            log("Event:" + adEvent.getType());
            switch (adEvent.getType()) {
                case LOADED:
                    // Ads are ready to be played, so begin ad playback.
                    log("Calling start.");
                    // Playback begins only once the manager says the ads are loaded.
                    mAdsManager.start();
                    break;
                case STARTED:
                    // The SDK is going to start playing ads.
                    onDCEvent(AdEvents.PREPARED);
                    break;
                case COMPLETED:
                    // An ad has finished playing.
                    log("completed");
                    break;
                case ALL_ADS_COMPLETED:
                    // Teardown runs only after every ad in the response is done, not after each
                    // single ad.
                    onRelease();
                    break;
                case PAUSED:
                    // The SDK paused ad playback.
                    log("pause");
                    break;
                case RESUMED:
                    // The SDK resumed ad playback.
                    log("resume");
                    break;
            }
        }
    };

    /**
     * Does nothing by default; subclasses override it to react to AdEvents.
     */
    protected void onDCEvent(AdEvents adEvent) {
    }

    //convenience methods
    public void requestVideoAd(String videoAdTag, String PPID, boolean enabled) {
        // When disabled, nothing is created or requested and no event is raised.
        if (enabled) {
            // The views must exist before buildAdsRequest, which needs the UI container, and the
            // loader must exist before requestAds.
            initAdvertisement();
            createAdsLoader(PPID);
            AdsRequest adsRequest = buildAdsRequest(videoAdTag);
            mAdsLoader.requestAds(adsRequest);
        }
    }

    public AdsRequest buildAdsRequest(String videoAdTag) {
        // STARTS is raised while the request is being built, before it is sent.
        onDCEvent(AdEvents.STARTS);
        mContainer = mSdkFactory.createAdDisplayContainer();
        // This view is the player the SDK drives through playAd, loadAd and the other
        // VideoAdPlayer methods.
        mContainer.setPlayer(this);
        mContainer.setAdContainer(getUiContainer());

        log("Requesting ads");
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(videoAdTag);
        request.setAdDisplayContainer(mContainer);

        return request;
    }

    /**
     * Convenience method for cleaning up DC ad resources.
     * May be overridden by classes extending DoubleClickVideoView
     */
    protected void onRelease() {
        // Listeners are removed before destroy, and the field is set to null so a second release
        // skips this block.
        if (mAdsManager != null) {
            mAdsManager.removeAdErrorListener(mAdErrorListener);
            mAdsManager.removeAdEventListener(mAdEventListener);
            mAdsManager.destroy();
            mAdsManager = null;
        }

        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(mAdErrorListener);
            mAdsLoader.removeAdsLoadedListener(mAdsLoadedListener);
            mAdsLoader = null;
        }

        // Playback is stopped only if the video is still playing.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

        // Removes the video view and the UI overlay; the next enabled request builds them again.
        removeAllViews();

        // Raised on every call, including after an error or a release from outside.
        onDCEvent(AdEvents.COMPLETED);
    }

    private void initAdvertisement() {
        // The video fills the parent and is centered.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        videoParams.addRule(CENTER_HORIZONTAL);
        mVideoView = new TrackingVideoView(getContext());
        setCompletionCallback(mCompleteCallback);
        addView(mVideoView, videoParams);

        mAdUiContainer = new FrameLayout(getContext());
        // The second argument is taken as the child index; MATCH_PARENT is -1, so the frame is
        // added last and drawn above the video.
        addView(mAdUiContainer, LayoutParams.MATCH_PARENT);
    }

    private void createAdsLoader(String PPID) {
        // A new loader is created for each request, and onRelease detaches its listeners.
        mAdsLoader = mSdkFactory.createAdsLoader(getContext(), getImaSdkSettings(PPID));
        mAdsLoader.addAdErrorListener(mAdErrorListener);
        mAdsLoader.addAdsLoadedListener(mAdsLoadedListener);
    }

    private TrackingVideoView.CompleteCallback mCompleteCallback = new TrackingVideoView.CompleteCallback() {
        @Override
        public void onComplete() {
            log("video completed");
        }
    };

    private ImaSdkSettings getImaSdkSettings(String PPID) {
        // Only the first call builds settings; an empty or null PPID there throws
        // IllegalArgumentException.
        if (mSdkSettings == null) {
            mSdkSettings = mSdkFactory.createImaSdkSettings();
            if (TextUtils.isEmpty(PPID)) {
                throw new IllegalArgumentException("PPID should be initialized");
            }
            mSdkSettings.setPpid(PPID);
        }
        return mSdkSettings;
    }

    private ViewGroup getUiContainer() {
        return mAdUiContainer;
    }

    private static void log(String message) {
        // Null messages are skipped.
        if (message != null) {
            Log.d(TAG, message);
        }
    }
}
