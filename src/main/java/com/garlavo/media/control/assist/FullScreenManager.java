/*
 * Puts a target view into full screen inside its window by stretching it and each ancestor up to
 * the root view and hiding their siblings, and later undoes every change from a recorded
 * FullscreenToken. setFullScreen drives both directions. Entry saves the system UI visibility, or
 * sets the window fullscreen flag, and can force a requested orientation before the view hierarchy
 * is changed; exit restores all of it from the same token. setFullScreenSystemUiSupported must be
 * called before entering for the system UI path to be used in that session. While enabled,
 * system-reported visibility changes reach the protected hooks, and a UI hidden within a second of
 * being shown gets the hide flags applied again when that second ends.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.LinkedList;

public class FullScreenManager {

    // ****************************************************************************************************************
    //
    // Statics
    //
    // ****************************************************************************************************************

    private static final long MIN_HIDE_SYSTEM_UI_INTERVAL = 1000; // millis.
    /**
     * The only message the handler handles. Any direct visibility change removes it, so a pending
     * re-hide cannot override that change.
     */
    private static final int MESSAGE_HIDE_SYSTEM_UI = 1;

    // ****************************************************************************************************************
    //
    // Fields
    //
    // ****************************************************************************************************************

    private final View mTarget;
    /**
     * The upward walk on entry stops at this view. It defaults to the target's root view.
     */
    private final View mRoot;

    /**
     * True only while system UI is supported and the manager is in full screen. A flip fires the
     * enabled or disabled hook.
     */
    private boolean mFullScreenSystemUiEnabled;

    /**
     * The requested support ANDed with SystemUiCompat.isSystemUiSupported(). updateScreen reads it
     * on entry to choose between system UI flags and the window flag.
     */
    private boolean mFullScreenSystemUiSupported;
    /**
     * The last shown state seen by onSystemUiVisibilityChange. Only changes to it trigger any
     * work.
     */
    private boolean mFullScreenSystemUiShown;
    /**
     * Animation-clock time of the latest change from hidden to shown. It is the start of the
     * one-second window for re-hiding.
     */
    private long mFullScreenSystemUiShownTimeMillis;
    /**
     * UNSPECIFIED leaves the activity's orientation untouched on entry and exit.
     */
    private int mFullScreenOrientation;

    /**
     * Created on the first scheduled re-hide. The Handler(Callback) constructor binds it to the
     * looper of the thread running that code.
     */
    private Handler mFullScreenSystemUiHandler;

    /**
     * Non-null exactly while in full screen. It holds everything exit needs to undo entry.
     */
    private FullscreenToken mFullscreenToken;

    // ****************************************************************************************************************
    //
    // Constructors
    //
    // ****************************************************************************************************************

    public FullScreenManager(View target) throws NullPointerException {
        this(target, null);
    }

    public FullScreenManager(View target, View root) throws NullPointerException {
        if (target == null) {
            throw new NullPointerException("Target cannot be null.");
        }
        mTarget = target;
        mRoot = root == null ? target.getRootView() : root;
        mFullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // System-originated visibility changes are routed with fromSystem set to true, which is
        // the only path that fires the shown and hidden hooks and schedules a re-hide.
        SystemUiCompat.setOnSystemUiVisibilityChangeListener(target, new SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                FullScreenManager.this.onSystemUiVisibilityChange(visibility, true);
            }
        });
    }

    // ****************************************************************************************************************
    //
    // Template APIs
    //
    // ****************************************************************************************************************

    protected void onFullScreenSystemUiEnabled() {
    }

    /**
     * The enabled and disabled hooks fire from setFullScreenSystemUiEnabled, only when the
     * combined state actually changes.
     */
    protected void onFullScreenSystemUiDisabled() {
    }

    /**
     * The shown and hidden hooks fire on system visibility changes while enabled, and on every
     * window focus change whether enabled or not.
     */
    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    // ****************************************************************************************************************
    //
    // Public APIs
    //
    // ****************************************************************************************************************

    public boolean isFullScreen() {
        return mFullscreenToken != null;
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenSystemUiEnabled;
    }

    public void setFullScreen(boolean fullScreen) {
        // A request for the current state does nothing. After entry or exit the enabled state is
        // re-evaluated, so with support on it turns on at entry and off at exit.
        if (fullScreen != isFullScreen()) {
            if (fullScreen) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
            setFullScreenSystemUiEnabled(mFullScreenSystemUiSupported, fullScreen);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenOrientation = orientation;
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        // Support set while already in full screen only changes the enabled state. That session
        // keeps the window-flag path it entered with, because no systemUiToken was saved.
        mFullScreenSystemUiSupported = supported && SystemUiCompat.isSystemUiSupported();
        setFullScreenSystemUiEnabled(mFullScreenSystemUiSupported, isFullScreen());
        if (mFullScreenSystemUiSupported) {
            // Syncs the shown state and timestamp with the current visibility and cancels a
            // pending re-hide. Because fromSystem is false, no hook fires and no re-hide is
            // scheduled.
            onSystemUiVisibilityChange(SystemUiCompat.getSystemUiVisibility(mTarget), false);
        }
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        // Ignored unless enabled. Both branches go through setSystemUiVisibility, which also
        // cancels a pending re-hide.
        if (isFullScreenSystemUiEnabled()) {
            if (shown) {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN);
            } else {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Reads the visibility directly and reports it to a hook. It does not check the enabled
        // state or update mFullScreenSystemUiShown.
        final int visibility = SystemUiCompat.getSystemUiVisibility(mTarget);
        final boolean shown = SystemUiCompat.isSystemUIShown(visibility);
        if (shown) {
            onFullScreenSystemUiShown();
        } else {
            onFullScreenSystemUiHidden();
        }
    }

    // ****************************************************************************************************************
    //
    // Full screen helpers
    //
    // ****************************************************************************************************************

    private void enterFullScreen() {
        if (!isFullScreen()) {
            final FullscreenToken fullscreenToken = mFullscreenToken;
            if (fullscreenToken != null) {
                fullscreenToken.destroy();
            } else {
                // The token must exist before updateScreen and the recursive walk, since both
                // write into it.
                mFullscreenToken = new FullscreenToken();
            }
            // The screen state (system UI or window flag, and orientation) is saved and changed
            // before any view is modified.
            updateScreen(true);
            // The target keeps its own padding, because processPadding is false here; only its
            // ancestors have their padding cleared.
            enterFullScreen(mTarget, false);
        }
    }

    /**
     * Recursive step for one view. It forces the size to MATCH_PARENT and the margins to zero,
     * clears the padding for ancestors, and saves the originals in one LayoutToken. It then hides
     * the view's siblings and repeats on its parent. Example: a target in a LinearLayout next to a
     * visible TextView, with the layout directly under mRoot. The target is stretched, the
     * TextView goes from VISIBLE to GONE and is recorded, then the layout is processed with
     * padding, and since its parent is mRoot the walk ends there with requestLayout.
     */
    private void enterFullScreen(View target, boolean processPadding) {
        if (target != null) {
            final FullscreenToken fullscreenToken = mFullscreenToken;

            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp != null) {
                LayoutToken layoutToken = null;

                // The first step that finds a non-default value creates the token, and later steps
                // add to it. A view already at MATCH_PARENT with zero margins and zero padding
                // gets no token.
                layoutToken = processSize(target, lp, layoutToken);
                layoutToken = processMargin(target, lp, layoutToken);

                if (processPadding) {
                    layoutToken = processPadding(target, layoutToken);
                }

                if (layoutToken != null) {
                    if (fullscreenToken.layoutTokens == null) {
                        fullscreenToken.layoutTokens = new LinkedList<LayoutToken>();
                    }
                    fullscreenToken.layoutTokens.add(layoutToken);
                }
            }

            final ViewParent parent = target.getParent();
            // Reaching mRoot, or a parent that is not a ViewGroup, ends the walk with a layout
            // request on the current view.
            if (parent == mRoot || !(parent instanceof ViewGroup)) {
                target.requestLayout();
            } else {
                final ViewGroup group = (ViewGroup) parent;
                final int count = group.getChildCount();

                for (int i = 0; i < count; i++) {
                    final View child = group.getChildAt(i);
                    if (child != target) {
                        // GONE siblings are neither touched nor recorded, so exit leaves them as
                        // they are. VISIBLE and INVISIBLE siblings go into separate lists so each
                        // gets back its exact state.
                        switch (child.getVisibility()) {
                            case View.VISIBLE: {
                                child.setVisibility(View.GONE);
                                if (fullscreenToken.visibleTokens == null) {
                                    fullscreenToken.visibleTokens = new LinkedList<View>();
                                }
                                fullscreenToken.visibleTokens.add(child);
                                break;
                            }
                            case View.INVISIBLE: {
                                child.setVisibility(View.GONE);
                                if (fullscreenToken.invisibleTokens == null) {
                                    fullscreenToken.invisibleTokens = new LinkedList<View>();
                                }
                                fullscreenToken.invisibleTokens.add(child);
                                break;
                            }
                        }
                    }
                }

                // Ancestors are processed with padding cleared as well.
                enterFullScreen(group, true);
            }
        }
    }

    private void exitFullScreen() {
        if (isFullScreen()) {
            final FullscreenToken fullscreenToken = mFullscreenToken;
            if (fullscreenToken != null) {
                // Restores in this order: screen state first, then layout params, then sibling
                // visibility, all from the same token.
                updateScreen(false);

                if (fullscreenToken.layoutTokens != null) {
                    for (final LayoutToken layoutToken : fullscreenToken.layoutTokens) {
                        // Padding and size are restored unconditionally; a token holds the view's
                        // padding from its creation, and one recorded only for margins or padding
                        // holds MATCH_PARENT size, which equals the value set on entry.
                        layoutToken.view.setPadding(layoutToken.leftPadding, layoutToken.topPadding, layoutToken.rightPadding, layoutToken.bottomPadding);
                        final ViewGroup.LayoutParams lp = layoutToken.view.getLayoutParams();
                        if (lp != null) {
                            lp.width = layoutToken.width;
                            lp.height = layoutToken.height;
                            // Margins are restored only for margin-type params. A token made only
                            // for size or padding holds zero margins, which equals what entry set,
                            // so restoring them changes nothing.
                            if (lp instanceof ViewGroup.MarginLayoutParams) {
                                final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                                margin.topMargin = layoutToken.topMargin;
                                margin.leftMargin = layoutToken.leftMargin;
                                margin.rightMargin = layoutToken.rightMargin;
                                margin.bottomMargin = layoutToken.bottomMargin;
                            }
                        }
                    }
                }

                if (fullscreenToken.visibleTokens != null) {
                    for (final View child : fullscreenToken.visibleTokens) {
                        child.setVisibility(View.VISIBLE);
                    }
                }

                if (fullscreenToken.invisibleTokens != null) {
                    for (final View child : fullscreenToken.invisibleTokens) {
                        child.setVisibility(View.INVISIBLE);
                    }
                }

                fullscreenToken.destroy();
                // Dropping the token makes isFullScreen() false, and the next entry creates a new
                // one.
                mFullscreenToken = null;
            }
        }
    }

    // ****************************************************************************************************************
    //
    // Update Screen
    //
    // ****************************************************************************************************************

    private void updateScreen(boolean fullScreen) {
        // Both directions need mFullscreenToken to be non-null, so this runs only after entry
        // creates the token and before exit drops it.
        final FullscreenToken fullscreenToken = mFullscreenToken;

        // Null when the target's context is not itself an Activity. The window flag and
        // orientation steps are then skipped.
        final Activity activity = getActivity(mTarget);

        if (fullScreen) {
            if (mFullScreenSystemUiSupported) {
                // A saved non-null visibility later selects the system UI restore path on exit.
                // Without support, the window flag is used instead.
                fullscreenToken.systemUiToken = SystemUiCompat.getSystemUiVisibility(mTarget);
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            } else if (activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (activity != null) {
                final int orientation = mFullScreenOrientation;
                // The original orientation is saved whenever a full-screen orientation is set,
                // even if the two are equal. Example: an activity in portrait forced to landscape;
                // on exit the requested landscape differs from the saved portrait, so portrait is
                // requested again.
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    final int originalOrientation = activity.getRequestedOrientation();
                    fullscreenToken.screenOrientationToken = originalOrientation;
                    if (originalOrientation != orientation) {
                        activity.setRequestedOrientation(orientation);
                    }
                }
            }
        } else {
            if (fullscreenToken.systemUiToken != null) {
                setSystemUiVisibility(fullscreenToken.systemUiToken);
            } else if (activity != null) {
                // setFlags with mask FLAG_FULLSCREEN and value 0 clears only that bit.
                activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (activity != null) {
                final Integer originalOrientation = fullscreenToken.screenOrientationToken;
                if (originalOrientation != null) {
                    if (originalOrientation.intValue() != activity.getRequestedOrientation()) {
                        activity.setRequestedOrientation(originalOrientation.intValue());
                    }
                }
            }
        }
    }

    // ****************************************************************************************************************
    //
    // System UI helpers
    //
    // ****************************************************************************************************************

    private void setFullScreenSystemUiEnabled(boolean fullScreenSystemUiSupported, boolean fullScreen) {
        // Example: supported is true and fullScreen is false, so enabled is false, and if it was
        // true before, the disabled hook fires.
        final boolean enabled = fullScreenSystemUiSupported && fullScreen;
        if (mFullScreenSystemUiEnabled != enabled) {
            mFullScreenSystemUiEnabled = enabled;
            if (enabled) {
                onFullScreenSystemUiEnabled();
            } else {
                onFullScreenSystemUiDisabled();
            }
        }
    }

    private void setSystemUiVisibility(int visibility) {
        // Any explicit visibility change cancels a pending re-hide, so an explicit show is not
        // undone later.
        if (mFullScreenSystemUiHandler != null) {
            mFullScreenSystemUiHandler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
        }
        SystemUiCompat.setSystemUiVisibility(mTarget, visibility);
    }

    /**
     * Acts only when the shown state flips. A flip records the show time and cancels a pending
     * re-hide. Only changes from the system while enabled schedule a re-hide and fire hooks.
     */
    private void onSystemUiVisibilityChange(int visibility, boolean fromSystem) {
        final boolean shown = SystemUiCompat.isSystemUIShown(visibility);
        if (mFullScreenSystemUiShown != shown) {
            mFullScreenSystemUiShown = shown;

            if (shown) {
                mFullScreenSystemUiShownTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            }

            if (mFullScreenSystemUiHandler != null) {
                mFullScreenSystemUiHandler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
            }

            if (fromSystem && isFullScreenSystemUiEnabled()) {
                if (!shown) {
                    // Example: shown at 5000 ms and hidden by the system at 5300 ms gives an
                    // interval of 300, which is under 1000, so hide flags are applied again after
                    // 700 ms, at about 6000.
                    final long timeInterval = AnimationUtils.currentAnimationTimeMillis()
                            - mFullScreenSystemUiShownTimeMillis;
                    if (timeInterval < MIN_HIDE_SYSTEM_UI_INTERVAL) {
                        Handler handler = mFullScreenSystemUiHandler;
                        if (handler == null) {
                            handler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == MESSAGE_HIDE_SYSTEM_UI) {
                                        setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            mFullScreenSystemUiHandler = handler;
                        }
                        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SYSTEM_UI, Math.max(MIN_HIDE_SYSTEM_UI_INTERVAL - timeInterval, 0));
                    }
                }

                if (shown) {
                    onFullScreenSystemUiShown();
                } else {
                    onFullScreenSystemUiHidden();
                }
            }
        }
    }

    // ****************************************************************************************************************
    //
    // Full screen token helpers
    //
    // ****************************************************************************************************************

    private static final class FullscreenToken {

        /**
         * Boxed so that null means nothing was saved. It is set only when a full-screen
         * orientation other than UNSPECIFIED was requested.
         */
        private Integer screenOrientationToken;

        private LinkedList<LayoutToken> layoutTokens;

        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;

        /**
         * Null means entry used the window flag path. destroy() does not clear this field.
         */
        private Integer systemUiToken;

        private FullscreenToken() {
        }

        private void destroy() {
            screenOrientationToken = null;
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
        }
    }

    /**
     * A view's size, padding and margins as they were at entry. The margins default to zero and
     * the size to MATCH_PARENT, the values entry sets.
     */
    private static class LayoutToken {

        public final View view;

        public int width;
        public int height;

        public int topPadding;
        public int leftPadding;
        public int rightPadding;
        public int bottomPadding;

        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;

        /**
         * Size defaults match what entry sets, so a token created only for margins or padding
         * restores size to MATCH_PARENT; padding starts as the view's own, which exit restores.
         */
        public LayoutToken(View view) {
            this.view = view;
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.topPadding = view.getPaddingTop();
            this.leftPadding = view.getPaddingLeft();
            this.rightPadding = view.getPaddingRight();
            this.bottomPadding = view.getPaddingBottom();
        }
    }

    private LayoutToken processSize(View target, ViewGroup.LayoutParams lp, LayoutToken layoutToken) {
        // Either dimension differing from MATCH_PARENT saves both. Example: width 300 and height
        // WRAP_CONTENT are both saved, then both are set to MATCH_PARENT.
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT || lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(target);
            }
            layoutToken.width = lp.width;
            layoutToken.height = lp.height;

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return layoutToken;
    }

    private static LayoutToken processMargin(View target, ViewGroup.LayoutParams lp, LayoutToken layoutToken) {
        // Only MarginLayoutParams carry margins. Any non-zero side saves all four and zeroes them.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            if (margin.topMargin != 0 || margin.leftMargin != 0 || margin.rightMargin != 0 || margin.bottomMargin != 0) {
                if (layoutToken == null) {
                    layoutToken = new LayoutToken(target);
                }
                layoutToken.topMargin = margin.topMargin;
                layoutToken.leftMargin = margin.leftMargin;
                layoutToken.rightMargin = margin.rightMargin;
                layoutToken.bottomMargin = margin.bottomMargin;

                margin.topMargin = 0;
                margin.leftMargin = 0;
                margin.rightMargin = 0;
                margin.bottomMargin = 0;
            }
        }
        return layoutToken;
    }

    private static LayoutToken processPadding(View target, LayoutToken layoutToken) {
        final int topPadding = target.getPaddingTop();
        final int leftPadding = target.getPaddingLeft();
        final int rightPadding = target.getPaddingRight();
        final int bottomPadding = target.getPaddingBottom();
        // Any non-zero side saves all four padding values and clears them. Zero padding leaves the
        // token as it was, which still holds the constructor's copy of the padding.
        if (topPadding != 0 || leftPadding != 0 || rightPadding != 0 || bottomPadding != 0) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(target);
            }

            layoutToken.topPadding = topPadding;
            layoutToken.leftPadding = leftPadding;
            layoutToken.rightPadding = rightPadding;
            layoutToken.bottomPadding = bottomPadding;

            target.setPadding(0, 0, 0, 0);
        }
        return layoutToken;
    }

    // ****************************************************************************************************************
    //
    // Helpers
    //
    // ****************************************************************************************************************

    private static Activity getActivity(View view) {
        if (view != null) {
            final Context context = view.getContext();
            // Only a context that is directly an Activity counts; wrapped contexts give null.
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

}
