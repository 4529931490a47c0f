/*
 * Tracks the lowest and highest positions seen since the last reset, and flags a position as
 * needing animation only when it extends that range and animation is enabled.
 */
package com.garlavo.collegesports.assist.animation;

public final class ListAnimationDetector {

    private int mFirstPosition, mLastPosition;
    private boolean mAnimationNecessary, mAnimationEnabled = true;

    public ListAnimationDetector() {
        reset();
    }

    public ListAnimationDetector reset() {
        mFirstPosition = mLastPosition = -1;
        mAnimationNecessary = false;
        return this;
    }

    public ListAnimationDetector setPosition(int position) {
        mAnimationNecessary = false;
        // After a reset the first position sets both bounds, since -1 lies below any position;
        // once positions 0 to 5 have been seen, position 6 animates and position 3 does not.
        if (mFirstPosition == -1 || position < mFirstPosition) {
            mAnimationNecessary = true;
            mFirstPosition = position;
        }
        if (position > mLastPosition) {
            mAnimationNecessary = true;
            mLastPosition = position;
        }
        return this;
    }

    public ListAnimationDetector setAnimationEnabled(boolean enabled) {
        mAnimationEnabled = enabled;
        return this;
    }

    public boolean isAnimationEnabled() {
        return mAnimationEnabled;
    }

    public boolean isAnimationNecessary() {
        return mAnimationNecessary && mAnimationEnabled;
    }

}
