package com.garlavo.framework.ui.assist;

import android.util.SparseArray;

/**
 * Tracks lifecycle status as ordered ints, so the state checks are range comparisons. For example,
 * STARTED (2) counts as both started and paused.
 */
@SuppressWarnings("unused")
public class StatusHelper {
    public static final int STATUS_DESTROYED = 0;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_RESUMED = 3;


    /**
     * It starts as destroyed, so before the first onStatusChanged call every "is" check except
     * isStarted and isResumed is true.
     */
    private int mStatus = STATUS_DESTROYED;
    private SparseArray<Runnable> mRunOnResumedStatus;

    public int getStatus() {
        return mStatus;
    }

    /**
     * Represents the method been invoked after {@code onStart()} and before {@code onStop()}
     */
    public boolean isStarted() {
        return mStatus >= STATUS_STARTED;
    }

    /**
     * Represents the method been invoked after {@code onResume()} and before {@code onPause()}
     */
    public boolean isResumed() {
        return mStatus >= STATUS_RESUMED;
    }

    /**
     * Represents the method been invoked after {@code onPause()} and before {@code onResume()}
     * or When activity first create;
     */
    public boolean isPaused() {
        return mStatus < STATUS_RESUMED;
    }

    /**
     * Represents the method been invoked after {@code onStop()} and before {@code onStart()}
     * or When activity first create;
     */
    public boolean isStopped() {
        return mStatus < STATUS_STARTED;
    }

    /**
     * Represents the method been invoked after {@code onDestroy()} and before {@code onCreate()}
     */
    public boolean isDestroyed() {
        return mStatus < STATUS_CREATED;
    }

    /**
     * While paused, the runnable is queued under id, replacing any earlier one with that id. When
     * resumed, it runs at once and any queued runnable with that id is dropped. A null runnable
     * just cancels the queued entry for id.
     */
    public void runOnResumedStatus(int id, Runnable runnable) {
        boolean removeRequired = true;
        if (runnable != null) {
            if (isPaused()) {
                SparseArray<Runnable> runOnResumedStatus = mRunOnResumedStatus;
                if (runOnResumedStatus == null) {
                    mRunOnResumedStatus = runOnResumedStatus = new SparseArray<Runnable>();
                }
                runOnResumedStatus.put(id, runnable);
                removeRequired = false;
            } else {
                runnable.run();
            }
        }
        if (removeRequired) {
            SparseArray<Runnable> runOnResumedStatus = mRunOnResumedStatus;
            if (runOnResumedStatus != null) {
                runOnResumedStatus.remove(id);
            }
        }
    }

    public void onStatusChanged(int newStatus) {
        // Repeated calls with the same status do nothing, so queued runnables are not rerun or
        // cleared twice.
        if (mStatus != newStatus) {
            mStatus = newStatus;

            switch (newStatus) {
                case STATUS_DESTROYED:
                case STATUS_RESUMED:

                    SparseArray<Runnable> runOnResumedStatus = mRunOnResumedStatus;
                    if (runOnResumedStatus != null) {
                        // Runnables run in ascending id order, because SparseArray keeps its keys
                        // sorted. A runnable that calls runOnResumedStatus during this loop runs
                        // at once, because the status is already resumed.
                        if (newStatus == STATUS_RESUMED) {
                            while (runOnResumedStatus.size() > 0) {
                                Runnable runnable = runOnResumedStatus.valueAt(0);
                                runOnResumedStatus.removeAt(0);
                                runnable.run();
                            }
                        }
                        runOnResumedStatus.clear();
                    }
                    break;
            }
        }
    }
}
