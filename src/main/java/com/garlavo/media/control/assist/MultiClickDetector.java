/*
 * Turns a run of clicks into start, per-click and finish callbacks. A click outside a burst starts
 * one, and every click moves the finish 600 ms past itself, so the burst ends 600 ms after its
 * last click. The finish runs on the main looper. All callbacks do nothing unless overridden.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Groups clicks that follow each other closely into one burst: the burst starts with the first
 * click, each click is reported with its offset, and the burst finishes once no click has come
 * for a while.
 */
public abstract class MultiClickDetector {

    private static final long BURST_TIMEOUT = 600;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mInBurst;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mInBurst = false;
            onFinishMultiClick();
        }
    };

    public void onClick(int offset) {
        if (!mInBurst) {
            mInBurst = true;
            onStartMultiClick();
        }
        onSingleClick(offset);
        // Removing the pending finish before posting a new one keeps only one finish queued:
        // clicks at 0 and 400 ms finish the burst at 1000 ms, not at 600.
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, BURST_TIMEOUT);
    }

    protected void onStartMultiClick() {
    }

    protected void onSingleClick(int offset) {
    }

    protected void onFinishMultiClick() {
    }

    protected void onCancelMultiClick() {
    }
}
