/*
 * Keeps a player's overlay in step with playback: it turns the base controller's playback
 * callbacks into a set of state flags and pushes them into child views whose tags bind visibility,
 * checked, enabled, text and click targets. Each change of state runs through refreshComponents(),
 * which rebuilds mCurrentFlags, applies only the changed bits to the tagged views and recomputes
 * the shared SeekState for every observer. Child views are found as they join the hierarchy and
 * are registered by role, whether control bar, selector, seek provider or observer, or debug
 * render. Touches go to a MediaGestureDetector, which pauses, toggles full screen, seeks and
 * changes volume or brightness through the anonymous listener. A single Handler posts both the
 * delayed hiding of the control bars and the deferred refreshes.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.FlagsManager;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.HierarchyScanner;
import com.garlavo.media.control.assist.MediaBrightnessManager;
import com.garlavo.media.control.assist.MediaGestureDetector;
import com.garlavo.media.control.assist.MediaVolumeManager;
import com.garlavo.media.control.assist.MultiClickDetector;
import com.garlavo.media.control.assist.TagsConfiguration;
import com.garlavo.media.control.assist.TagsParser;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A {@link VideoController} with some common features:
 * <ul>
 * <li>Handling gestures, detailed in {@link #setSupportedGestures(int)}.</li>
 * <li>Synchronizing the states of the child views with the player, driven by view tags
 * (visible, enabled, checked, text and onclick).</li>
 * <li>Retry-able, by calling {@link #retry()}.</li>
 * <li>Full screenable, by calling {@link #setFullScreen(boolean)}.</li>
 * </ul>
 * For more information about tag configurations, see also {@link TagsConfiguration}.
 *
 * @see VideoController
 */
public class CommonVideoController extends VideoController {

    public static final String TAG = "CommonVideoController";

    /**
     * Ignore all gestures, detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_NONE = 0;
    /**
     * Support pause/resume video by double click gesture,
     * detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1;
    /**
     * Support full-screen by pinch gesture,
     * detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_PINCH_FULL_SCREEN = 1 << 1;
    /**
     * Support to fast seek backward/forward by horizontal scroll gesture,
     * detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 1 << 2;
    /**
     * Support to change volume by vertical scroll gesture,
     * detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 1 << 3;
    /**
     * Support to change brightness by vertical scroll gesture,
     * detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_SCROLL_VERTICAL_BRIGHTNESS = 1 << 4;
    /**
     * Support all gestures, detailed {@link #setSupportedGestures(int)}.
     */
    public static final int GESTURE_ALL = 0xFF;

    /**
     * One shared flag manager for every instance; each flag below is a mask taken from it and
     * OR-ed into mCurrentFlags, and FlagsPair objects built from tag values use the same manager,
     * so their tests line up with these masks.
     */
    protected static final FlagsManager FLAGS = new FlagsManager();
    /**
     * Registered without a name; onRefreshComponents watches this bit to spot the first refresh
     * and then treats every bit as changed.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.next();
    /**
     * Set on every refresh while FLAG_FALSE is always cleared, so a tag can bind a property to a
     * constant true or false.
     */
    protected static final int FLAG_TRUE = FLAGS.next("true");
    protected static final int FLAG_FALSE = FLAGS.next("false");
    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.next("debug");
    protected static final int FLAG_IN_IDLE_STATE = FLAGS.next("idle");
    protected static final int FLAG_IN_LOADING_STATE = FLAGS.next("loading");
    protected static final int FLAG_IN_ERROR_STATE = FLAGS.next("error");
    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.next("playback");
    protected static final int FLAG_IS_PLAYING = FLAGS.next("playing");
    protected static final int FLAG_IS_BUFFERING = FLAGS.next("buffering");
    protected static final int FLAG_IS_COMPLETED = FLAGS.next("completed");
    protected static final int FLAG_IS_LIVE = FLAGS.next("live");
    protected static final int FLAG_IS_MBR = FLAGS.next("multi_bitrate");
    protected static final int FLAG_IS_CC_DETECTED = FLAGS.next("has_cc");
    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.next("multi_audio");
    protected static final int FLAG_IS_FULLSCREEN = FLAGS.next("full");
    protected static final int FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS = FLAGS.next("support_full");
    protected static final int FLAG_IS_LANDSCAPE = FLAGS.next("land");
    /**
     * Set only when the player is both full screen and landscape; see onUpdateFlags.
     */
    protected static final int FLAG_IS_EXPANDED = FLAGS.next("expanded");
    protected static final int FLAG_IS_CONNECTION_ENABLED = FLAGS.next("connection");

    /**
     * Milliseconds before shown control bars hide themselves; a value of zero or below from XML
     * turns auto-hide off in setHideControlBarLater.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000;
    /**
     * Milliseconds moved per rewind() or forward() click.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10000;

    /**
     * Returning true from onRetry tells retry() that the listener handled it, so resumeMedia() is
     * skipped.
     */
    public interface OnRetryListener {
        boolean onRetry(CommonVideoController view);
    }

    /**
     * Per-view tag bindings; a null pair means the tag never named that property, so the view
     * keeps whatever state it had.
     */
    private static class TagProperties {
        FlagsManager.FlagsPair visible;
        FlagsManager.FlagsPair checked;
        FlagsManager.FlagsPair enabled;

        /**
         * Applies a pair only when it reports a change against the changed mask, so views are
         * touched only when one of the bits they depend on has moved; passing -1 as changed forces
         * all three.
         */
        void setFlags(View target, int flags, int changed) {
            if ((visible != null) && visible.changed(changed)) {
                VideoController.setVisible(target, visible.matches(flags));
            }
            if ((checked != null) && checked.changed(changed)) {
                VideoController.setChecked(target, checked.matches(flags));
            }
            if ((enabled != null) && enabled.changed(changed)) {
                VideoController.setEnabled(target, enabled.matches(flags));
            }
        }
    }

    /**
     * Click handler built from an "onclick" tag; the tag text names a public no-argument method
     * that is looked up by reflection on the target each time the view is clicked.
     */
    public static class OnFunctionClickListener implements OnClickListener {
        private final Object mTarget;
        private final String mFunction;

        public OnFunctionClickListener(Object target, String func) {
            mTarget = target;
            mFunction = func;
        }

        @Override
        public void onClick(View v) {
            Object target = mTarget;
            // For example "toggleFullscreen()" becomes "toggleFullscreen", so the parentheses in
            // the tag are optional.
            String function = generateFunction(mFunction);
            try {
                Class<?> base = target.getClass();
                // getMethod finds public methods only, inherited ones included; a missing or
                // throwing method lands in the catch and is just logged when logging is on.
                Method method = base.getMethod(function);
                method.invoke(target);
            } catch (Exception e) {
                if (MediaLog.isLoggingEnabled()) {
                    MediaLog.e(TAG, "Failed to execute function: " + function);
                }
            }
        }

        /**
         * Cuts at the last '(' and trims: " retry ( ) " gives "retry", and "pause" without
         * brackets stays "pause". Any arguments written inside the brackets are dropped.
         */
        private static String generateFunction(String func) {
            int i = func.lastIndexOf('(');
            if (i != -1) {
                return func.substring(0, i).trim();
            } else {
                return func.trim();
            }
        }
    }

    /**
     * Both messages go to mHandler; each is removed before it is sent again, so at most one of
     * each is pending.
     */
    private static final int MSG_HIDE_CONTROL_BAR = 1;
    private static final int MSG_REFRESH_COMPONENTS = 2;

