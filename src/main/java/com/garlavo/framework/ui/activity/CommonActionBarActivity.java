/*
 * Adds lifecycle status tracking, task contexts and image fetching to ActionBarActivity by
 * delegating to a CommonActivityDelegate. Each lifecycle override calls the framework first and
 * the delegate second, so the delegate sees a step only after the parent has completed it,
 * including pause, stop and destroy. Status queries and the task and image methods are plain
 * forwards, so their behavior lives in the delegate.
 */
package com.garlavo.framework.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.assist.task.Task;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public class CommonActionBarActivity extends ActionBarActivity implements CommonActivityAware,
        CommonActivityDelegate.CommonActivityDelegateCallbacks {

    /**
     * Built during field initialization with this activity as both host and callback target, so it
     * exists before any lifecycle call.
     */
    private final CommonActivityDelegate mDelegate = new CommonActivityDelegate(this, this);

    /**
     * Empty method from the callbacks interface; subclasses override it to handle orientation
     * notifications.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean immediate) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActionBarActivity also reaches this through cancelCreate with null state, so on the
        // redirect path the delegate sees a null bundle too.
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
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
        // Also reached from cancelDestroy in BaseActionBarActivity, so the delegate is torn down
        // even when creation was cancelled.
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void avoidBlackScreen(int viewGroupResId) {
        mDelegate.avoidBlackScreen(viewGroupResId);
    }

    @Override
    public int getActivityStatus() {
        return mDelegate.getActivityStatus();
    }

    @Override
    public boolean isActivityStarted() {
        return mDelegate.isActivityStarted();
    }

    @Override
    public boolean isActivityResumed() {
        return mDelegate.isActivityResumed();
    }

    @Override
    public boolean isActivityPaused() {
        return mDelegate.isActivityPaused();
    }

    @Override
    public boolean isActivityStopped() {
        return mDelegate.isActivityStopped();
    }

    @Override
    public boolean isActivityDestroyed() {
        return mDelegate.isActivityDestroyed();
    }

    @Override
    public void runOnResumedStatus(int requestCode, Runnable runnable) {
        mDelegate.runOnResumedStatus(requestCode, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        return mDelegate.getTaskContext();
    }

    @Override
    public ImageTaskContext getImageTaskContext() {
        return mDelegate.getImageTaskContext();
    }

    @Override
    public ImageTask obtainImageTask() {
        return mDelegate.obtainImageTask();
    }

    @Override
    public void fetchImage(ImageTask task) {
        mDelegate.fetchImage(task);
    }

    @Override
    public void fetchImage(String url, View relative) {
        mDelegate.fetchImage(url, relative);
    }

    @Override
    public void fetchImage(String url, View imageView, ProgressBar progressBar, int defImageResid) {
        mDelegate.fetchImage(url, imageView, progressBar, defImageResid);
    }

    /**
     * An inner class, not a static one, so the no-argument constructor can bind each task to this
     * activity's task context.
     */
    protected abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            this(CommonActionBarActivity.this.getTaskContext());
        }

        /**
         * Lets a task use a context other than the activity's own.
         */
        public BaseTask(TaskContext taskContext) {
            super(taskContext);
        }
    }
}
