/*
 * Runs onUpdate on the main looper and keeps reposting itself with the delay onUpdate returns.
 * Since every run goes through the main looper, mUpdating is only written on that thread by the
 * runnable. A negative delay ends the loop, and startUpdate can start it again.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls {@link #onUpdate()} on the main thread, again after the delay it returns, until it
 * returns -1.
 */
public abstract class HandlerTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mUpdating;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long delay = onUpdate();
            // Any negative delay stops the loop, not only -1; a delay of 0 runs again on the next
            // pass of the looper.
            mUpdating = delay >= 0;
            if (mUpdating) {
                mHandler.postDelayed(this, delay);
            }
        }
    };

    /** Does the update's work; returns the delay in ms until the next one, or -1 to stop. */
    protected abstract long onUpdate();

    /** Updates now, and on from there; does nothing while already updating. */
    public void startUpdate() {
        if (!mUpdating) {
            mUpdating = true;
            // The flag is set before posting, so a second startUpdate before the first run does
            // not post a second copy.
            mHandler.post(mRunnable);
        }
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /** The shorter of two update intervals, where an interval below 0 means none. */
    protected static long chooseInterval(long interval, long other) {
        // For example, (-1, 500) gives 500, (1000, -1) gives 1000, (1000, 500) gives 500, and (-1,
        // -1) gives -1.
        if (interval < 0) {
            return other;
        }
        return other < 0 ? interval : Math.min(interval, other);
    }
}
