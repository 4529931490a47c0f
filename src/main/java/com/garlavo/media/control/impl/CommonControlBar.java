/*
 * Shows and hides a control bar with optional animations. Whether the bar can appear ("showable")
 * combines two flags: supported and requested visible. show and hide record the caller's intended
 * state in mShowing, but the view is only made visible while the bar is showable. When
 * setSupported or setRequestedVisible changes showability, onShowableChanged replays or cancels
 * that intent. The first show or hide call acts even if the state already matches, so the initial
 * visibility is applied exactly once. A hide animation ends by setting GONE through a listener
 * that ignores end callbacks caused by clearAnimation.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {

    /**
     * True until the first show or hide; while it is set, showability changes are not propagated,
     * because no visibility has been applied yet.
     */
    private boolean mFirst;

    private boolean mSupported;

    private boolean mRequestedVisible;

    /**
     * Intended state from the last show or hide call, kept even while the bar is not showable.
     */
    private boolean mShowing;

    /**
     * Animation flag from the last show call, reused when the bar becomes showable again.
     */
    private boolean mShowingAnimation;

    private Animation mShowAnimation;

    private Animation mHideAnimation;

    /**
     * Set only while clearAnimation runs, so the hide listener ignores the end callback that call
     * fires.
     */
    private boolean mTempBlockAnimationEndListener;

    public CommonControlBar(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonControlBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        mFirst = true;
        mSupported = true;
        mRequestedVisible = true;
        initStyleable(context, attrs);
        // Clickable so that touches landing on the bar are consumed instead of reaching views
        // beneath it.
        setClickable(true);
        setAnimationCacheEnabled(false);
        // Runs while mFirst is true, so it only records the values from the attributes and leaves
        // visibility untouched.
        updateState(mSupported, mRequestedVisible);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray x = context.obtainStyledAttributes(attrs, R.styleable.M_CommonControlBar, 0, 0);
            // A missing attribute keeps support enabled; an animation id of -1 means no animation
            // is loaded.
            mSupported = x.getBoolean(2, mSupported);
            final int showAnimation = x.getResourceId(0, -1);
            if (showAnimation != -1) {
                setShowAnimation(showAnimation);
            }
            final int hideAnimation = x.getResourceId(1, -1);
            if (hideAnimation != -1) {
                setHideAnimation(hideAnimation);
            }
            x.recycle();
        }
    }

    @Override
    public boolean isSupported() {
        return mSupported;
    }

    @Override
    public boolean isShowable() {
        return mSupported && mRequestedVisible;
    }

    @Override
    public void setSupported(final boolean supported) {
        if (mSupported != supported) {
            updateState(supported, mRequestedVisible);
        }
    }

    @Override
    public void setRequestedVisible(final boolean visible) {
        if (mRequestedVisible != visible) {
            updateState(mSupported, visible);
        }
    }

    @Override
    public void show(final boolean animation) {
        // Stored even when the bar is already showing, so a later showability change replays with
        // the latest flag.
        mShowingAnimation = animation;
        if (mFirst || !mShowing) {
            mFirst = false;
            mShowing = true;
            // When the bar is not showable, only the intent is recorded; onShowableChanged shows
            // the bar once it becomes showable.
            if (isShowable()) {
                this.onShow(animation);
            }
        }
    }

    @Override
    public void hide(final boolean animation) {
        final boolean first = mFirst;
        if (first || mShowing) {
            mFirst = false;
            mShowing = false;
            // The very first hide never animates, so the initial hidden state is applied
            // immediately.
            this.onHide(animation && !first);
        }
    }

    public void setShowAnimation(final int anim) {
        this.setShowAnimation(AnimationUtils.loadAnimation(getContext(), anim));
    }

    public void setShowAnimation(final Animation anim) {
        mShowAnimation = anim;
    }

    public void setHideAnimation(final int anim) {
        this.setHideAnimation(AnimationUtils.loadAnimation(getContext(), anim));
    }

    public void setHideAnimation(final Animation anim) {
        mHideAnimation = anim;
        if (anim != null) {
            // Only the hide animation gets the listener, which sets the deferred GONE when the
            // animation finishes.
            anim.setAnimationListener(mHideAnimationListener);
        }
    }

    protected void onShow(final boolean animation) {
        // Cancels a running hide animation so its end callback cannot set GONE after this makes
        // the bar visible.
        tryClearAnimation();
        setVisibility(View.VISIBLE);
        tryStartAnimation(mShowAnimation, animation);
    }

    protected void onHide(final boolean animation) {
        tryClearAnimation();
        // Animates only while showable; if the animation starts, visibility stays VISIBLE until
        // the listener sets GONE. An unshowable bar is set GONE at once.
        if (isShowable()) {
            if (tryStartAnimation(mHideAnimation, animation)) {
                return;
            }
        }
        setVisibility(View.GONE);
    }

    protected void onShowableChanged(final boolean showable) {
        if (showable) {
            if (mShowing) {
                onShow(mShowingAnimation);
            }
        } else {
            // Hides the bar without touching mShowing, so becoming showable again restores the
            // caller's last request.
            onHide(false);
        }
    }

    private void updateState(final boolean supported, final boolean visible) {
        final boolean lastShowable = isShowable();
        mSupported = supported;
        mRequestedVisible = visible;
        final boolean currShowable = isShowable();
        // Skipped before the first show or hide. For example, setRequestedVisible(false) on a
        // shown bar turns showable from true to false and hides it.
        if (currShowable != lastShowable && !mFirst) {
            onShowableChanged(currShowable);
        }
    }

    private boolean tryStartAnimation(final Animation current, final boolean animation) {
        boolean started = false;
        if (animation && current != null) {
            // Rewinds the animation so a reused instance plays from its start.
            current.reset();
            startAnimation(current);
            started = true;
        }
        return started;
    }

    // Keeps the hide listener from reacting to the end callback fired by clearAnimation().
    private void tryClearAnimation() {
        mTempBlockAnimationEndListener = true;
        try {
            clearAnimation();
        } finally {
            mTempBlockAnimationEndListener = false;
        }
    }

    private final Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // Also checks mShowing, so a show issued during the hide animation keeps the bar
            // visible.
            if (!mTempBlockAnimationEndListener && !mShowing) {
                setVisibility(View.GONE);
            }
        }
    };
}
