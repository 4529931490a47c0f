/*
 * Turns raw touches on a video view into media gestures for one listener. Every event first goes
 * to a ScaleGestureDetector for pinches. Events with more than one pointer end any scroll and go
 * no further; single-pointer events also go to a GestureDetector for taps, then through a small
 * state machine. ACTION_DOWN records the start point and touch area, the first move past the touch
 * slop locks the scroll direction, each move reports its delta and total distance, and up or
 * cancel reports the finish.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The gestures over a video: a tap, a double tap, a pinch, and a horizontal or vertical scroll in
 * one of three touch areas (1 left, 2 middle, 3 right third of the view). A three-finger tap is
 * the debug gesture.
 */
public class MediaGestureDetector {

    public interface OnMediaGestureListener {
        void onDebug();

        boolean onClick();

        boolean onDoubleClick();

        /** @param forShrink the fingers closed rather than opened */
        boolean onPinch(boolean forShrink);

        /** @param delta the move since the last report; distance the move since the scroll began */
        void onScrollHorizontally(int touchArea, int delta, int distance);

        void onFinishScrollHorizontally(int touchArea);

        void onScrollVertically(int touchArea, int delta, int distance);

        void onFinishScrollVertically(int touchArea);
    }

    /** Turns a scroll into a level: the level when the scroll began plus the scrolled fraction. */
    public static class ScrollHelper {
        /**
         * Set by the first scroll call and cleared by reset, so a new gesture can fix a fresh
         * starting level.
         */
        private boolean mStarted;
        private float mStart;
        private float mPercent;

        public void scroll(int delta, float start, float offset) {
            if (!mStarted) {
                mStarted = true;
                mStart = start;
            }
            // The level is the start plus the offset, clamped to 0..1: from 0.6 with offset 0.5 it
            // becomes 1, and with offset -0.2 it becomes 0.4.
            mPercent = Math.min(Math.max(mStart + offset, 0f), 1f);
        }

        public float getScrollPercent() {
            return mPercent;
        }

        public boolean isStarted() {
            return mStarted;
        }

        public void reset() {
            mStarted = false;
        }
    }

    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_HORIZONTAL = 1;
    private static final int SCROLL_VERTICAL = 2;

    private final int mTouchSlop;
    private final GestureDetector mTapDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnMediaGestureListener mListener;
    private boolean mDoubleClickSupported;
    private boolean mPinchSupported;
    private boolean mScrollHorizontallySupported;
    private boolean mScrollVerticallySupported;

    /**
     * SCROLL_NONE until a move passes the slop; then it keeps its direction until the gesture
     * ends.
     */
    private int mScroll;
    private int mTouchArea;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * Product of all scale factors in the current pinch; below 1 means the fingers closed.
     */
    private float mScale;

    public MediaGestureDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Without double-click support a click is reported at once on tap up, since no
                // second tap needs waiting for.
                return !mDoubleClickSupported && mListener != null && mListener.onClick();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With double-click support the click waits until the GestureDetector rules out a
                // second tap, so a double tap never also reports a click.
                return mDoubleClickSupported && mListener != null && mListener.onClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mDoubleClickSupported && mListener != null && mListener.onDoubleClick();
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScale = 1f;
                // Returning false when pinches are not supported makes the ScaleGestureDetector
                // skip this gesture, so onScale and onScaleEnd are not called for it.
                return mPinchSupported;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // A pinch that ends at exactly its starting scale reports nothing.
                if (mListener != null && mScale != 1f) {
                    mListener.onPinch(mScale < 1f);
                }
            }
        });
    }

    public void setOnGestureListener(OnMediaGestureListener listener) {
        mListener = listener;
    }

    public void setDoubleClickSupported(boolean supported) {
        mDoubleClickSupported = supported;
    }

    public void setPinchSupported(boolean supported) {
        mPinchSupported = supported;
    }

    public void setScrollHorizontallySupported(boolean supported) {
        mScrollHorizontallySupported = supported;
    }

    public void setScrollVerticallySupported(boolean supported) {
        mScrollVerticallySupported = supported;
    }

    /** Touches on the video under the controls count as touches on the controls. */
    public boolean onContainerTouchEvent(View view, MotionEvent event) {
        return onTouchEvent(view, event);
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        // The scale detector gets every event, including multi-pointer ones, because it needs them
        // to track a pinch.
        mScaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // A second finger ends any scroll in progress and keeps multi-finger events away from
            // the tap detector and the scroll logic.
            finishScroll();
            return true;
        }
        mTapDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                int width = Math.max(view.getWidth(), 1);
                // Splits the width into thirds: x = 700 on a 900px view gives 3 * 700 / 900 =
                // 2.33, so area 3. The min keeps x at the right edge in area 3, and the max keeps
                // a zero width from dividing by zero.
                mTouchArea = Math.min((int) (3 * x / width), 2) + 1;
                mScroll = SCROLL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScroll == SCROLL_NONE) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // Horizontal wins a tie. A direction that is not supported is never chosen,
                    // even if its move is larger; in that case the other direction can still be
                    // chosen once it passes the slop and is strictly the larger move.
                    if (dx > mTouchSlop && dx >= dy && mScrollHorizontallySupported) {
                        mScroll = SCROLL_HORIZONTAL;
                    } else if (dy > mTouchSlop && dy > dx && mScrollVerticallySupported) {
                        mScroll = SCROLL_VERTICAL;
                    }
                }
                if (mListener != null && mScroll == SCROLL_HORIZONTAL) {
                    // delta is the move since the last event and distance the move since
                    // ACTION_DOWN, both truncated to whole pixels.
                    mListener.onScrollHorizontally(mTouchArea, (int) (x - mLastX), (int) (x - mDownX));
                } else if (mListener != null && mScroll == SCROLL_VERTICAL) {
                    mListener.onScrollVertically(mTouchArea, (int) (y - mLastY), (int) (y - mDownY));
                }
                // Updated on every move, even before a direction is locked, so the first delta
                // reported covers only the last step.
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishScroll();
                break;
            default:
                break;
        }
        // Consumes every event it receives, including ones that report no gesture.
        return true;
    }

    /** Reports the debug gesture: a third finger touching down. */
    public void testDebug(View view, MotionEvent event) {
        // Fires only on the down of exactly the third pointer, so a fourth finger does not fire it
        // again.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 3
                && mListener != null) {
            mListener.onDebug();
        }
    }

    /**
     * Reports the end only if a scroll direction was locked; calling it again, or when nothing
     * scrolled, only resets the state.
     */
    private void finishScroll() {
        if (mListener != null && mScroll == SCROLL_HORIZONTAL) {
            mListener.onFinishScrollHorizontally(mTouchArea);
        } else if (mListener != null && mScroll == SCROLL_VERTICAL) {
            mListener.onFinishScrollVertically(mTouchArea);
        }
        mScroll = SCROLL_NONE;
    }
}
