/*
 * Collapses and expands a LinearLayout by scaling its measured size and alpha by a stretch
 * fraction from 0 to 1. setStretch either jumps to 0 or 1, or starts a ScrollerCompat over the
 * range 0 to 10000. A Handler runnable then reads the scroller about every 15 ms, converts its
 * position back into the fraction and requests a new layout, and onMeasure applies the fraction.
 * The view's real visibility is decided only at the end: GONE when collapsed, otherwise VISIBLE or
 * the INVISIBLE state the caller last asked for.
 */
package com.garlavo.collegesports.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class StretchLayout extends LinearLayout {
    /**
     * Time in milliseconds for a full 0 to 1 stretch; partial stretches get a proportional share.
     */
    private static final int DURATION_MAXIMAL = 350;
    /**
     * The scroller works in ints, so the fraction is scaled to 0..10000 to keep four decimal
     * places.
     */
    private static final float SCROLLER_MAXIMAL = 10000F;
    private static final int DELAY = 15;
    public static final Interpolator INTERPOLATOR = new Interpolator() {
        // Quintic ease-out, (t - 1)^5 + 1: starts fast and flattens at the end; at t = 0.5 it
        // gives 0.96875.
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    /**
     * Remembers whether the caller asked for INVISIBLE, so an expand ends invisible but still
     * takes space.
     */
    private boolean mInvisible;
    private float mPercent;
    private ScrollerCompat mScroller;
    private Handler mHandler;
    private final Runnable mStretchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                final int currentX = mScroller.getCurrX();
                // Ending the animation as soon as the final position is reached makes isFinished
                // true on this same tick, so the finishing step runs without waiting for the
                // nominal duration.
                if (currentX == mScroller.getFinalX()) {
                    mScroller.abortAnimation();
                }
                mPercent = SCROLL_TO_PERCENT(currentX);
                setAlpha(StretchLayout.this, mPercent);
                // Each tick triggers a new measure pass, which is where the new fraction changes
                // the size.
                requestLayout();
                if (mScroller.isFinished()) {
                    onFinishStretching();
                } else {
                    mHandler.postDelayed(this, DELAY);
                }
            }

        }
    };

    private static final int PERCENT_TO_SCROLL(float percent) {
        return (int) (SCROLLER_MAXIMAL * percent);
    }

    private static final float SCROLL_TO_PERCENT(int scroll) {
        return scroll / SCROLLER_MAXIMAL;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view != null) {
            view.setAlpha(alpha);
        }
    }

    public StretchLayout(Context context) {
        super(context);
        initialize(context);
    }

    public StretchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        mInvisible = getVisibility() == View.INVISIBLE;
        // An initial GONE starts collapsed; VISIBLE and INVISIBLE start fully stretched.
        mPercent = getVisibility() == View.GONE ? 0F : 1F;
        mHandler = new Handler();
        mScroller = ScrollerCompat.create(context, INTERPOLATOR);
    }

    @Override
    public void setVisibility(int visibility) {
        mInvisible = visibility == View.INVISIBLE;
        // Every visibility change from outside becomes an instant stretch or collapse, so GONE
        // also resets the fraction to 0.
        setStretch(visibility != View.GONE, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        int width = measuredWidth;
        int height = measuredHeight;
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // MATCH_PARENT sides keep the parent's size; other sides are scaled. Example:
            // wrap_content height 200 at 0.25 becomes 50.
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                width = Math.round(measuredWidth * mPercent);
            }
            if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                height = Math.round(measuredHeight * mPercent);
            }
        }
        if (width != measuredWidth || height != measuredHeight) {
            setMeasuredDimension(width, height);
        }
    }

    public void setStretch(boolean stretch, boolean animation) {
        final float tempPercent_old = mPercent;
        final float tempPercent_new = stretch ? 1F : 0F;
        if (animation && tempPercent_old != tempPercent_new) {
            final int tempX_old = PERCENT_TO_SCROLL(tempPercent_old);
            final int tempX_new = PERCENT_TO_SCROLL(tempPercent_new);
            // Scales the duration by the distance left. Example: collapsing from 0.4 gives -0.4 *
            // 350 = -140, so the scroll runs 140 ms from 4000 down to 0.
            final float duration = (tempPercent_new - tempPercent_old) * DURATION_MAXIMAL;
            mScroller.startScroll(tempX_old, 0, tempX_new - tempX_old, 0, (int) Math.abs(duration));
            // During the animation the view must be laid out, so it is made VISIBLE, or INVISIBLE
            // if the caller asked for that, before the first tick.
            super.setVisibility(mInvisible ? View.INVISIBLE : View.VISIBLE);
            // Drops any pending tick of an earlier animation before running the first tick of this
            // one right away.
            mHandler.removeCallbacks(mStretchRunnable);
            mStretchRunnable.run();
        } else {
            mScroller.abortAnimation();
            mPercent = tempPercent_new;
            setAlpha(this, mPercent);
            onFinishStretching();
        }
    }

    private void onFinishStretching() {
        // The 0.5 cut-off only separates the two end values here, since this runs when the
        // fraction has reached 0 or 1.
        super.setVisibility(mPercent > 0.5F ? mInvisible ? View.INVISIBLE : View.VISIBLE : View.GONE);
    }
}
