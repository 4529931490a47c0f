/*
 * Declares the services both common activity bases share: task and image contexts, image fetching,
 * lifecycle status queries and running work on the resumed status.
 */
package com.garlavo.framework.ui.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContextProvider;

public interface CommonActivityAware extends TaskContextProvider, ImageTaskContextProvider {

    void fetchImage(ImageTask task);

    void fetchImage(String url, View relative);

    /**
     * Overload that also takes a progress bar and a fallback image resource id along with the
     * target view.
     */
    void fetchImage(String url, View imageView, ProgressBar progressBar, int defImageResid);

    void avoidBlackScreen(int viewGroupResId);

    int getActivityStatus();

    boolean isActivityStarted();

    boolean isActivityResumed();

    boolean isActivityPaused();

    boolean isActivityStopped();

    boolean isActivityDestroyed();

    void runOnResumedStatus(int requestCode, Runnable runnable);

    ImageTask obtainImageTask();

}
