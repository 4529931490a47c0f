/*
 * Hosts video playback in a FrameLayout by passing nearly every MediaControl call straight to one
 * MediaPlayerManager built in initialize, and by reacting to that manager's events in
 * mMediaCallback. Those events rebuild the surface child whenever the decoder changes, feed video
 * size and ad state into one VideoMeasure shared by the surface and caption children, and move
 * advertisement views between hidden, shrunk and full-size states. Attachment, visibility and
 * screen on/off decide whether media stays enabled and whether a rotation observer runs. Rotation
 * in turn drives full screen when landscape full screen is switched on.
 */
package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.ScreenRotationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Children stack from the bottom as the surface view at index 0, then the caption drawer, then ad
 * views and controllers appended on top. addView routes controller and ad children to their
 * setters so they are tracked in fields.
 */
public class VideoView extends FrameLayout implements MediaControl {

    public static final String TAG = "VideoView";

    /**
     * States passed to refreshAdvertisement. STARTED shrinks an ad view to a visible, transparent
     * 1x1 pixel, PREPARED shows it full size on black, and STOPPED hides it.
     */
    private static final int AD_STATE_STARTED = 0;

    private static final int AD_STATE_PREPARED = 1;

    private static final int AD_STATE_STOPPED = 2;

    /**
     * Orientation that onScreenRotationChanged must see before rotation events may toggle full
     * screen again. NONE lets each rotation event set full screen directly.
     */
    private static final int WAITING_SCREEN_ROTATION_NONE = 0;

    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;

    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow, and one of the three conditions
     * updateRotationObserver needs before it runs the observer.
     */
    private boolean mAttached;

    /**
     * Registered on attach and unregistered on detach. Each screen change recomputes whether media
     * is enabled.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean screenOn) {
            mScreenOn = screenOn;
            innerSetMediaEnabled();
        }
    };

    /**
     * Stops the same receiver from being registered twice across repeated attach calls.
     */
    private boolean mScreenStateReceiverRegistered;

    /**
     * Last known screen state, taken on attach and updated by the receiver. Only
     * innerSetMediaEnabled reads it.
     */
    private boolean mScreenOn;

    /**
     * Kept so that surface views created later by createSurfaceView receive the same setting.
     */
    private boolean mSupportScrolling;

    /**
     * The caller's request from setMediaEnabled. The value sent to the manager is further limited
     * by screen and connection state, see innerSetMediaEnabled.
     */
    private boolean mRequestedMediaEnabled = true;

    /**
     * When true, the rotation observer may run, and rotation events turn full screen on in
     * landscape and off in portrait.
     */
    private boolean mFullScreenOnLandscape;

    /**
     * The caller's listener is kept here because the manager's own listener slot holds
     * MediaEventsListener. It is told only after the view has applied the change.
     */
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Insertion-ordered with no duplicates, so each registered callback is notified once, in the
     * order it was added.
     */
    private final Set<FullScreenSystemUiCallbacks> mFullScreenSystemUiCallbacks = new LinkedHashSet<>();