    /**
     * The flags of the latest refresh; onRefreshComponents XORs the old and new values to find
     * which bits changed.
     */
    private int mCurrentFlags;

    /**
     * Set on the bound VideoView so touches on the video surface reach the same gesture detector
     * as touches on this view.
     */
    private final OnTouchListener mOnTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mMediaGestureDetector.onContainerTouchEvent(v, event);
        }
    };
    private MediaGestureDetector mMediaGestureDetector;
    private CommonGesturePopupLayout mGestureVolumePopWindow;
    private CommonGesturePopupLayout mGestureBrightnessPopWindow;
    private CommonGesturePopupLayout mGestureFastSeekPopWindow;
    /**
     * Turns detector callbacks into player actions; the one ScrollHelper is shared by the
     * horizontal and vertical scrolls and is reset when either finishes.
     */
    private final MediaGestureDetector.OnMediaGestureListener mOnMediaGestureListener =
            new MediaGestureDetector.OnMediaGestureListener() {

        private static final float FACTOR_SCROLL_VOLUME = 1F;
        private static final float FACTOR_SCROLL_BRIGHTNESS = 1F;
        // Fraction of the whole range that a scroll across the full width seeks: a tenth for
        // on-demand media and a half for live media.
        private static final float FACTOR_SCROLL_SEEK = 0.1F;
        private static final float FACTOR_SCROLL_SEEK_LIVE = 0.5F;
        private final MediaGestureDetector.ScrollHelper mScrollHelper =
                new MediaGestureDetector.ScrollHelper();

        @Override
        public void onDebug() {
            switchDebugMode(!isInDebugMode());
        }

        // A single tap toggles the control bars; showControlBar() also schedules the auto-hide.
        @Override
        public boolean onClick() {
            if (mShowingControlBar) {
                hideControlBar();
            } else {
                showControlBar();
            }

            return true;
        }

        // Ignored outside playback; otherwise it toggles pause and shows the bars so the user sees
        // the new play state.
        @Override
        public boolean onDoubleClick() {
            if (isInPlaybackState()) {
                togglePauseResume();
                showControlBar();
            }

            return true;
        }

        // Spreading the fingers enters full screen and pinching them together leaves it.
        @Override
        public boolean onPinch(boolean forShrink) {
            setFullScreen(!forShrink);
            return true;
        }

        // Seeks from the current seek percent; with width 1000 and distanceX 200 the offset is
        // 0.02 of the range, or 0.1 when live, and the new percent drives the popup and a tracked
        // drag.
        @Override
        public void onScrollHorizontally(int touchArea, int delta, int distanceX) {
            if (isInPlaybackState()) {
                int width = getWidth();
                if (width > 0) {
                    DataType.SeekRange seekRange = getSeekRange();
                    float scrollStart = mSeekState.percent;
                    float factorScroll = isLive() ? FACTOR_SCROLL_SEEK_LIVE : FACTOR_SCROLL_SEEK;
                    float scrollOffset = factorScroll * distanceX / width;
                    // Position relative to the seek range start, so the popup compares times on
                    // the same base as the range; with no range the raw position is used.
                    long currentPosition = getCurrentPosition() -
                        (seekRange != null ? seekRange.beginTime : 0);

                    mScrollHelper.scroll(delta, scrollStart, scrollOffset);
                    // The preview position is the scroll percent times getDuration(), not an
                    // offset from the range start.
                    long seekPosition = (long)(mScrollHelper.getScrollPercent() * getDuration());
                    mGestureFastSeekPopWindow.notifyUiChanged(CommonVideoController.this,
                            seekPosition, currentPosition, isLive());
                    trackSeekGroupDragging(null, mScrollHelper.getScrollPercent());
                    // The bars are shown without the auto-hide so they stay up while the finger
                    // moves; the seek itself happens only in onFinishScrollHorizontally.
                    showControlBar(false, true);
                }
            }
        }

        // Commits the seek only if a scroll really started, then clears the helper so the next
        // gesture starts from the fresh seek percent.
        @Override
        public void onFinishScrollHorizontally(int touchArea) {
            if (mScrollHelper.isStarted()) {
                finishSeekGroupDragging(mScrollHelper.getScrollPercent());
            }

            mScrollHelper.reset();
            mGestureFastSeekPopWindow.dismissPopup();
        }

        // With both vertical gestures on, area 1 changes the volume, area 3 the brightness and any
        // other area does nothing; with only one on, every area goes to it.
        @Override
        public void onScrollVertically(int touchArea, int delta, int distanceY) {
            int height = getHeight();
            if (height > 0) {
                boolean volume = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0;
                boolean brightness = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0;

                // Touch area 1 goes to the volume and area 3 to the brightness when both are supported.
                if (brightness && (!volume || (touchArea != 1))) {
                    if (!volume || (touchArea == 3)) {
                        MediaBrightnessManager bm = MediaBrightnessManager.getInstance();
                        float scrollStart = bm.getBrightnessPercent();
                        // Both the delta and the offset are negated, unlike the horizontal case;
                        // with height 800 and distanceY -200 the offset is 0.25 of the range.
                        float scrollOffset = -distanceY * FACTOR_SCROLL_BRIGHTNESS / height;
                        mScrollHelper.scroll(-delta, scrollStart, scrollOffset);
                        bm.setBrightness(getContext(), mScrollHelper.getScrollPercent());
                        mGestureBrightnessPopWindow.notifyUiChanged(CommonVideoController.this,
                                mScrollHelper.getScrollPercent());
                    }
                } else {
                    MediaVolumeManager vm = MediaVolumeManager.getInstance();
                    float scrollStart = vm.getVolumePercent();
                    float scrollOffset = -distanceY * FACTOR_SCROLL_VOLUME / height;
                    mScrollHelper.scroll(-delta, scrollStart, scrollOffset);
                    // The new volume percent is set with false as the second argument, then shown
                    // in the popup.
                    vm.setVolumePercent(mScrollHelper.getScrollPercent(), false);
                    mGestureVolumePopWindow.notifyUiChanged(CommonVideoController.this,
                            mScrollHelper.getScrollPercent());
                }
            }
        }

        // Both popups are dismissed because a vertical scroll may have used either one.
        @Override
        public void onFinishScrollVertically(int touchArea) {
            mScrollHelper.reset();
            mGestureVolumePopWindow.dismissPopup();
            mGestureBrightnessPopWindow.dismissPopup();
        }
    };

    private int mHideControlBarsDelay;
    private int mUpdatePositionInterval;
    private int mFastForwardRewindOffset;
    private int mSupportedGestures;
    private final ArrayList<ControlBar> mControlBars = new ArrayList<>();
    protected boolean mShowingControlBar;
    private boolean mHideControlBarLater = false;
    private boolean mKeepControlBarsWhenMediaConnectionEnabled;
    /**
     * mRequestedKeepControlBar is what callers asked for, mSelecting is true while a selector is
     * open, and mComputedKeepControlBar combines them with the connection rule; only the computed
     * value stops hideControlBar.
     */
    private boolean mComputedKeepControlBar, mRequestedKeepControlBar, mSelecting;
    private FullScreenSystemUiControlBar mFullScreenSystemUiControlBar;

    /**
     * One mutable state object shared by all observers; updateSeekState fills it in and
     * notifySeekStateChanged hands the same instance to each of them.
     */
    private final SeekState mSeekState = new SeekState();
    private final ArrayList<SeekStateObserver> mSeekStateObservers = new ArrayList<SeekStateObserver>();
    /**
     * Provider states 1 and 2 track a drag and 0 ends it with a seek; any other value is ignored.
     */
    private final SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener =
            new SeekStateProvider.OnSeekStateChangeListener() {
        @Override
        public void onSeekStateChanged(SeekStateProvider provider, int state) {
            float percent = provider.getPercent();
            switch (state) {
                case 0:
                    finishSeekGroupDragging(percent);
                    break;
                case 1:
                case 2:
                    trackSeekGroupDragging(provider, percent);
                    break;
            }
        }
    };

    private final ArrayList<Selector> mSelectors = new ArrayList<>();
    /**
     * Opening or closing a selector re-runs setKeepControlBar with the stored request, so the bars
     * stay up while the user is choosing.
     */
    private final Selector.OnSelectorChangeListener mOnSelectorChangeListener = new Selector.OnSelectorChangeListener() {
        @Override
        public void onStartSelecting(Selector dialog) {
            mSelecting = true;
            setKeepControlBar(mRequestedKeepControlBar);
        }

        @Override
        public void onFinishSelecting(Selector dialog) {
            mSelecting = false;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    };
    /**
     * Selector choices are forwarded to the player as they are; the results come back through the
     * on...Loaded and on...Switched callbacks.
     */
    private final BitrateSelector.OnBitrateChangeListener mOnBitrateChangeListener = new BitrateSelector.OnBitrateChangeListener() {
        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            switchBitrate(bitrate);
        }

        @Override
        public void onBandwidthRangeSelected(int min, int max) {
            setBandwidthRange(min, max);
        }
    };
    private final ClosedCaptionSelector.OnClosedCaptionChangeListener mOnClosedCaptionChangeListener =
            new ClosedCaptionSelector.OnClosedCaptionChangeListener() {
        @Override
        public void onClosedCaptionSelected(int channel) {
            switchClosedCaption(channel);
        }
    };
    private final AudioStreamSelector.OnAudioStreamChangeListener mOnAudioStreamChangeListener =
        new AudioStreamSelector.OnAudioStreamChangeListener() {
        @Override
        public void onAudioStreamSelected(DataType.IdLanguage language) {
            switchAudioStream(language);
        }
    };

    private final ArrayList<DebugRender> mDebugRenders = new ArrayList<>();
    /**
     * Pushes the same debug text to every render once a second; onUpdate returns -1 instead of the
     * interval once debug mode is off or no render is attached.
     */
    private final HandlerTimer mDebugTimer = new HandlerTimer() {

        private static final long INTERVAL_DEBUG = 1000;

        @Override
        protected long onUpdate() {
            long nextUpdate;
            if (!canUpdateDebugRenders()) {
                nextUpdate = -1;
            } else {
                String debugInfo = getDebugInformation();
                for (DebugRender render : mDebugRenders) {
                    render.setDebugInformation(debugInfo);
                }
                nextUpdate = INTERVAL_DEBUG;
            }

            return nextUpdate;
        }
    };
    /**
     * Gathers repeated rewind or forward clicks into one seek: each click moves a preview offset
     * inside the seek range, and only the end of the series seeks.
     */
    private final MultiClickDetector mFRMultiClickDetector = new MultiClickDetector() {
        private boolean mStarted;
        private long mOffset;
        private long mDuration;

        @Override
        protected void onStartMultiClick() {
            boolean started = false;
            if (isInPlaybackState()) {
                DataType.SeekRange range = getSeekRange();
                if (range != null) {
                    long duration = range.endTime - range.beginTime;
                    if (duration > 0) {
                        started = true;
                        // Offset and duration are taken once at the start of the series, so later
                        // clicks add to the preview and not to a changing playback position.
                        mOffset = getCurrentPosition() - range.beginTime;
                        mDuration = duration;
                    }
                }
            }

            mStarted = started;
        }

        @Override
        protected void onSingleClick(int offset) {
            if (mStarted) {
                // Clamped to [0, duration]; with duration 60000 and offset 55000 a +10000 click
                // gives 60000, percent 1.0, and a -10000 click from 5000 gives 0.
                mOffset = Math.min(Math.max(mOffset + offset, 0), mDuration);
                float percent = (float) mOffset / (float) mDuration;
                trackSeekGroupDragging(null, percent);
            }
        }

        @Override
        protected void onFinishMultiClick() {
            if (mStarted) {
                // mStarted is cleared first, so a second finish or a later single click does
                // nothing until a new series starts.
                onCancelMultiClick();
                float percent = (float) mOffset / (float) mDuration;
                finishSeekGroupDragging(percent);
            }
        }

        @Override
        protected void onCancelMultiClick() {
            mStarted = false;
        }
    };

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that builds the
     * controller; unknown messages are left unhandled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case MSG_HIDE_CONTROL_BAR:
                    hideControlBar();
                    break;
                case MSG_REFRESH_COMPONENTS:
                    refreshComponents();
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    });

    /**
     * Tag text by view id, filled from the XML configuration or addBuiltInTag and looked up when a
     * descendant is added.
     */
    private SparseArray<String> mBuiltInTags = new SparseArray<>();

    /**
     * Installed on the superclass in initialize; it feeds the hierarchy scanner first and then
     * passes the event on to any listener a caller set through the overridden
     * setOnHierarchyChangeListener.
     */
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            mHierarchyScanner.onChildViewAdded(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            mHierarchyScanner.onChildViewRemoved(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
            }
        }
    };

    /**
     * Registers each descendant under every role it implements, since one view may be, for
     * example, both a ControlBar and a SeekStateObserver.
     */
    private final HierarchyScanner mHierarchyScanner = new HierarchyScanner() {
        @Override
        public void onDescendantViewAdded(View descendantView) {
            if (descendantView instanceof ControlBar) {
                addControlBar((ControlBar)descendantView);
            }
            if (descendantView instanceof Selector) {
                addSelector((Selector)descendantView);
            }
            if (descendantView instanceof SeekStateObserver) {
                addSeekStateObserver((SeekStateObserver)descendantView);
            }
            if (descendantView instanceof SeekStateProvider) {
                addSeekStateProvider((SeekStateProvider)descendantView);
            }
            if (descendantView instanceof DebugRender) {
                addDebugRender((DebugRender)descendantView);
            }

            // The built-in tag for the view id is parsed first and the view's own tag second, so a
            // key given in both ends with the view's own value.
            String tag = getBuiltInTag(descendantView.getId());
            TagsParser.parse(descendantView, tag, mTagsCallback);
            tag = TagsParser.getViewTag(descendantView, mViewTagsLabel);
            TagsParser.parse(descendantView, tag, mTagsCallback);
            // Views added after the first refresh get their tag state at once, because later
            // refreshes only push bits that changed.
            if (getFlags(FLAG_INITIALIZED)) {
                TagProperties properties = getTagProperties(descendantView);
                if (properties != null) {
                    // The byte 0xff widens to the int -1, so every pair is applied as changed.
                    properties.setFlags(descendantView, mCurrentFlags, (byte)0xff);
                }
            }
        }

        // Unregisters every role and drops text bindings and tag properties, so a removed view is
        // no longer updated.
        @Override
        public void onDescendantViewRemoved(View descendantView) {
            if (descendantView instanceof ControlBar) {
                removeControlBar((ControlBar)descendantView);
            }
            if (descendantView instanceof Selector) {
                removeSelector((Selector)descendantView);
            }
            if (descendantView instanceof SeekStateObserver) {
                removeSeekStateObserver((SeekStateObserver)descendantView);
            }
            if (descendantView instanceof SeekStateProvider) {
                removeSeekStateProvider((SeekStateProvider)descendantView);
            }
            if (descendantView instanceof DebugRender) {
                removeDebugRender((DebugRender)descendantView);
            }
            unbindText(descendantView);
            removeTagProperties(descendantView);
        }
    };
    /**
     * String values bind behaviour (onclick, text) and parsed values bind flag expressions
     * (visible, checked, enabled); other keys are ignored.
     */
    private final TagsParser.Callback mTagsCallback = new TagsParser.Callback() {
        @Override
        public void onDetected(View t, String key, String function) {
            if ("onclick".equals(key)) {
                bindClickFunction(t, function);
            } else if ("text".equals(key)) {
                bindText(t, function);
            }
        }

        @Override
        public void onDetected(View t, String key, TagsParser.TagsValue value) {
            // Each key replaces the pair it had before, so parsing both the built-in and the view
            // tag leaves the later one in place.
            if ("visible".equals(key)) {
                getTagProperties(t).visible = new FlagsManager.FlagsPair(FLAGS, value);
            } else if ("checked".equals(key)) {
                getTagProperties(t).checked = new FlagsManager.FlagsPair(FLAGS, value);
            } else if ("enabled".equals(key)) {
                getTagProperties(t).enabled = new FlagsManager.FlagsPair(FLAGS, value);
            }
        }

        @Override
        public void onParseFailed(String key, String value, String text) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.e(TAG, String.format(
                    "Failed to parse %s '%s' in tag '%s'", key, value, text));
            }
        }
    };

    /**
     * Batches text changes by key and writes them to the bound views on commit(); being an inner
     * class it reads the controller's mTexts map directly.
     */
    public class CommonTextsEditor {
        private final Map<String, CharSequence> mMap = new HashMap<>();
        private final Set<String> mChanges = new HashSet<>();
        private boolean mEditing = false;

        protected CommonTextsEditor() {}

        /**
         * Must be called before setText, which throws otherwise; editTexts() calls it for the
         * caller.
         */
        public CommonTextsEditor edit() {
            mEditing = true;

            return this;
        }

        /**
         * Writes only the keys changed since the last commit, to every view bound to each key;
         * keys with no bound view keep their text in mMap for views that bind later.
         */
        public void commit() {
            mEditing = false;
            if (!mChanges.isEmpty()) {
                Map<String, CharSequence> map = mMap;
                Map<String, Set<View>> texts = mTexts;
                for (String key : mChanges) {
                    CharSequence text = map.get(key);
                    if (text != null) {
                        Set<View> views = texts.get(key);
                        if (views != null) {
                            for (View view : views) {
                                CommonVideoController.setText(view, text);
                            }
                        }
                    }
                }
                mChanges.clear();
            }
        }

        /**
         * Keys are trimmed and blank or null keys are ignored silently.
         */
        public CommonTextsEditor setText(String key, CharSequence text) {
            if (!mEditing) {
                throw new IllegalStateException("Please call edit() first.");
            }
            if (key != null) {
                key = key.trim();
                if (key.length() != 0 ) {
                    // Null is stored as NONE, so a later getText returns the NONE constant rather
                    // than null.
                    if (text == null) {
                        text = NONE;
                    }

                    CharSequence old = mMap.put(key, text);
                    // A reference comparison: putting an equal but different CharSequence still
                    // marks the key changed, while putting the same instance again does not.
                    if (old != text) {
                        mChanges.add(key);
                    }
                }
            }

            return this;
        }

        public CharSequence getText(String key) {
            return mMap.get(key);
        }

        public CommonTextsEditor setTitleText(CharSequence text) {
            return setText(KEY_TITLE_TEXT, text);
        }

        public CommonTextsEditor setDescriptionText(CharSequence text) {
            return setText(KEY_DESCRIPTION_TEXT, text);
        }

        public CommonTextsEditor setErrorText(CharSequence text) {
            return setText(KEY_ERROR_TEXT, text);
        }

        public CommonTextsEditor setLoadingText(CharSequence text) {
            return setText(KEY_LOADING_TEXT, text);
        }

        public CommonTextsEditor setMessageText(CharSequence text) {
            return setText(KEY_MESSAGE_TEXT, text);
        }

        public CommonTextsEditor setConnectionText(CharSequence text) {
            return setText(KEY_CONNECTION_TEXT, text);
        }

        /**
         * Keys the built-in setters write; a view's text tag must name one of them to receive that
         * text.
         */
        public static final String KEY_TITLE_TEXT = "${titleText}";
        public static final String KEY_DESCRIPTION_TEXT = "${descriptionText}";
        public static final String KEY_ERROR_TEXT = "${errorText}";
        public static final String KEY_LOADING_TEXT = "${loadingText}";
        public static final String KEY_MESSAGE_TEXT = "${messageText}";
        public static final String KEY_CONNECTION_TEXT = "${connectionText}";
        private static final String NONE = "";
    }

    /**
     * Override point; editTexts() calls it once, the first time an editor is needed.
     */
    protected CommonTextsEditor createTextsEditor() {
        return new CommonTextsEditor();
    }

    /**
     * Files the view under the trimmed key and, if the editor already holds text for that key,
     * writes it at once so views added later catch up without a new commit.
     */
    protected void bindText(View target, String text) {
        if (text != null) {
            text = text.trim();
            if (text.length() != 0) {
                Map<String, Set<View>> texts = mTexts;
                Set<View> set = texts.get(text);
                if (set == null) {
                    set = new HashSet<>();
                    texts.put(text, set);
                }
                set.add(target);
                CommonTextsEditor editor = mTextsEditor;
                if (editor != null) {
                    CharSequence oldText = editor.getText(text);
                    if (oldText != null) {
                        setText(target, oldText);
                    }
                }
            }
        }
    }

    /**
     * Removes the view from each key's set; a key whose set was emptied is recorded and dropped
     * after the loop rather than while iterating the entry set.
     */
    protected void unbindText(View target) {
        if (target != null) {
            Map<String, Set<View>> texts = mTexts;
            String key = null;
            for (Map.Entry<String, Set<View>> entry : texts.entrySet()) {
                Set<View> set = entry.getValue();
                if (set.remove(target)) {
                    if (set.isEmpty()) {
                        key = entry.getKey();
                    }
                }
            }

            if (key != null) {
                texts.remove(key);
            }
        }
    }

    /**
     * Text key to bound views, filled by bindText and read by CommonTextsEditor.commit.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<>();
    private CommonTextsEditor mTextsEditor;

    private String mViewTagsLabel;

    /**
     * Weak keys, so a view dropped without a removal callback does not stay in the map and its
     * properties go with it.
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<>();

    private boolean mSupportFullscreenControls;

    private MediaTimeFormat mMediaTimeFormat;
    private OnRetryListener mOnRetryListener;

    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initialize(context, attrSet);
    }

    public CommonVideoController(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
        initialize(context, attrSet);
    }

    /**
     * The gesture detector must exist before setSupportedGestures, which uses it, and the XML
     * values must be read first so that call uses the styled gesture mask.
     */
    @SuppressLint("InflateParams")
    private void initialize(Context context, AttributeSet attrs) {
        MediaVolumeManager.createInstance(context);
        MediaBrightnessManager.createInstance(context, false);

        mSupportFullscreenControls = true;
        mKeepControlBarsWhenMediaConnectionEnabled = true;
        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = 500;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;
        mSupportedGestures = GESTURE_ALL;

        initStyleable(context, attrs);

        CommonGesturePopupLayout.CommonGestureStrategy strategy = new CommonGesturePopupLayout.CommonGestureStrategy();
        mGestureVolumePopWindow = (CommonGesturePopupLayout)CommonPopupLayout.from(
            context, R.layout.m_gesture_popup_volume);
        mGestureVolumePopWindow.setGestureStrategy(strategy);
        mGestureBrightnessPopWindow = (CommonGesturePopupLayout)CommonPopupLayout.from(
            context, R.layout.m_gesture_popup_brightness);
        mGestureBrightnessPopWindow.setGestureStrategy(strategy);
        mGestureFastSeekPopWindow = (CommonGesturePopupLayout)CommonPopupLayout.from(
                context, R.layout.m_gesture_popup_fast_seek);
        mGestureFastSeekPopWindow.setGestureStrategy(strategy);
        mMediaGestureDetector = new MediaGestureDetector(context);
        mMediaGestureDetector.setOnGestureListener(mOnMediaGestureListener);

        setSupportedGestures(mSupportedGestures);

        // Goes to super because this class overrides setOnHierarchyChangeListener to store a
        // caller's listener instead of installing it.
        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
    }

    /**
     * Reads the attributes by index 0 to 5 of the M_CommonVideoController array, keeping the code
     * defaults for any attribute that is absent.
     */
    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.M_CommonVideoController, 0, 0);

            mHideControlBarsDelay = a.getInt(0, mHideControlBarsDelay);
            mUpdatePositionInterval = a.getInt(1, mUpdatePositionInterval);
            mFastForwardRewindOffset = a.getInt(2, mFastForwardRewindOffset);
            mSupportedGestures = a.getInt(3, mSupportedGestures);
            // -1 means no tags resource was given, so no configuration is loaded and the built-in
            // tags stay empty.
            int resId = a.getResourceId(5, -1);
            if (resId != -1) {
                // Cache mode handed to TagsConfiguration.load().
                int mode = a.getBoolean(4, false) ? 2 : 1;
                initTags(context, resId, mode);
            }

            a.recycle();
        }
    }

    /**
     * A null configuration leaves the current label and built-in tags unchanged.
     */
    private void initTags(Context context, int resId, int cacheMode) {
        TagsConfiguration configuration = TagsConfiguration.load(context, resId, cacheMode);
        if (configuration != null) {
            mViewTagsLabel = configuration.getViewTagsLabel();
            mBuiltInTags = configuration.getTags();
        }
    }

    /**
     * One refresh after inflation sets the first flags, so tagged views start in the right state.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshComponents();
    }

    /**
     * Runs at once and drops a pending posted refresh, since it would only repeat this one.
     */
    public void refreshComponents() {
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    /**
     * Drops any pending refresh and queues one, so several calls in a row end in a single refresh
     * on the next message loop.
     */
    public void postRefreshComponents() {
        Handler handler = mHandler;
        handler.removeMessages(MSG_REFRESH_COMPONENTS);
        handler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    /**
     * Finds {@link CommonVideoController} instance from {@link Activity}.
     */
    public static CommonVideoController find(Activity activity) {
        // Searches from the window's decor view; a null activity gives null.
        return activity != null ? find(activity.getWindow().getDecorView()) : null;
    }

    /**
     * Finds {@link CommonVideoController} instance from {@link View}.
     */
    public static CommonVideoController find(View view) {
        // Depth-first in child order; the first controller found wins, and a controller nested
        // inside another is never reached.
        if (view != null) {
            if (view instanceof CommonVideoController) {
                return (CommonVideoController)view;
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                for (int i = 0, c = vg.getChildCount(); i < c; i++) {
                    CommonVideoController result = find(vg.getChildAt(i));
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only a real change triggers a refresh, because the value feeds
     * FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS.
     */
    public void setSupportFullScreenControls(boolean support) {
        if (mSupportFullscreenControls != support) {
            mSupportFullscreenControls = support;
            refreshComponents();
        }
    }

    /**
     * @param keep Determines if continues displaying control bar when media connection has
     *             establish, default is true.
     */
    public void setKeepControlBarsWhenMediaConnectionEnabled(boolean keep) {
        // Re-evaluates the keep rule with the last requested value so the change takes effect at
        // once.
        if (mKeepControlBarsWhenMediaConnectionEnabled != keep) {
            mKeepControlBarsWhenMediaConnectionEnabled = keep;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    }

    /**
     * Sets fast rewind/forward offset, default value
     *   {@link #DEFAULT_FAST_FORWARD_REWIND_OFFSET} is 10000(milliseconds).
     */
    public void setFastForwardRewindOffset(int offset) {
        // Zero or negative offsets are rejected because rewind() negates the offset and forward()
        // uses it as given.
        if (offset <= 0) {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
        mFastForwardRewindOffset = offset;
    }

    /**
     * Sets the supported gestures, default value is {@link CommonVideoController#GESTURE_ALL}.
     * <p>
     * These flags can be combined like:
     * pause&amp;seek: <code>CommonVideoController.GESTURE_DOUBLE_CLICK_PAUSE
     *                       | CommonVideoController.GESTURE_SCROLL_HORIZONTAL_SEEK</code>
     * </p>
     */
    public void setSupportedGestures(int supportedGestures) {
        // The mask is stored as given; vertical scrolling is enabled when either the volume or the
        // brightness bit is set, and the listener chooses between them.
        mSupportedGestures = supportedGestures;

        MediaGestureDetector mgd = mMediaGestureDetector;
        mgd.setDoubleClickSupported((supportedGestures & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        mgd.setPinchSupported((supportedGestures & GESTURE_PINCH_FULL_SCREEN) != 0);
        mgd.setScrollHorizontallySupported(
            (supportedGestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        mgd.setScrollVerticallySupported(
            (supportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0
                || (supportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);
    }

    /**
     * Both helpers route through setSupportedGestures so the detector is updated too.
     */
    public void addSupportedGestures(int gesturesToAdd) {
        setSupportedGestures(mSupportedGestures | gesturesToAdd);
    }

    public void removeSupportedGestures(int gesturesToRemove) {
        setSupportedGestures(mSupportedGestures & ~gesturesToRemove);
    }

    public void setTimeFormat(MediaTimeFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mMediaTimeFormat = format;
    }

    /**
     * Created lazily with CommonMediaTimeFormat; setTimeFormat refuses null, so this never returns
     * null.
     */
    public MediaTimeFormat getTimeFormat() {
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new CommonMediaTimeFormat();
        }
        return mMediaTimeFormat;
    }

    /**
     * Controller state 2 is what onUpdateFlags reads as loading, and state 1 (showMessage) as
     * idle.
     */
    public void showLoading() {
        setControllerState(2);
    }

    /**
     * The text is committed before the state changes, so the refresh triggered by the new state
     * sees it.
     */
    public void showLoading(CharSequence loadingText) {
        editTexts().setLoadingText(loadingText).commit();
        showLoading();
    }

    public void showMessage() {
        setControllerState(1);
    }

    public void showMessage(CharSequence messageText) {
        editTexts().setMessageText(messageText).commit();
        showMessage();
    }

    /**
     * While the bars show, pressing or moving cancels the auto-hide and lifting or cancelling
     * restarts it, so the bars stay up during touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mMediaGestureDetector.testDebug(this, event);
        if (mShowingControlBar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setHideControlBarLater(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setHideControlBarLater(true);
                    break;
                default:
                    break;
            }
        }
        // The child result is ignored and true is returned, so this view keeps receiving the rest
        // of every gesture.
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Touches that no child consumed go to the gesture detector with this view as the source.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mMediaGestureDetector.onTouchEvent(this, event);
    }

    /**
     * Video views get the shared touch listener so gestures also work over the video surface.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);
        videoView.setOnTouchListener(mOnTouchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onUnbindVideoView() {
        // The listener is cleared before super unbinds, while mVideoView still points at the bound
        // view.
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setOnTouchListener(null);
        }
        super.onUnbindVideoView();
    }

    /**
     * Pause, resume, seek and completion all change the playback flags, so each of these callbacks
     * refreshes the views at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshComponents();
    }

    @Override
    protected void onSeek(long seekPosition) {
        super.onSeek(seekPosition);
        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();
        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();
        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        refreshComponents();
    }

    /**
     * Position ticks update only the seek state; flags change through the other callbacks.
     */
    @Override
    protected void onPositionUpdate(long position) {
        updateSeekState(position);
    }

    /**
     * Selectors drop their loaded options so they do not show stale choices for the next media.
     */
    @Override
    protected void onReset(boolean forOpening) {
        super.onReset(forOpening);
        for (Selector selector : mSelectors) {
            selector.onReset();
        }
    }

    @Override
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int id) {
        super.onBitrateLoaded(bitrates, id);
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector)selector).onBitrateLoaded(bitrates, id);
            }
        }
        // Posted rather than run at once, so a burst of loaded callbacks ends in one refresh.
        postRefreshComponents();
    }

    @Override
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int id) {
        super.onAudioStreamLoaded(streams, id);
        for (Selector selector : mSelectors) {
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector)selector).onAudioStreamsLoaded(streams, id);
            }
        }
        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionDetected(int channel) {
        super.onClosedCaptionDetected(channel);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector)selector).onClosedCaptionDetected(channel);
            }
        }
        postRefreshComponents();
    }

    /**
     * Only the selectors are told; no refresh follows because the detected caption flag is
     * unchanged.
     */
    @Override
    protected void onClosedCaptionSwitched(int channel) {
        super.onClosedCaptionSwitched(channel);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector)selector).onClosedCaptionSwitched(channel);
            }
        }
    }

    /**
     * Entering debug mode starts the debug timer, which stops itself on its next tick once debug
     * mode ends.
     */
    @Override
    protected void onDebugModeChanged(boolean inDebugMode) {
        super.onDebugModeChanged(inDebugMode);
        refreshComponents();
        if (inDebugMode) {
            startUpdateDebugRenders();
        }
    }

    @Override
    protected void onBufferStateChanged(boolean buffering) {
        super.onBufferStateChanged(buffering);
        refreshComponents();
    }

    /**
     * The keep rule depends on the connection, so it is re-evaluated before the views are
     * refreshed.
     */
    @Override
    protected void onConnectionChanged(MediaConnection connection, boolean enabled) {
        super.onConnectionChanged(connection, enabled);
        setKeepControlBar(mRequestedKeepControlBar);
        refreshComponents();
    }

    @Override
    protected void onConnectionStatusUpdated() {
        super.onConnectionStatusUpdated();
        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        refreshComponents();
    }

    /**
     * The system UI bar is created once and reused; later calls only switch it back on.
     */
    @Override
    protected void onFullScreenSystemUiEnabled() {
        super.onFullScreenSystemUiEnabled();
        FullScreenSystemUiControlBar bar = mFullScreenSystemUiControlBar;
        if (bar == null) {
            bar = new FullScreenSystemUiControlBar(this);
            bar.setSupported(true);
            addControlBar(bar);
            mFullScreenSystemUiControlBar = bar;
        } else {
            bar.setSupported(true);
        }
    }

    @Override
    protected void onFullScreenSystemUiDisabled() {
        super.onFullScreenSystemUiDisabled();
        FullScreenSystemUiControlBar bar = mFullScreenSystemUiControlBar;
        if (bar != null) {
            bar.setSupported(false);
        }
    }

    /**
     * Shows the control bars together with the system UI.
     */
    @Override
    protected void onFullScreenSystemUiShown() {
        super.onFullScreenSystemUiShown();
        showControlBar();
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        refreshComponents();
    }

    /**
     * Hook for subclasses; the listener bound through bindOnClickListener calls it.
     */
    protected void onClickBoundView(View v) {
        // Do nothing...
    }

    /**
     * The flags are rebuilt from zero on each refresh, so a subclass overriding onUpdateFlags must
     * set every bit it needs again.
     */
    protected void onRefreshComponents() {
        int lastFlags = mCurrentFlags;
        mCurrentFlags = 0;
        onUpdateFlags();
        final int currFlags = mCurrentFlags;
        // XOR keeps only the bits that differ; for example, a move from playing to paused flips
        // FLAG_IS_PLAYING alone, and only views bound to it are updated.
        int changed = currFlags ^ lastFlags;
        // The first refresh flips FLAG_INITIALIZED, so changed becomes -1 and every view gets its
        // full initial state.
        if ((FLAG_INITIALIZED & changed) != 0) {
            changed = -1;
        }
        if (changed != 0) {
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {
                View target = entry.getKey();
                TagProperties properties = entry.getValue();
                properties.setFlags(target, currFlags, changed);
            }
        }
        // The seek state copies the new flags before recomputing, because updateSeekState reads
        // playback, completed and live from it.
        SeekState seekState = mSeekState;
        seekState.playback = getFlags(FLAG_IN_PLAYBACK_STATE);
        seekState.completed = getFlags(FLAG_IS_COMPLETED);
        seekState.live = getFlags(FLAG_IS_LIVE);
        updateSeekState(getCurrentPosition());
    }

    // ControlBar
    public void addControlBar(ControlBar bar) {
        // A new bar takes the current shown or hidden state straight away.
        if (bar != null) {
            mControlBars.add(bar);
            if (!mShowingControlBar) {
                bar.hide(true);
            } else {
                bar.show(true);
            }
        }
    }

    public void removeControlBar(ControlBar bar) {
        if (bar != null) {
            mControlBars.remove(bar);
        }
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ControlBar> getControlBars() {
        return mControlBars;
    }

    /**
     * The request is kept so callbacks that change the other inputs can recompute the result
     * later.
     */
    public void setKeepControlBar(boolean keepControlBar) {
        mRequestedKeepControlBar = keepControlBar;

        // For example, with keepControlBar false but a selector open, the bars still stay up until
        // onFinishSelecting recomputes the rule.
        boolean computedKeepControlBar = keepControlBar || mSelecting
                || (mKeepControlBarsWhenMediaConnectionEnabled && isMediaConnectionEnabled());
        mComputedKeepControlBar = computedKeepControlBar;

        // Keeping shows the bars without auto-hide; releasing only starts the hide timer, so the
        // bars fade after the normal delay.
        if (computedKeepControlBar) {
            showControlBar(false, true);
        } else if (mShowingControlBar) {
            setHideControlBarLater(true);
        }
    }

    public void showControlBar() {
        showControlBar(true, true);
    }

    /**
     * The timer is set first and applies even when the bars are already showing, so
     * showControlBar(false, ...) also cancels a pending hide.
     */
    protected void showControlBar(boolean hideLater, boolean animation) {
        setHideControlBarLater(hideLater);

        if (!mShowingControlBar) {
            // Runs only when the bars are not yet showing.
            showFromVideoView();

            // If no bar can be shown, mShowingControlBar stays false and nothing is shown.
            boolean shouldShow = false;
            for (ControlBar bar : mControlBars) {
                if (bar.isShowable()) {
                    shouldShow = true;
                    break;
                }
            }

            if (shouldShow) {
                mShowingControlBar = true;
                for (ControlBar bar : mControlBars) {
                    bar.show(animation);
                }
            }
        }
    }

    public void hideControlBar() {
        hideControlBar(true);
    }

    /**
     * Clears the pending timer even when kept, so a kept bar is not hidden by an old message.
     */
    protected void hideControlBar(boolean animation) {
        setHideControlBarLater(false);
        if (mShowingControlBar && !mComputedKeepControlBar) {
            mShowingControlBar = false;
            for (ControlBar bar : mControlBars) {
                bar.hide(animation);
            }
        }
    }

    /**
     * True only when none of the direct children is visible.
     */
    protected boolean canHideController() {
        for (int i = 0, c = getChildCount(); i < c; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        return true;
    }

    protected void setHideControlBarLater(boolean hide) {
        // Repeating the same value does nothing, so a running timer is not restarted by a second
        // true.
        if (mHideControlBarLater != hide) {
            mHideControlBarLater = hide;
            Handler handler = mHandler;
            handler.removeMessages(MSG_HIDE_CONTROL_BAR);
            if (hide) {
                int delayMillis = mHideControlBarsDelay;
                // A delay of zero or less leaves the bars up until hidden by hand.
                if (delayMillis > 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(
                            MSG_HIDE_CONTROL_BAR), delayMillis);
                }
            }
        }
    }

    // SeekState
    public void addSeekStateObserver(SeekStateObserver o) {
        if (o != null) {
            // A new observer gets the current state at once, before any later change.
            o.onStateChanged(mSeekState);
            mSeekStateObservers.add(o);
        }
    }

    public void removeSeekStateObserver(SeekStateObserver o) {
        if (o != null) {
            mSeekStateObservers.remove(o);
        }
    }

    /**
     * One listener is shared by all providers; removal sets it to null on that provider only.
     */
    public void addSeekStateProvider(SeekStateProvider p) {
        if (p != null) {
            p.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    public void removeSeekStateProvider(SeekStateProvider p) {
        if (p != null) {
            p.setOnSeekStateChangeListener(null);
        }
    }

    public void notifySeekStateChanged() {
        SeekState state = mSeekState;

        for (SeekStateObserver observer : mSeekStateObservers) {
            observer.onStateChanged(state);
        }
    }

    /**
     * Fills mSeekState and notifies observers; the three branches are not in playback, a usable
     * seek range, and a range with no length.
     */
    private void updateSeekState(long currentPosition) {
        MediaTimeFormat timeFormat = getTimeFormat();
        SeekState state = mSeekState;
        // Outside playback only the texts are reset to formatNone; the numeric fields keep their
        // last values.
        if (!state.playback) {
            CharSequence none = timeFormat.formatNone();
            state.durationString = none;
            state.positionString = none;
            state.mediaPositionString = none;
            notifySeekStateChanged();
        } else {
            DataType.SeekRange range = getSeekRange();
            boolean live = state.live;
            long beginTime = range != null ? range.beginTime : 0;
            long endTime = range != null ? range.endTime : 0;
            long duration = endTime - beginTime;
            state.beginTime = beginTime;
            state.endTime = endTime;
            state.duration = duration;

            // Example on demand: range 0 to 60000 at position 45000 gives offset 45000 and percent
            // 0.75; live, the offset is 45000 - 60000 = -15000 and the percent is 1 + (-15000 /
            // 60000) = 0.75.
            if (duration > 0) {
                state.available = true;

                state.durationString = timeFormat.formatDuration(duration, live);

                long mediaOffset, mediaPosition;
                float mediaPercent;
                if (!state.completed) {
                    mediaPosition = currentPosition;
                    if (live) {
                        mediaOffset = mediaPosition - endTime;
                        mediaPercent = 1F + ((float)mediaOffset / (float)duration);
                    } else {
                        mediaOffset = mediaPosition - beginTime;
                        mediaPercent = (float)mediaOffset / (float)duration;
                    }
                } else {
                    // Completed media shows the end: offset 0 for live, the full duration
                    // otherwise, and percent 1.
                    mediaPosition = endTime;
                    mediaOffset = live ? 0 : duration;
                    mediaPercent = 1F;
                }
                CharSequence mediaPositionString = timeFormat.formatPosition(mediaOffset, live);
                state.mediaPosition = mediaPosition;
                state.mediaOffset = mediaOffset;
                state.mediaPercent = mediaPercent;
                state.mediaPositionString = mediaPositionString;

                long offset = mediaOffset, position = mediaPosition;
                CharSequence positionString = mediaPositionString;
                if (state.dragging) {
                    // A dragged percent is turned into a time offset from beginTime. For live
                    // streams the offset is measured back from the live edge, as for playback.
                    // For example, with percent 0.75 and duration 60000, draggedOffset is 45000
                    // and the live offset is -15000.
                    long draggedOffset = (long)(state.percent * duration);
                    offset = live ? draggedOffset - duration : draggedOffset;
                    position = beginTime + draggedOffset;
                    positionString = timeFormat.formatPosition(offset, live);
                } else {
                    // The percent follows playback only when nobody is dragging, so a drag keeps
                    // its own value against position ticks.
                    state.percent = mediaPercent;
                }
                state.position = position;
                state.offset = offset;
                state.positionString = positionString;

                notifySeekStateChanged();
            } else {
                // Without a usable range the bar sits full, and the position text is shown only
                // when checkExtraFeatures(1) allows it.
                long mediaPosition = currentPosition;
                long mediaOffset = mediaPosition - beginTime;

                state.available = false;
                state.mediaPosition = mediaPosition;
                state.position = mediaPosition;
                state.mediaOffset = mediaOffset;
                state.offset = mediaOffset;

                state.mediaPercent = 1F;
                state.percent = 1F;

                state.durationString = timeFormat.formatDuration(duration, live);

                CharSequence mediaPositionString;
                if (!checkExtraFeatures(1)) {
                    mediaPositionString = timeFormat.formatNone();
                } else {
                    mediaPositionString = timeFormat.formatPosition(mediaOffset, false);
                }
                state.mediaPositionString = mediaPositionString;
                state.positionString = mediaPositionString;

                notifySeekStateChanged();
            }
        }
    }

    /**
     * draggedFrom records which provider drives the drag, or null for gesture and rewind/forward
     * drags.
     */
    public void trackSeekGroupDragging(SeekStateProvider draggedFrom, float percent) {
        SeekState state = mSeekState;
        state.percent = percent;
        state.dragging = true;
        state.draggedFrom = draggedFrom;
        updateSeekState(getCurrentPosition());
    }

    /**
     * The drag state is cleared before the seek; with no seek range no seek is made and the seek
     * state is not recomputed here.
     */
    public void finishSeekGroupDragging(float finishedPercent) {
        SeekState state = mSeekState;
        state.percent = finishedPercent;
        state.dragging = false;
        state.draggedFrom = null;

        DataType.SeekRange seekRange = getSeekRange();
        if (seekRange != null) {
            long beginTime = seekRange.beginTime;
            long duration = seekRange.endTime - beginTime;
            if (duration > 0) {
                // For example, range 1000 to 61000 at percent 0.5 seeks to 1000 + 30000 = 31000.
                seekTo(beginTime + (long)(duration * finishedPercent));
            }
            updateSeekState(getCurrentPosition());
        }
    }

    // Selector
    public void addSelector(Selector selector) {
        // The change listeners are set by each type the selector implements, and every selector
        // gets the open and close listener that keeps the bars up.
        if (selector != null) {
            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector)selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector)selector).setOnClosedCaptionChangeListener(
                    mOnClosedCaptionChangeListener);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector)selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }
            mSelectors.add(selector);
        }
    }

    public void removeSelector(Selector selector) {
        // Mirrors addSelector, clearing each listener it set.
        if (selector != null) {
            selector.setOnSelectorChangeListener(null);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector)selector).setOnBitrateChangeListener(null);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector)selector).setOnClosedCaptionChangeListener(null);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector)selector).setOnAudioStreamChangeListener(null);
            }
            mSelectors.remove(selector);
        }
    }

    // DebugRender
    public void addDebugRender(DebugRender r) {
        // Adding a render may start the debug timer when debug mode is already on.
        if (r != null) {
            mDebugRenders.add(r);
            startUpdateDebugRenders();
        }
    }

    public void removeDebugRender(DebugRender r) {
        if (r != null) {
            mDebugRenders.remove(r);
        }
    }

    /**
     * Starts the timer only if it is not running, so adding several renders does not start it
     * twice.
     */
    private void startUpdateDebugRenders() {
        if (canUpdateDebugRenders() && !mDebugTimer.isUpdating()) {
            mDebugTimer.startUpdate();
        }
    }

    private boolean canUpdateDebugRenders() {
        return isInDebugMode() && !mDebugRenders.isEmpty();
    }

    /**
     * Pause/resume playing.
     */
    public void togglePauseResume() {
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    /**
     * Toggles full-screen, call {@link #setFullScreen(boolean)} inner.
     */
    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    /**
     * Back pressed, call {@link #setFullScreen(boolean)} inner.
     * @return Has changed fullscreen mode.
     */
    public boolean back() {
        // Returns whether the call left full screen, so a caller can tell whether it handled the
        // back press.
        boolean ret = isFullScreen();
        if (ret) {
            setFullScreen(false);
        }
        return ret;
    }

    /**
     * Retries playing, calls {@link #resumeMedia()} inner unless the
     * {@link OnRetryListener} has handled it.
     */
    public void retry() {
        // A listener returning false lets the normal resumeMedia() run.
        if (mOnRetryListener != null) {
            if (mOnRetryListener.onRetry(this)) {
                return;
            }
        }
        resumeMedia();
    }

    /**
     * Quickly rewind.
     */
    public void rewind() {
        // Goes through the multi-click detector, so quick repeats add up to one seek.
        mFRMultiClickDetector.onClick(-mFastForwardRewindOffset);
    }

    /**
     * Quickly move forward.
     */
    public void forward() {
        mFRMultiClickDetector.onClick(mFastForwardRewindOffset);
    }

    /**
     * Any view bound here reports clicks to onClickBoundView.
     */
    protected final void bindOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Creates the map when needed, and a later label for the same id replaces the earlier one.
     */
    protected final void addBuiltInTag(int id, String label) {
        SparseArray<String> tags = mBuiltInTags;
        if (tags == null) {
            tags = new SparseArray<>();
            mBuiltInTags = tags;
        }

        tags.put(id, label);
    }

    /**
     * -1 is View.NO_ID, the id of views that have none, so they never match a built-in tag.
     */
    protected final String getBuiltInTag(int id) {
        SparseArray<String> tags = mBuiltInTags;
        if ((id != -1) && (tags != null)) {
            return tags.get(id);
        } else {
            return null;
        }
    }

    /**
     * The caller's listener; it receives events after this controller's own scanner.
     */
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

    /**
     * Overridden so a caller cannot replace the internal listener that tracks descendants.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListener_Stub = listener;
    }

    /**
     * Each call returns the same editor already in editing mode, and its changes reach views only
     * on commit().
     */
    public CommonTextsEditor editTexts() {
        CommonTextsEditor editor = mTextsEditor;
        if (editor == null) {
            editor = createTextsEditor();
            mTextsEditor = editor;
        }

        return editor.edit();
    }

    /**
     * Replaces any click listener the view had with a reflective call on this controller.
     */
    protected void bindClickFunction(View view, String click) {
        if (view != null) {
            view.setOnClickListener(new OnFunctionClickListener(this, click));
        }
    }

    /**
     * Works on masks, so several flags can be set or cleared in one call.
     */
    protected void setFlags(int flags, boolean on) {
        final int currentFlags = mCurrentFlags;
        mCurrentFlags = on ? (currentFlags | flags) : (currentFlags & ~flags);
    }

    protected boolean getFlags(int flags) {
        return (mCurrentFlags & flags) != 0;
    }

    /**
     * Reads every input first and then sets each flag, so one refresh sees one consistent
     * snapshot.
     */
    protected void onUpdateFlags() {
        final int state = getControllerState();
        final boolean inDebugMode = isInDebugMode();
        // Controller states map to single values: 1 idle, 2 loading, 4 error, 8 playback.
        final boolean idle = state == 1;
        final boolean loading = state == 2;
        final boolean error = state == 4;
        final boolean playback = state == 8;
        final boolean playing = isPlaying();
        final boolean buffering = isBuffering();
        final boolean completed = isCompleted();
        final boolean live = isLive();
        final boolean mbr = isMbr();
        final boolean hasClosedCaption = hasClosedCaption();
        final boolean isMultiAudioStreams = isMultiAudioStreams();
        final boolean isFullScreen = isFullScreen();
        final boolean isSupportFullscreenControls = mSupportFullscreenControls;
        final boolean isLandscape = isLandscape();
        final boolean isExpanded = isFullScreen && isLandscape;
        final boolean isConnectionEnabled = isMediaConnectionEnabled();
        setFlags(FLAG_INITIALIZED, true);
        setFlags(FLAG_TRUE, true);
        setFlags(FLAG_FALSE, false);
        setFlags(FLAG_IN_DEBUG_MODE, inDebugMode);
        setFlags(FLAG_IN_IDLE_STATE, idle);
        setFlags(FLAG_IN_LOADING_STATE, loading);
        setFlags(FLAG_IN_ERROR_STATE, error);
        setFlags(FLAG_IN_PLAYBACK_STATE, playback);
        setFlags(FLAG_IS_PLAYING, playing);
        setFlags(FLAG_IS_BUFFERING, buffering);
        setFlags(FLAG_IS_COMPLETED, completed);
        setFlags(FLAG_IS_LIVE, live);
        setFlags(FLAG_IS_MBR, mbr);
        setFlags(FLAG_IS_CC_DETECTED, hasClosedCaption);
        setFlags(FLAG_IS_MULTI_AUDIO, isMultiAudioStreams);
        setFlags(FLAG_IS_FULLSCREEN, isFullScreen);
        setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, isSupportFullscreenControls);
        setFlags(FLAG_IS_LANDSCAPE, isLandscape);
        setFlags(FLAG_IS_EXPANDED, isExpanded);
        setFlags(FLAG_IS_CONNECTION_ENABLED, isConnectionEnabled);
    }

    /**
     * Creates the entry on demand; the tag callback relies on this when it stores a pair.
     */
    private TagProperties getTagProperties(View target) {
        return getTagProperties(target, true);
    }

    /**
     * With createIfNotExists false a view with no tags gives null, and the caller must check it.
     */
    private TagProperties getTagProperties(View target, boolean createIfNotExists) {
        TagProperties properties = mTagProperties.get(target);
        if (createIfNotExists && properties == null) {
            properties = new TagProperties();
            mTagProperties.put(target, properties);
        }

        return properties;
    }

    /**
     * Dropped once the view leaves the hierarchy, so later refreshes no longer touch it.
     */
    private void removeTagProperties(View target) {
        mTagProperties.remove(target);
    }

    /**
     * Only one listener is kept; null removes it.
     */
    public void setOnRetryListener(OnRetryListener l) {
        mOnRetryListener = l;
    }
}
