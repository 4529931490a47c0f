/*
 * Carries a support Fragment's shared lifecycle work, so the fragment can forward its callbacks
 * here. Each forwarded callback records a numeric status in a StatusHelper and drives a
 * TaskContext and an ImageTaskContext to match. The status goes to 1 on create, 2 on start, 3 on
 * resume, back to 2 on pause, 1 on stop and 0 on destroy. Tasks reach both contexts through the
 * provider getters. Image requests are built on the image context and run by the temporary
 * ImageFetcher. Orientation changes go to an optional callbacks object.
 */
package com.garlavo.framework.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.ui.assist.StatusHelper;

public class BaseFragmentDelegate implements BaseFragmentAware {

    public interface BaseFragmentDelegateCallbacks {
        public void onOrientationChanged(final int orientation, final boolean setted);
    }

    protected final Fragment mFragment;
    private final StatusHelper mStatusHelper;
    private final BaseFragmentDelegateCallbacks mCallbacks;
    private final TaskContext mTaskContext;
    private final ImageTaskContext mImageTaskContext;

    /**
     * The last orientation passed on. It starts at 0 and changes only in onOrientationChanged.
     */
    private int mOrientation;

    public BaseFragmentDelegate(final Fragment fragment, BaseFragmentDelegateCallbacks callbacks) {
        mFragment = fragment;
        mCallbacks = callbacks;
        mStatusHelper = new StatusHelper();
        mTaskContext = new TaskContext();
        mImageTaskContext = new ImageTaskContext();
    }

    // ------------------------------------------------
    // Injects Callbacks of Fragments.
    // ------------------------------------------------

    public void onAttach(final Activity activity) {

    }

    /**
     * Both contexts are created here, but the task context is not resumed until onResume.
     */
    public void onCreate(final Bundle bundle) {
        mStatusHelper.onStatusChanged(1);
        mTaskContext.create();
        mImageTaskContext.create();
    }

    public void onViewCreated(final View view, final Bundle bundle) {

    }

    public void onActivityCreated(final Bundle bundle) {
    }

    /**
     * Only the image context has a start step. The task context waits for onResume.
     */
    public void onStart() {
        mStatusHelper.onStatusChanged(2);
        mImageTaskContext.start();
    }

    public void onResume() {
        mStatusHelper.onStatusChanged(3);
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    public void onConfigurationChanged(final Configuration newConfig) {
    }

    /**
     * Hiding pauses tasks and hides images without changing the recorded status. Showing resumes
     * tasks without checking that status, so this can run while the fragment itself is paused.
     */
    public void onHiddenChanged(final boolean hidden) {
        if (hidden) {
            mTaskContext.pause();
            mImageTaskContext.hide();
        } else {
            mTaskContext.resume();
            mImageTaskContext.show();
        }
    }

    /**
     * Mirrors onResume: the status drops back to 2 and both contexts pause.
     */
    public void onPause() {
        mStatusHelper.onStatusChanged(2);
        mTaskContext.pause();
        mImageTaskContext.pause();
    }

    /**
     * Only the image context is stopped here. The task context stays in the paused state set by
     * onPause.
     */
    public void onStop() {
        mStatusHelper.onStatusChanged(1);
        mImageTaskContext.stop();
    }

    public void onSaveInstanceState(final Bundle bundle) {

    }

    public void onDestroyView() {

    }

    /**
     * Status 0 is the destroyed state that isFragmentDestroyed reads from the helper.
     */
    public void onDestroy() {
        mStatusHelper.onStatusChanged(0);
        mTaskContext.destroy();
        mImageTaskContext.destroy();
    }

    public void onDetach() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back press is not consumed. Override this to handle it.
        return false;
    }

    @Override
    public int getFragmentStatus() {
        return mStatusHelper.getStatus();
    }

    @Override
    public boolean isFragmentStarted() {
        return mStatusHelper.isStarted();
    }

    @Override
    public boolean isFragmentResumed() {
        return mStatusHelper.isResumed();
    }

    @Override
    public boolean isFragmentPaused() {
        return mStatusHelper.isPaused();
    }

    @Override
    public boolean isFragmentStopped() {
        return mStatusHelper.isStopped();
    }

    @Override
    public boolean isFragmentDestroyed() {
        return mStatusHelper.isDestroyed();
    }

    @Override
    public void runOnResumedStatus(final int seqNo, final Runnable runnable) {
        mStatusHelper.runOnResumedStatus(seqNo, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    @Override
    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    @Override
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    @Override
    public void fetchImage(final ImageTask task) {
        // All three fetchImage overloads end here, so every request runs on the fetcher returned
        // by ImageFetcher.getTemporaryFetcher().
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    @Override
    public void fetchImage(final String url, final View imageView) {
        ImageTask task = ImageTask.obtain(mImageTaskContext, url, imageView);
        fetchImage(task);
    }

    @Override
    public void fetchImage(final String url, final View imageView, final ProgressBar progressView, final int defaultId) {
        ImageTask task = ImageTask.obtain(mImageTaskContext, url, imageView, progressView, defaultId);
        fetchImage(task);
    }

    // ------------------------------------------------
    // Orientation Support.
    // ------------------------------------------------

    protected void onOrientationChanged(final int newOrientation, final boolean isActiviyCreated) {
        // Before the activity is created, every call is stored and reported. Afterwards, a call
        // goes through only when the value differs. Example: with a stored 1, passing 1 and true
        // is dropped, but passing 1 and false is reported again.
        if (!isActiviyCreated || mOrientation != newOrientation) {
            mOrientation = newOrientation;
            if (mCallbacks != null) {
                mCallbacks.onOrientationChanged(newOrientation, isActiviyCreated);
            }
        }
    }

}
