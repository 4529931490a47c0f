/*
 * Passes each lifecycle call on to a BaseLaunchActivityDelegate after the superclass has run, and
 * receives the delegate's completion callback through the interface it implements. The delegate
 * holds the queue and decides when the launch is done; this activity only relays calls and
 * finishes.
 */
package com.garlavo.framework.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity that runs the launch. Activities opened before the application is initialized are
 * sent here by BaseActivityDelegate with their intent as the launch target; this activity queues
 * those targets and starts them once {@link #notifyLaunchCompleted(boolean)} is called. Unlike
 * BaseActivity it is never redirected itself.
 */
public class BaseLaunchActivity extends CommonActivity implements BaseLaunchActivityAware,
        BaseLaunchActivityDelegate.BaseLaunchActivityDelegateCallbacks {

    /**
     * Given this activity twice, as the activity it manages and as the receiver of its callbacks;
     * it is created with the object, before onCreate runs.
     */
    private final BaseLaunchActivityDelegate mDelegate = new BaseLaunchActivityDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass runs first, so CommonActivity is set up before the delegate sees the
        // saved state.
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes on intents that reach this activity while it is already running, so those targets
        // reach the delegate too.
        mDelegate.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mDelegate.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void notifyLaunchCompleted(boolean launchCompletedDelayedTillNextStart) {
        // Called from outside once initialization ends; the delegate decides when to start the
        // queued targets and then calls onLaunchCompleted.
        mDelegate.notifyLaunchCompleted(launchCompletedDelayedTillNextStart);
    }

    /**
     * Called once the launch targets are started; the launch activity's work is done.
     */
    @Override
    public void onLaunchCompleted() {
        // finish removes the launch activity once its targets have been started.
        finish();
    }
}
