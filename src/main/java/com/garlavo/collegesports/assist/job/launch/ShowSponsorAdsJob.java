/*
 * Foreground job that shows a sponsor logo in the activity and keeps the job open while the image
 * loads. onStart looks up the sponsor_logo view and starts an image fetch for logoUrl with the
 * callback held in a field. The callback ends the job 1000 ms after a successful load, or at once
 * on failure or cancel.
 */
package com.garlavo.collegesports.assist.job.launch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.job.CSForegroundJob;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.impl.CommonImageFetchingCallback;
import com.garlavo.framework.ui.activity.CommonActivity;

public class ShowSponsorAdsJob extends CSForegroundJob {

    public final CommonActivity activity;
    public final String logoUrl;

    public ShowSponsorAdsJob(final CommonActivity activity, final String logoUrl) {
        this.activity = activity;
        this.logoUrl = logoUrl;
    }

    @Override
    protected Job.Status onStart() throws InterruptedException {

        final View view = activity.findViewById(R.id.sponsor_logo);
        // Without the view there is nothing to show, so the job finishes without fetching.
        if (view == null) {
            return Job.Status.FINISHED;
        }

        final ImageTask task = ImageTask.obtain(activity.getImageTaskContext(), logoUrl, view);
        task.callback = mImageFetchingCallback;
        activity.fetchImage(task);
        // Completion is left to the callback's finishJob.
        return Job.Status.WAITING;
    }

    private final ImageFetchingCallback mImageFetchingCallback = new CommonImageFetchingCallback() {
        @Override
        public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
            if (task.view != null) {
                // The cast assumes the sponsor_logo view is an ImageView.
                ImageView iv = (ImageView) task.view;
                iv.setImageBitmap(bitmap);
            }
            // new Handler() binds to the looper of the thread delivering this callback, so
            // finishJob runs on that thread after 1000 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishJob();
                }
            }, 1000);
        }

        @Override
        public void onFetchingFailed(ImageTask task, int errorCode) {
            // Failures and cancels finish immediately, leaving the view untouched.
            finishJob();
        }

        @Override
        public void onFetchingCanceled(ImageTask task) {
            finishJob();
        }
    };
}
