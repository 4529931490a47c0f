/*
 * Contract shared by a fragment and its delegate: lifecycle status queries, back-press handling,
 * deferred running once the fragment is resumed, and image fetching. It also inherits getters for
 * a task context and an image-task context from the two provider interfaces.
 */
package com.garlavo.framework.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContextProvider;

public interface BaseFragmentAware extends TaskContextProvider, ImageTaskContextProvider {
    public boolean onBackPressed();

    public int getFragmentStatus();

    public boolean isFragmentStarted();

    public boolean isFragmentResumed();

    public boolean isFragmentPaused();

    public boolean isFragmentStopped();

    public boolean isFragmentDestroyed();

    /**
     * In BaseFragmentDelegate, seqNo and runnable are passed through unchanged to StatusHelper.
     */
    public void runOnResumedStatus(final int seqNo, final Runnable runnable);

    public ImageTask obtainImageTask();

    public void fetchImage(final ImageTask task);

    public void fetchImage(final String url, final View imageView);

    public void fetchImage(final String url, final View imageView, final ProgressBar progressView, final int defaultId);
}
