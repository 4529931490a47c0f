/*
 * Decides at create time whether an activity may run. When ApplicationManager reports the
 * application as initialized, it forwards create, post-create and destroy to the owning activity's
 * callbacks. Otherwise it starts the launch action with a copy of the current intent and its saved
 * state, then cancels and finishes. A replayed intent brings that state back, and the delegate
 * holds it between create and post-create.
 */
package com.garlavo.framework.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garlavo.framework.application.manager.ApplicationManager;

public class BaseActivityDelegate implements BaseActivityAware {

    public static interface BaseActivityDelegateCallbacks {
        void onActivityCreated(Bundle savedInstanceState);

        void onActivityPostCreated(Bundle savedInstanceState);

        void onActivityDestroyed();

        void onRestoreInstanceState(Bundle savedInstanceState);

        void cancelCreate();

        void cancelDestroy();
    }

    public static final String TAG = "BaseActivityDelegate";

    private final Activity mActivity;
    private final BaseActivityDelegateCallbacks mCallbacks;
    /**
     * State read from the launch-target extra in dispatchCreate, kept only until
     * dispatchPostCreate uses it.
     */
    private Bundle mTemporarySavedInstanceState;
    /**
     * Set only on the redirect path; dispatchDestroy reads it to choose cancelDestroy.
     */
    private boolean mActivityCanceled;

    public BaseActivityDelegate(Activity activity, BaseActivityDelegateCallbacks callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;
    }

    protected void dispatchCreate(Bundle savedInstanceState) {
        ApplicationManager appManager = ApplicationManager.getDefault();
        if (appManager.isApplicationInitialized()) {
            // Falls back to the state carried in the launch-target extra when no system-supplied
            // one exists; it is null unless this activity was replayed after a redirect.
            mTemporarySavedInstanceState = mActivity.getIntent().getBundleExtra(
                    "com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE");
            mCallbacks.onActivityCreated(savedInstanceState != null ? savedInstanceState
                    : mTemporarySavedInstanceState);
        } else {
            Log.d(TAG, "Application has not been initialized, open the launch activity.");
            mActivityCanceled = true;
            // Copies the current intent and attaches the saved state, which may be null, so the
            // redirected activity can be replayed later with it.
            Intent targetIntent = new Intent(mActivity.getIntent());
            targetIntent.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE", savedInstanceState);
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.garlavo.framework.intent.action.LAUNCH");
            launchIntent.setPackage(mActivity.getPackageName());
            // With SINGLE_TOP, a launch activity already on top gets the request through
            // onNewIntent instead of being created again.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET", targetIntent);
            mActivity.startActivity(launchIntent);

            mActivity.overridePendingTransition(0, 0);

            // cancelCreate still runs the parent onCreate, which Android requires before finish
            // tears the activity down.
            mCallbacks.cancelCreate();
            mActivity.finish();
        }
    }

    protected void dispatchPostCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            savedInstanceState = mTemporarySavedInstanceState;
        mTemporarySavedInstanceState = null;

        // When any state bundle exists, restore runs before onActivityPostCreated; this also
        // covers replayed state, for which the framework supplied none.
        if (savedInstanceState != null)
            mCallbacks.onRestoreInstanceState(savedInstanceState);
        mCallbacks.onActivityPostCreated(savedInstanceState);
    }

    protected void dispatchDestroy() {
        if (!mActivityCanceled) {
            mCallbacks.onActivityDestroyed();
        } else {
            mCallbacks.cancelDestroy();
        }
    }

    @Override
    public boolean isActivityCanceled() {
        return mActivityCanceled;
    }

}
