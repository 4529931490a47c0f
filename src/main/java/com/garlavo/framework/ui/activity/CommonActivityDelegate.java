/*
 * Mirrors an activity's lifecycle into a StatusHelper, a TaskContext and an ImageTaskContext, and
 * forwards each lifecycle call to the compat lifecycle dispatcher when one exists. The owning
 * activity must call each onXxx method from its own matching callback, because the status, the
 * task contexts and any work queued by runOnResumedStatus depend on that order. The query methods
 * read the status back, the image methods build ImageTasks on this delegate's image context, and
 * orientation values are filtered before they reach the optional callbacks.
 */
package com.garlavo.framework.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.compat.ApplicationCompat;
import com.garlavo.framework.ui.assist.StatusHelper;

public class CommonActivityDelegate implements CommonActivityAware {
    private final Activity mActivity;
    /**
     * May be null, in which case onOrientationChanged only records the orientation.
     */
    private final CommonActivityDelegateCallbacks mCallbacks;
    /**
     * Last orientation reported to the callbacks; onCreate sets it, and later configuration
     * changes are compared against it.
     */
    private int mOrientation;

    private final StatusHelper mStatusHelper;

    private final TaskContext mTaskContext;
    private final ImageTaskContext mImageTaskContext;

    /** 如果需要处理相关的回调，这里设置CommonActivityDelegateCallbacks */
    public CommonActivityDelegate(Activity activity, CommonActivityDelegateCallbacks callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;

        mStatusHelper = new StatusHelper();

        mTaskContext = new TaskContext();
        mImageTaskContext = new ImageTaskContext();
    }

