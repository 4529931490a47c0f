/*
 * Queues the target intents redirected to a launch activity and starts them once startup is
 * reported complete. Targets come from the launch-target extra of the creating intent, or of later
 * intents through onNewIntent. They survive recreation as a parcelable array in the saved state.
 * The host must forward onCreate, onNewIntent, onRestart, onStop, onSaveInstanceState and
 * onDestroy so that the queue and the stopped flag stay current.
 */
package com.garlavo.framework.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.garlavo.framework.application.manager.ApplicationManager;

import java.util.LinkedList;
import java.util.Queue;

public class BaseLaunchActivityDelegate implements BaseLaunchActivityAware {

    public static interface BaseLaunchActivityDelegateCallbacks {
        void onLaunchCompleted();
    }

    public static final String EXTRA_PENDING_INTENTS =
            "com.garlavo.framework.ui.activity.BaseLaunchActivityDelegate.EXTRA_PENDING_INTENTS";

    public static final String TAG = "BaseLaunchActivityDelegate";

    private final Activity mActivity;
    private final BaseLaunchActivityDelegateCallbacks mCallbacks;
    /**
     * True between onStop and onRestart; completion can be deferred only then.
     */
    private boolean mStopped;
    /**
     * Records a completion deferred while stopped; onRestart replays it once.
     */
    private boolean mOnLaunchCompletedRequested;
    private final Queue<Intent> mPendingIntentsQueue;

    public BaseLaunchActivityDelegate(Activity activity,
            BaseLaunchActivityDelegateCallbacks callbacks) {
        this(activity, callbacks, null);
    }

    public BaseLaunchActivityDelegate(Activity activity,
            BaseLaunchActivityDelegateCallbacks callbacks, Queue<Intent> pendingIntentsQueue) {
        // A null queue falls back to an unbounded LinkedList, whose offer always succeeds.
        if (pendingIntentsQueue == null) {
            pendingIntentsQueue = new LinkedList<Intent>();
        }
        mActivity = activity;
        mCallbacks = callbacks;
        mPendingIntentsQueue = pendingIntentsQueue;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Parcelable[] pendingIntents =
                    savedInstanceState.getParcelableArray(EXTRA_PENDING_INTENTS);
            if (pendingIntents != null) {
                for (Parcelable pendingIntent : pendingIntents) {
                    if (pendingIntent instanceof Intent)
                        offerPendingIntent((Intent) pendingIntent);
                }
            }
        } else {
            // On a fresh start the only target is the one carried by the launching intent, if any.
            offerIntent(mActivity.getIntent());
        }
    }

    public void onNewIntent(Intent intent) {
        offerIntent(intent);
    }

    public void onRestart() {
        mStopped = false;
        if (mOnLaunchCompletedRequested) {
            mOnLaunchCompletedRequested = false;
            onLaunchCompleted();
        }
    }

    public void onStop() {
        mStopped = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        int size = mPendingIntentsQueue.size();
        // Nothing is written for an empty queue, so onCreate then finds no array and adds nothing.
        if (size > 0) {
            Intent[] pendingIntents = mPendingIntentsQueue.toArray(new Intent[size]);
            outState.putParcelableArray(EXTRA_PENDING_INTENTS, pendingIntents);
        }
    }

    protected void onDestroy() {
        mPendingIntentsQueue.clear();
    }

    @Override
    public void notifyLaunchCompleted(boolean launchCompletedDelayedTillNextStart) {
        // Example: with targets A and B queued, a deferred call while stopped starts nothing; the
        // next onRestart starts A, then B, then calls onLaunchCompleted on the callbacks.
        if (launchCompletedDelayedTillNextStart && mStopped) {
            mOnLaunchCompletedRequested = true;
        } else {
            onLaunchCompleted();
        }

    }

    protected void onLaunchCompleted() {
        // Only logs: the queue is still drained and the callbacks are still invoked.
        if (!ApplicationManager.getDefault().isApplicationInitialized()) {
            Log.e(TAG, "Method onLaunchCompleted() called before application being initialized.");
        }
        Intent pendingIntent;
        // Polling empties the queue, so each target is started once, in arrival order.
        while ((pendingIntent = mPendingIntentsQueue.poll()) != null) {
            mActivity.startActivity(pendingIntent);
        }
        if (mCallbacks != null) {
            mCallbacks.onLaunchCompleted();
        }
    }

    private void offerIntent(Intent intent) {
        if (intent != null) {
            Intent pendingIntent = intent.getParcelableExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET");
            offerPendingIntent(pendingIntent);
        }
    }

    private void offerPendingIntent(Intent pendingIntent) {
        if (pendingIntent != null) {
            // A bounded queue given to the constructor can refuse the intent, which is then
            // dropped after the warning.
            if (!mPendingIntentsQueue.offer(pendingIntent)) {
                Log.w(TAG, "Failed to offer intent: " + pendingIntent);
            }
        }
    }

}