    /**
     * Fans each system UI event from the manager out to every registered callback.
     */
    private final FullScreenManager mFullScreenManager = new FullScreenManager(this) {
        @Override
        protected void onFullScreenSystemUiEnabled() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiEnabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiDisabled() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiDisabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiShown() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiShown();
            }
        }

        @Override
        protected void onFullScreenSystemUiHidden() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiHidden();
            }
        }
    };

    private VideoController mVideoController;

    private AdvertisementController mAdvertisementController;

    private MediaPlayerManager mMediaPlayerManager;

    /**
     * Created lazily by updateRotationObserver and reused after that; later calls only enable or
     * disable it.
     */
    private RotationObserver mScreenRotationObserver;

    // -1 while the screen rotation is unknown
    private int mScreenRotation = -1;

    /**
     * Set by onFullScreenChanged and cleared in onScreenRotationChanged once the device reaches
     * the awaited orientation.
     */
    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;

    /**
     * Null when the current decoder needs no surface. It is replaced on every decoder change.
     */
    private VideoSurfaceView mVideoSurfaceView;

    /**
     * Created once in initialize and kept for the life of the view. It is shown when captions are
     * detected and hidden on release.
     */
    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;

    /**
     * Shared by the surface view and the caption drawer so both measure against the same video
     * size and ad state.
     */
    private VideoMeasure mVideoMeasure;

    /**
     * Reused log buffer, see getStringBuffer.
     */
    private StringBuffer mStringBuffer;

    public VideoView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Order matters here: VideoMeasure must exist before createClosedCaption hands it to the
     * drawer, and the manager must be stored before its caption render is set. The screen state
     * singleton is created here because onAttachedToWindow reads it.
     */
    private void initialize(final Context context) {
        ScreenStateManager.createInstance(context);
        mVideoMeasure = new VideoMeasure();
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.newVideoInstance(context);
        bindListener(mediaPlayerManager, new MediaEventsListener());
        mediaPlayerManager.setCallback(mMediaCallback);
        mMediaPlayerManager = mediaPlayerManager;
        // A black backdrop fills the bars left when fitted video is smaller than the view. An
        // opaque background that is already set is kept.
        if (getBackground() == null || !isOpaque()) {
            setBackgroundColor(Color.BLACK);
        }
        // The drawer is added at index 0. A surface view later inserted at index 0 pushes it up,
        // so captions draw over the video.
        mVideoClosedCaptionDrawer = createClosedCaption(context, 0);
        mMediaPlayerManager.setClosedCaptionRender(mVideoClosedCaptionDrawer.getRender());
    }

    /**
     * The public addView overloads and layout inflation all arrive here. Controllers and ads
     * declared as children are therefore routed to their setters, and a second child of the same
     * kind throws IllegalStateException. Internal code calls super.addView to skip this routing.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) throws IllegalStateException {
        if (child instanceof VideoController) {
            if (mVideoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }
            setVideoController((VideoController) child);
        } else if (child instanceof MediaAdvertisement) {
            MediaAdvertisement advertisement = getAdvertisement();
            if (advertisement != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }
            setAdvertisement((MediaAdvertisement) child);
        } else if (child instanceof AdvertisementController) {
            if (mAdvertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }
            setAdvertisementController((AdvertisementController) child);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Returns true for every event so touches are consumed here and never reach views behind the
     * player. The super call still runs the normal click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Reads the current screen state before registering the receiver, so media enablement is
     * correct at once. It then starts the rotation observer if the other conditions hold.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Asks the parent to recompute the window's transparent region for this view and its
            // children.
            parent.requestTransparentRegion(this);
        }
        final ScreenStateManager manager;
        manager = ScreenStateManager.getInstance();
        mScreenOn = manager.isScreenOn(true);
        innerSetMediaEnabled();
        if (!mScreenStateReceiverRegistered) {
            manager.registerScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }
        updateRotationObserver();
    }

    /**
     * mAttached is cleared first so that updateRotationObserver disables the observer.
     */
    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        super.onDetachedFromWindow();
        if (mScreenStateReceiverRegistered) {
            final ScreenStateManager manager;
            manager = ScreenStateManager.getInstance();
            manager.unregisterScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }
        updateRotationObserver();
    }

    /**
     * isShown can change with any ancestor's visibility, so the observer is checked again.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRotationObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mFullScreenManager.onWindowFocusChanged(hasWindowFocus);
    }


    /**
     * Each handler first updates this view's children, then calls super so the callback installed
     * through setCallback is still informed.
     */
    private final MediaControl.WrappedCallback mMediaCallback = new MediaControl.WrappedCallback() {

        @Override
        public void onDecoderChanged(int decoder) {
            Context context = getContext();
            int surfaceType = SURFACE_TYPE_NONE;
            int surfaceFormat = SURFACE_FORMAT_NONE;
            // Decoders 1 and 4 get a push-buffers surface, and 2 and 3 get a normal surface in
            // RGBA_8888. Any other value keeps SURFACE_TYPE_NONE, and no surface view is built.
            switch (decoder) {
                case 1:
                case 4:
                    surfaceType = SURFACE_TYPE_PUSH_BUFFERS;
                    break;
                case 2:
                case 3:
                    surfaceType = SURFACE_TYPE_SURFACE_VIEW;
                    surfaceFormat = generateSurfaceFormat(context);
                    break;
            }
            VideoSurfaceView surfaceView;
            surfaceView = mVideoSurfaceView;
            // The old surface is removed even when the new decoder uses the same type. Its
            // callback is detached so later events from that holder no longer bind or unbind the
            // player.
            if (surfaceView != null) {
                removeView(surfaceView);
                final SurfaceHolder holder;
                holder = surfaceView.getHolder();
                holder.removeCallback(mSurfaceCallback);
                mVideoSurfaceView = null;
            }
            // The new surface joins at index 0, below captions and controllers. The player binds
            // to it only when surfaceCreated fires.
            if (surfaceType != SURFACE_TYPE_NONE) {
                surfaceView = createSurfaceView(context, surfaceType, surfaceFormat);
                mVideoSurfaceView = surfaceView;
            }
            super.onDecoderChanged(decoder);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Only on SDK 10 and lower, with decoder 2 or 3, is the holder pinned to the video's
            // pixel size. Everywhere else the surface size follows layout.
            boolean needFixedSize = false;
            if (Build.VERSION.SDK_INT <= 10) {
                int decoder = mMediaPlayerManager.getCurrentDecoder();
                needFixedSize = decoder == 2 || decoder == 3;
            }
            setVideoSize(width, height, needFixedSize);
            super.onVideoSizeChanged(width, height);
        }

        // A connection change can alter isMediaConnectionEnabled, which innerSetMediaEnabled
        // reads.
        @Override
        public void onConnectionChanged(MediaConnection newConnection, boolean reset) {
            innerSetMediaEnabled();
            super.onConnectionChanged(newConnection, reset);
        }

        // Shrinks the video and caption views and shows the ad view as a transparent 1x1 pixel.
        // The ad controller stays hidden until onAdvertisementPrepared.
        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            setAdvertisementStarted(true);
            refreshAdvertisement(advertisement, AD_STATE_STARTED);
            AdvertisementController controller;
            controller = mAdvertisementController;
            if (controller != null) {
                controller.setVisibility(GONE);
            }
            super.onAdvertisementStart(advertisement);
        }

        // The ad view goes full size on black. The controller is bound to the ad before it is made
        // visible.
        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            refreshAdvertisement(advertisement, AD_STATE_PREPARED);
            AdvertisementController controller;
            controller = mAdvertisementController;
            if (controller != null) {
                controller.onBindAdvertisement(advertisement);
                controller.setVisibility(VISIBLE);
            }
            super.onAdvertisementPrepared(advertisement);
        }


        // Restores the video and caption views to full size and hides the ad view. The controller
        // is unbound and then hidden.
        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            setAdvertisementStarted(false);
            refreshAdvertisement(advertisement, AD_STATE_STOPPED);
            AdvertisementController controller;
            controller = mAdvertisementController;
            if (controller != null) {
                controller.onUnbindAdvertisement();
                controller.setVisibility(GONE);
            }
            super.onAdvertisementStop(advertisement);
        }

        // A zero size makes VideoMeasure skip aspect fitting, so the surface takes whatever size
        // the layout offers.
        @Override
        public void onReset(boolean openingMedia) {
            setVideoSize(0, 0, false);
            super.onReset(openingMedia);
        }

        @Override
        public void onRelease(boolean openingMedia) {
            mVideoClosedCaptionDrawer.setVisibility(GONE);
            super.onRelease(openingMedia);
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            mVideoClosedCaptionDrawer.setVisibility(VISIBLE);
            super.onClosedCaptionDetected(channel);
        }

        // Does nothing when the size is unchanged, which avoids a relayout on repeated reports.
        // For example, 1280x720 reported twice relays out only once.
        private void setVideoSize(int width, int height, boolean needFixedSize) {
            if (mVideoMeasure.setVideoSize(width, height)) {
                if (needFixedSize) {
                    VideoSurfaceView surfaceView;
                    surfaceView = mVideoSurfaceView;
                    if (surfaceView != null) {
                        SurfaceHolder holder;
                        holder = surfaceView.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }
                refreshLayout(false, true);
            }
        }

        // Calls refreshLayout with foreground = !started. Starting an ad shrinks video and
        // captions to 1x1 at bottom-right, and stopping it restores them to full size.
        private void setAdvertisementStarted(boolean started) {
            if (mVideoMeasure.setAdvertisementStarted(started)) {
                refreshLayout(true, !started);
            }
        }

        // With refreshVideoView false, layout is only rerun so that VideoMeasure's new size is
        // picked up. With true, layout params are also rewritten, and because they are edited in
        // place, requestLayout is what applies them.
        private void refreshLayout(boolean refreshVideoView, boolean foreground) {
            VideoSurfaceView surfaceView;
            surfaceView = mVideoSurfaceView;
            if (surfaceView != null) {
                if (refreshVideoView) {
                    hackLayoutParams(surfaceView, foreground);
                }
                surfaceView.requestLayout();
                surfaceView.invalidate();
            }
            VideoClosedCaptionDrawer drawer;
            drawer = mVideoClosedCaptionDrawer;
            if (drawer != null) {
                if (refreshVideoView) {
                    hackLayoutParams(drawer, foreground);
                }
                drawer.requestLayout();
                drawer.invalidate();
            }
        }

    };

    /*
        Binds the video surface to the player while it exists
    */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface created.");
            }
            mMediaPlayerManager.bindSurface(holder);
        }

        // Only logs. The player is not rebound when size or format changes.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                StringBuffer stringBuffer;
                stringBuffer = getStringBuffer();
                stringBuffer.append("Surface fixed size changed: ");
                stringBuffer.append(width);
                stringBuffer.append(" * ");
                stringBuffer.append(height);
                stringBuffer.append(".");
                MediaLog.d(TAG, stringBuffer);
            }
        }

        // Unbinding inside this callback lets the player let go of the surface while it is still
        // valid.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface destroyed.");
            }
            mMediaPlayerManager.unbindSurface();
        }
    };

    /**
     * Registered as the manager's full screen listener in initialize. It applies the change to
     * this view first, then tells the caller's listener.
     */
    private class MediaEventsListener implements MediaControl.OnFullScreenChangedListener {

        @Override
        public void onFullScreenChanged(boolean show) {
            VideoView.this.onFullScreenChanged(show);

            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(show);
            }
        }

    }

    private static void bindListener(MediaControl mediaControl, MediaEventsListener eventsListener) {
        mediaControl.setOnFullScreenChangedListener(eventsListener);
    }

    /**
     * Installs the callback that mMediaCallback forwards to after its own handling.
     */
    void setCallback(Callback callback) {
        mMediaCallback.setCallback(callback);
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    /**
     * Stored for surfaces created later, and applied to the current surface if there is one.
     */
    public void setSupportScrolling(boolean supportScrolling) {
        mSupportScrolling = supportScrolling;
        if (mVideoSurfaceView != null) {
            mVideoSurfaceView.setSupportScrolling(supportScrolling);
        }
    }

    /**
     * The same reference returns early, and null removes the current controller. The field is
     * updated before onUnbindVideoView and onBindVideoView run, so those hooks see the new
     * controller through getVideoController.
     */
    public void setVideoController(final VideoController videoController) {
        VideoController lastController = mVideoController;
        if (lastController == videoController) {
            return;
        }
        mVideoController = videoController;
        if (lastController != null) {
            lastController.onUnbindVideoView();
            detachVideoController(lastController);
        }
        if (videoController != null) {
            videoController.onBindVideoView(this);
            attachVideoController(videoController);
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    /**
     * Changes visibility only, and does nothing when no controller is set.
     */
    protected void showVideoController() {
        VideoController controller;
        controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(VISIBLE);
        }
    }

    protected void hideVideoController() {
        VideoController controller;
        controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(GONE);
        }
    }

    /**
     * Overridable hooks. The default attach replaces the controller's own layout params with
     * full-size centred ones and appends it on top of all children.
     */
    protected void detachVideoController(VideoController formerController) {
        removeView(formerController);
    }

    protected void attachVideoController(VideoController currController) {
        final LayoutParams lp = generateLayoutParams();
        currController.setLayoutParams(lp);
        super.addView(currController, -1, lp);
    }

    /**
     * Starts or stops the rotation observer at once to match the new setting.
     */
    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        mFullScreenOnLandscape = fullScreenOnLandscape;
        updateRotationObserver();
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenManager.setFullScreenOrientation(orientation);
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        mFullScreenManager.setFullScreenSystemUiSupported(supported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isFullScreenSystemUiEnabled();
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        mFullScreenManager.setFullScreenSystemUiShown(shown);
    }

    /**
     * Null is ignored, and adding the same callback twice keeps a single entry.
     */
    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.add(callbacks);
        }
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.remove(callbacks);
        }
    }

    /**
     * Unlike the video controller, existing FrameLayout params are kept here; other params are
     * replaced with full-size centred ones. The controller starts GONE and becomes visible only in
     * onAdvertisementPrepared.
     */
    public void setAdvertisementController(AdvertisementController controller) {
        AdvertisementController lastController = mAdvertisementController;
        if (lastController == controller) {
            return;
        }
        mAdvertisementController = controller;
        if (lastController != null) {
            lastController.onUnbindPlayer();
            removeView(lastController);
        }
        if (controller != null) {
            controller.setVisibility(GONE);
            controller.onBindPlayer(this);
            ViewGroup.LayoutParams params;
            params = controller.getLayoutParams();
            if (!(params instanceof FrameLayout.LayoutParams)) {
                params = generateLayoutParams();
                controller.setLayoutParams(params);
            }
            super.addView(controller, -1, params);
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public void setMediaStrategy(MediaStrategy mediaStrategy) {
        mMediaPlayerManager.setMediaStrategy(mediaStrategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isMediaEnabled();
    }

    /**
     * Stores the request and recomputes the effective state, which screen and connection state may
     * still turn off.
     */
    @Override
    public void setMediaEnabled(boolean mediaEnabled) {
        mRequestedMediaEnabled = mediaEnabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        mMediaPlayerManager.setRequestHeaders(requestHeaders);
    }

    @Override
    public void setKeyRedirect(String secureKeyId, String redirectUri) {
        mMediaPlayerManager.setKeyRedirect(secureKeyId, redirectUri);
    }

    @Override
    public void setKeyRedirect(String secureKeyId, byte[] offlineLicenseKeySetId) {
        mMediaPlayerManager.setKeyRedirect(secureKeyId, offlineLicenseKeySetId);
    }

    /**
     * Convenience overloads that wrap the source in a MediaRequest and pass it on.
     */
    public void openMedia(String dataSource) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(dataSource));
    }

    public void openMedia(String dataSource, int dataSourceType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(dataSource, dataSourceType));
    }

    @Override
    public void openMedia(MediaRequest mediaRequest) throws NullPointerException {
        mMediaPlayerManager.openMedia(mediaRequest);
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void seekTo(long positionInMilliseconds) {
        mMediaPlayerManager.seekTo(positionInMilliseconds);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mMediaPlayerManager.getMultiCDNBytesString();
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mMediaPlayerManager.getMultiCDNBytes();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Deprecated
    @Override
    public void setRestartConditions(int restartConditions) {
        mMediaPlayerManager.setRestartConditions(restartConditions);
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public void setDefaultBandwidth(int defaultBandwidth) {
        mMediaPlayerManager.setDefaultBandwidth(defaultBandwidth);
    }

    @Override
    public void setBandwidthRange(int downlimit, int uplimit) {
        mMediaPlayerManager.setBandwidthRange(downlimit, uplimit);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    /**
     * Passes null as the channel language.
     */
    @Override
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String channelLanguage) {
        mMediaPlayerManager.setDefaultLanguage(language, channelLanguage);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        mMediaPlayerManager.switchAudioStream(stream);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mMediaPlayerManager.getDebugInformation();
    }

    @Override
    public void switchDebugMode(boolean enabled) {
        mMediaPlayerManager.switchDebugMode(enabled);
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public void setDefaultClosedCaption(int defaultChannel) {
        mMediaPlayerManager.setDefaultClosedCaption(defaultChannel);
    }

    @Override
    public void switchClosedCaption(int channel) {
        mMediaPlayerManager.switchClosedCaption(channel);
    }

    /**
     * Full screen state lives in the manager. The view reacts to changes in onFullScreenChanged.
     */
    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        mMediaPlayerManager.setFullScreen(fullScreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayerManager.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    /**
     * With landscape full screen on, a change that rotation did not cause sets an awaited
     * orientation, so the next rotation events don't flip it back. For example, the user enters
     * full screen in portrait (rotation 1), waiting becomes LANDSCAPE, and portrait events are
     * ignored until the device turns.
     */
    protected void onFullScreenChanged(boolean show) {
        if (mFullScreenOnLandscape) {
            // rotation -1 is unknown, 1 is portrait
            if (show) {
                // Entering full screen while already in landscape awaits nothing, because the
                // device is already where it needs to be.
                switch (mScreenRotation) {
                    case -1:
                    case 1:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;
                        break;
                }
            } else {
                // Leaving full screen from any rotation but portrait, unknown included, waits for
                // portrait. Leaving it in portrait awaits nothing.
                switch (mScreenRotation) {
                    case 1:
                        break;
                    default:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                        break;
                }
            }
        }
        // Applied whether or not landscape full screen is on.
        mFullScreenManager.setFullScreen(show);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayerManager.setOnPreparedListener(listener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayerManager.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayerManager.setOnErrorListener(listener);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mMediaPlayerManager.setOnRequestRestartListener(listener);
    }

    /**
     * Stored locally rather than passed to the manager, see MediaEventsListener.
     */
    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long positionUpdateInterval) throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener, positionUpdateInterval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mMediaPlayerManager.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        mMediaPlayerManager.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getMediaConnection();
    }

    @Override
    public boolean checkExtraFeatures(int included) {
        return mMediaPlayerManager.checkExtraFeatures(included);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    /**
     * The same reference returns early. The manager gets the new ad before the old view is
     * removed, and the new view is given full-size params and hidden through STOPPED before it is
     * added on top.
     */
    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        MediaAdvertisement formerAd;
        formerAd = getAdvertisement();
        if (formerAd == advertisement) {
            return;
        }
        mMediaPlayerManager.setAdvertisement(advertisement);
        if (formerAd instanceof View) {
            removeView((View) formerAd);
        }
        if (advertisement instanceof View) {
            View view = (View) advertisement;
            LayoutParams lp = generateLayoutParams();
            view.setLayoutParams(lp);
            refreshAdvertisement(advertisement, AD_STATE_STOPPED);
            super.addView(view, -1, lp);
        }
    }

    @Override
    public boolean openAdvertisement(Runnable callback) {
        return mMediaPlayerManager.openAdvertisement(callback);
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        mMediaPlayerManager.setMediaAnalytics(mediaAnalytics);
    }

    /**
     * Media runs only if it was requested and either the screen is on or the media connection is
     * enabled. For example, requested, screen off and connection disabled gives false; enabling
     * the connection gives true with the screen still off.
     */
    private void innerSetMediaEnabled() {
        boolean enabled = mRequestedMediaEnabled && (mScreenOn || isMediaConnectionEnabled());
        mMediaPlayerManager.setMediaEnabled(enabled);
    }

    /**
     * The surface type is set only when SurfaceCompat says the platform needs it, and
     * SURFACE_FORMAT_NONE keeps the holder's default format. The callback is added before the view
     * joins the layout, so surfaceCreated is not missed.
     */
    private VideoSurfaceView createSurfaceView(Context context, int surfaceType, int surfaceFormat) {
        VideoSurfaceView surfaceView;
        surfaceView = new VideoSurfaceView(context);
        LayoutParams lp = generateLayoutParams();
        surfaceView.setLayoutParams(lp);
        surfaceView.setVideoMeasure(mVideoMeasure);
        surfaceView.setSupportScrolling(mSupportScrolling);
        SurfaceHolder holder;
        holder = surfaceView.getHolder();
        if (SurfaceCompat.isNeedSurfaceType()) {
            SurfaceCompat.setSurfaceType(holder, surfaceType);
        }
        if (surfaceFormat != SURFACE_FORMAT_NONE) {
            holder.setFormat(surfaceFormat);
        }
        holder.addCallback(mSurfaceCallback);
        super.addView(surfaceView, 0, lp);
        return surfaceView;
    }

    private VideoClosedCaptionDrawer createClosedCaption(Context context, int index) {
        VideoClosedCaptionDrawer drawer = new VideoClosedCaptionDrawer(context);
        drawer.setVideoMeasure(mVideoMeasure);
        LayoutParams params = generateLayoutParams();
        drawer.setLayoutParams(params);
        super.addView(drawer, index, params);
        return drawer;
    }

    /**
     * An ad that is not a View has nothing to lay out and is skipped.
     */
    private void refreshAdvertisement(MediaAdvertisement advertisement, int state) {
        if (!(advertisement instanceof View)) {
            return;
        }
        View view = (View) advertisement;
        switch (state) {
            case AD_STATE_STARTED:
                hackLayoutParams(view, false);
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setVisibility(VISIBLE);
                view.requestLayout();
                break;
            case AD_STATE_PREPARED:
                view.setBackgroundColor(Color.BLACK);
                hackLayoutParams(view, true);
                view.requestLayout();
                break;
            case AD_STATE_STOPPED:
                view.setVisibility(GONE);
                break;
        }
    }

    /**
     * SURFACE_TYPE_NONE and SURFACE_FORMAT_NONE are markers meaning no surface view and no
     * explicit format.
     */
    private static final int SURFACE_TYPE_NONE = -1;
    private static final int SURFACE_TYPE_SURFACE_VIEW = SurfaceHolder.SURFACE_TYPE_NORMAL;
    private static final int SURFACE_TYPE_PUSH_BUFFERS = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
    private static final int SURFACE_FORMAT_NONE = -3;

    /**
     * The context is unused, and the format is always RGBA_8888.
     */
    private static int generateSurfaceFormat(Context context) {
        return PixelFormat.RGBA_8888;
    }

    /**
     * Returns the same buffer each time, emptied first, so each call overwrites the result of the
     * one before.
     */
    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    /**
     * Foreground stretches the view to fill the parent, centred. Background shrinks it to 1x1 at
     * bottom-right, which keeps it laid out but nearly invisible. Null views and views without
     * FrameLayout params are left alone, and the caller must request layout afterwards.
     */
    @SuppressLint("RtlHardcoded")
    private static void hackLayoutParams(View view, boolean foreground) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof LayoutParams)) {
            return;
        }
        int size;
        int gravity;
        if (foreground) {
            size = LayoutParams.MATCH_PARENT;
            gravity = Gravity.CENTER;
        } else {
            size = 1;
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        params.width = size;
        params.height = size;
        ((LayoutParams) params).gravity = gravity;
    }

    /**
     * Full-size centred params used for every child added internally.
     */
    private static LayoutParams generateLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    /**
     * Clears the known rotation so the next observer event is treated fresh. The observer then
     * runs only when landscape full screen is on, the view is attached and it is shown; otherwise
     * an existing observer is disabled but kept for reuse.
     */
    private void updateRotationObserver() {
        mScreenRotation = -1;
        RotationObserver observer;
        observer = mScreenRotationObserver;
        if (mFullScreenOnLandscape && mAttached && isShown()) {
            if (observer == null) {
                observer = new RotationObserver(this);
                mScreenRotationObserver = observer;
            }
            observer.enable();
        } else {
            if (observer != null) {
                observer.disable();
            }
        }
    }

    /**
     * While an orientation is awaited, events only check whether it has been reached; after that,
     * each event sets full screen to match landscape. For example, while waiting for LANDSCAPE,
     * event 1 keeps waiting, a later non-1 event clears the wait, and a following event 1 calls
     * setFullScreen(false).
     */
    void onScreenRotationChanged(int rotation) {
        mScreenRotation = rotation;
        // rotation 1 is portrait, any other value counts as landscape
        boolean landscape;
        landscape = rotation != 1;
        int waitingScreenRotation = mWaitingScreenRotation;
        if (waitingScreenRotation != WAITING_SCREEN_ROTATION_NONE) {
            boolean reached;
            if (landscape) {
                if (waitingScreenRotation == WAITING_SCREEN_ROTATION_LANDSCAPE) {
                    reached = true;
                } else {
                    reached = false;
                }
            } else {
                if (waitingScreenRotation == WAITING_SCREEN_ROTATION_PORTRAIT) {
                    reached = true;
                } else {
                    reached = false;
                }
            }
            // A mismatched event leaves the wait in place and does not change full screen.
            if (reached) {
                mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }
        } else {
            setFullScreen(landscape);
        }
    }


    /**
     * Holds the view weakly so the running observer does not keep a detached view alive. Events
     * that arrive after the view is collected are dropped.
     */
    private static class RotationObserver extends ScreenRotationManager.ScreenRotationObserver {

        private final WeakReference<VideoView> mReference;

        RotationObserver(VideoView videoView) {
            super(videoView.getContext());
            mReference = new WeakReference<>(videoView);
        }

        @Override
        public void onScreenRotationChanged(int rotation) {
            VideoView videoView;
            videoView = mReference.get();
            if (videoView != null) {
                videoView.onScreenRotationChanged(rotation);
            }
        }

    }

    /**
     * Registered through addFullScreenSystemUiCallbacks, and told when the full screen manager
     * changes system UI.
     */
    public interface FullScreenSystemUiCallbacks {

        void onFullScreenSystemUiEnabled();

        void onFullScreenSystemUiDisabled();

        void onFullScreenSystemUiShown();

        void onFullScreenSystemUiHidden();

    }

    /**
     * Caches one measurement for the shared video size and ad state. The surface and caption views
     * read the result after calling measure.
     */
    static final class VideoMeasure {

        private int mVideoWidth;

        private int mVideoHeight;

        private boolean mAdvertisementStarted;

        /**
         * Set when the size or ad state changes, so the next measure recomputes even if the specs
         * are unchanged.
         */
        private boolean mDirty;

        private int mWidthMeasureSpec;

        private int mHeightMeasureSpec;

        private int mMeasuredWidth;

        private int mMeasuredHeight;

        boolean setVideoSize(int videoWidth, int videoHeight) {
            boolean changed;
            changed = mVideoWidth != videoWidth || mVideoHeight != videoHeight;
            if (changed) {
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;
                mDirty = true;
            }
            return changed;
        }

        boolean setAdvertisementStarted(boolean started) {
            boolean changed;
            changed = mAdvertisementStarted != started;
            if (changed) {
                mAdvertisementStarted = started;
                mDirty = true;
            }
            return changed;
        }

        /**
         * Recomputes only when marked dirty or when the specs differ from the last call; otherwise
         * the cached size stands. mDirty is cleared up front.
         */
        void measure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean dirty;
            dirty = mDirty;
            mDirty = false;
            if (!dirty && (widthMeasureSpec != mWidthMeasureSpec || heightMeasureSpec != mHeightMeasureSpec)) {
                dirty = true;
            }
            if (dirty) {
                mWidthMeasureSpec = widthMeasureSpec;
                mHeightMeasureSpec = heightMeasureSpec;
                int videoWidth;
                int videoHeight;
                // While an ad runs, the video is measured as 1x1.
                if (mAdvertisementStarted) {
                    mMeasuredWidth = 1;
                    mMeasuredHeight = 1;
                } else {
                    videoWidth = mVideoWidth;
                    videoHeight = mVideoHeight;
                    // View.getDefaultSize uses the spec size for EXACTLY and AT_MOST and falls
                    // back to the video size for UNSPECIFIED.
                    int widthSize = getDefaultSize(videoWidth, widthMeasureSpec);
                    int heightSize = getDefaultSize(videoHeight, heightMeasureSpec);
                    // A zero or negative dimension skips fitting, so the default sizes are used
                    // unchanged.
                    if (videoWidth > 0 && videoHeight > 0) {
                        // Cross-multiplying compares the aspect ratios without division, and the
                        // side that is too long is shrunk. For example, 1920x1080 video in
                        // 1080x1920 gives 1920*1920 > 1080*1080, so the height becomes
                        // 1080*1080/1920 = 607, for 1080x607.
                        if (videoWidth * heightSize < widthSize * videoHeight) {
                            widthSize = heightSize * videoWidth / videoHeight;
                        } else if (videoWidth * heightSize > widthSize * videoHeight) {
                            heightSize = widthSize * videoHeight / videoWidth;
                        }
                    }
                    this.mMeasuredWidth = widthSize;
                    this.mMeasuredHeight = heightSize;
                }
            }
        }

        int getMeasuredWidth() {
            return mMeasuredWidth;
        }

        int getMeasuredHeight() {
            return mMeasuredHeight;
        }

    }

}