    /**
     * Both task contexts are created before the first orientation report, and that report uses
     * changed=false, so the callbacks always get the starting orientation once.
     */
    public void onCreate(Bundle savedInstanceState) {
        // set current status is created
        mStatusHelper.onStatusChanged(StatusHelper.STATUS_CREATED);

        mTaskContext.create();
        mImageTaskContext.create();

        // invoke onOrientationChanged with init state
        onOrientationChanged(mActivity.getResources().getConfiguration().orientation, false);

        // invoke onActivityCreated when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        // getSupportedLifecycleDispatcher can return null, so every lifecycle method checks before
        // forwarding.
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivityCreated(mActivity, savedInstanceState);
        }
    }

    public void onStart() {
        // set current status is started
        mStatusHelper.onStatusChanged(StatusHelper.STATUS_STARTED);

        // Only the image context is started and stopped; the task context follows only create,
        // resume, pause and destroy.
        mImageTaskContext.start();

        // invoke onActivityStarted when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivityStarted(mActivity);
        }
    }

    /**
     * Switching to STATUS_RESUMED makes StatusHelper run, then drop, every Runnable queued through
     * runOnResumedStatus, and this happens before the task contexts resume.
     */
    @SuppressWarnings("unused")
    public void onResume() {
        // set current status is resumed
        mStatusHelper.onStatusChanged(StatusHelper.STATUS_RESUMED);

        mTaskContext.resume();
        mImageTaskContext.resume();

        // invoke onActivityResumed when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivityResumed(mActivity);
        }
    }

    /**
     * Only the orientation is read; a change that keeps the same orientation reaches no callback.
     */
    @SuppressWarnings("unused")
    public void onConfigurationChanged(Configuration newConfig) {
        onOrientationChanged(newConfig.orientation, true);
    }

    /**
     * StatusHelper has no paused value, so pausing falls back to STATUS_STARTED: isActivityResumed
     * turns false and isActivityPaused true, while isActivityStarted stays true.
     */
    @SuppressWarnings("unused")
    public void onPause() {
        // set current status is paused
        mStatusHelper.onStatusChanged(StatusHelper.STATUS_STARTED);

        mTaskContext.pause();
        mImageTaskContext.pause();

        // invoke onActivityPaused when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivityPaused(mActivity);
        }
    }

    /**
     * Stopping likewise falls back to STATUS_CREATED, which makes isActivityStopped true.
     */
    public void onStop() {
        // set current status is stopped
        mStatusHelper.onStatusChanged(StatusHelper.STATUS_CREATED);

        mImageTaskContext.stop();

        // invoke onActivityStopped when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivityStopped(mActivity);
        }
    }

    @SuppressWarnings("unused")
    public void onSaveInstanceState(Bundle outState) {
        // invoke onActivitySaveInstanceState when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivitySaveInstanceState(mActivity, outState);
        }
    }

    /**
     * STATUS_DESTROYED makes StatusHelper discard queued runOnResumedStatus work without running
     * it.
     */
    public void onDestroy() {
        // set current status is destroyed
        mStatusHelper.onStatusChanged(StatusHelper.STATUS_DESTROYED);

        mTaskContext.destroy();
        mImageTaskContext.destroy();

        // invoke onActivityDestroyed when LifecycleDispatcher not null.
        ApplicationCompat.ActivityLifecycleCallbacksCompat supportedDispatcher = ApplicationCompat.getSupportedLifecycleDispatcher();
        if (supportedDispatcher != null) {
            supportedDispatcher.onActivityDestroyed(mActivity);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void avoidBlackScreen(int rootViewGroupId) {
        // findViewById returns null for an unknown id, which fails the instanceof check, so a
        // missing or non-ViewGroup root is skipped.
        View rootViewGroup = mActivity.findViewById(rootViewGroupId);
        if (rootViewGroup instanceof ViewGroup) {
            ((ViewGroup) rootViewGroup).requestTransparentRegion(rootViewGroup);
        }
    }

    @Override
    public int getActivityStatus() {
        return mStatusHelper.getStatus();
    }

    @Override
    public boolean isActivityStarted() {
        return mStatusHelper.isStarted();
    }

    @Override
    public boolean isActivityResumed() {
        return mStatusHelper.isResumed();
    }

    @Override
    public boolean isActivityPaused() {
        return mStatusHelper.isPaused();
    }

    @Override
    public boolean isActivityStopped() {
        return mStatusHelper.isStopped();
    }

    @Override
    public boolean isActivityDestroyed() {
        return mStatusHelper.isDestroyed();
    }

    /**
     * Runs the runnable at once when resumed; otherwise queues it under id until the next
     * onResume, replacing an earlier one with that id. A null runnable removes the queued one.
     */
    @Override
    public void runOnResumedStatus(int id, Runnable runnable) {
        mStatusHelper.runOnResumedStatus(id, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    @Override
    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    /**
     * The task uses the same image context that the lifecycle methods start, pause, stop and
     * destroy.
     */
    @Override
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    @Override
    @SuppressWarnings("unused")
    public void fetchImage(ImageTask task) {
        // Each fetchImage overload ends here, handing the task to the temporary fetcher.
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    @Override
    @SuppressWarnings("unused")
    public void fetchImage(String url, View iview) {
        fetchImage(ImageTask.obtain(mImageTaskContext, url, iview));
    }

    @Override
    @SuppressWarnings("unused")
    public void fetchImage(String url, View iview, ProgressBar pview, int defResId) {
        fetchImage(ImageTask.obtain(mImageTaskContext, url, iview, pview, defResId));
    }

    /**
     * Example: starting in portrait (1), onCreate reports (1, false); a later change to portrait
     * reports nothing, while landscape (2) stores 2 and reports (2, true).
     */
    protected void onOrientationChanged(int newOrientation, boolean changed) {
        if (!changed || mOrientation != newOrientation) {
            mOrientation = newOrientation;
            if (mCallbacks != null) {
                mCallbacks.onOrientationChanged(newOrientation, changed);
            }
        }
    }

    @SuppressWarnings("unused")
    public static interface CommonActivityDelegateCallbacks {
        public void onOrientationChanged(int orientation, boolean changed);
    }
}
