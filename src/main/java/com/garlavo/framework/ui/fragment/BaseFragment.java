/*
 * Each fragment owns one delegate, created with the fragment before any lifecycle call arrives.
 * The fragment reports its orientation to the delegate twice over: once after onActivityCreated,
 * flagged false, and on each configuration change, flagged true. Status checks, deferred runnables
 * and image requests are answered by the delegate rather than by Fragment itself, so they reflect
 * only what the delegate has been told through the forwarded callbacks.
 */
package com.garlavo.framework.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

/**
 * Forwards lifecycle events and helper calls to BaseFragmentDelegate, after the superclass call,
 * as CommonActivity does for activities.
 */
public class BaseFragment extends Fragment implements BaseFragmentAware,
        BaseFragmentDelegate.BaseFragmentDelegateCallbacks {

    /**
     * Given this fragment twice, as the fragment it serves and as its callbacks; being final, it
     * lives as long as the fragment instance, across any re-creation of the view.
     */
    private final BaseFragmentDelegate mDelegate = new BaseFragmentDelegate(this, this);

    @Override
    public void onOrientationChanged(int orientation, boolean setted) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach comes before onCreate, so the delegate learns the activity first.
        mDelegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDelegate.onActivityCreated(savedInstanceState);
        // Reports the orientation the fragment starts in, read from the current configuration once
        // the activity exists, and flags it false to set it apart from a change.
        mDelegate.onOrientationChanged(getResources().getConfiguration().orientation, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
        // The new orientation goes out only after the delegate has seen the whole configuration.
        mDelegate.onOrientationChanged(newConfig.orientation, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment do not pass through onPause or onResume, so this is the
        // delegate's only notice of them.
        mDelegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone but the fragment and its delegate remain; onViewCreated runs again if a
        // new view is made.
        mDelegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The last lifecycle call the delegate receives from this fragment.
        mDelegate.onDetach();
    }

    @Override
    public boolean onBackPressed() {
        // Fragment has no back-press callback of its own, so this runs only when something, such
        // as the hosting activity, calls it.
        return mDelegate.onBackPressed();
    }

    @Override
    public int getFragmentStatus() {
        // This and the checks below come from the delegate, not from Fragment's own isResumed and
        // similar methods.
        return mDelegate.getFragmentStatus();
    }

    @Override
    public boolean isFragmentStarted() {
        return mDelegate.isFragmentStarted();
    }

    @Override
    public boolean isFragmentResumed() {
        return mDelegate.isFragmentResumed();
    }

    @Override
    public boolean isFragmentPaused() {
        return mDelegate.isFragmentPaused();
    }

    @Override
    public boolean isFragmentStopped() {
        return mDelegate.isFragmentStopped();
    }

    @Override
    public boolean isFragmentDestroyed() {
        return mDelegate.isFragmentDestroyed();
    }

    @Override
    public void runOnResumedStatus(int seqNo, Runnable runnable) {
        // Passed on as it is; the fragment keeps no queue of its own.
        mDelegate.runOnResumedStatus(seqNo, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        // Both contexts are held by the delegate, not by the fragment.
        return mDelegate.getTaskContext();
    }

    @Override
    public ImageTaskContext getImageTaskContext() {
        return mDelegate.getImageTaskContext();
    }

    @Override
    public ImageTask obtainImageTask() {
        // Image work is resolved entirely in the delegate; these overloads add nothing of their
        // own.
        return mDelegate.obtainImageTask();
    }

    @Override
    public void fetchImage(ImageTask task) {
        mDelegate.fetchImage(task);
    }

    @Override
    public void fetchImage(String url, View imageView) {
        mDelegate.fetchImage(url, imageView);
    }

    @Override
    public void fetchImage(String url, View imageView, ProgressBar progressView, int defaultId) {
        mDelegate.fetchImage(url, imageView, progressView, defaultId);
    }
}
