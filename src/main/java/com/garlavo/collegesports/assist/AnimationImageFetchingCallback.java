/*
 * Shared ImageFetchingCallback that swaps a loading indicator with the target view as an ImageTask
 * moves through its stages. It fills the view with a stub, error or fetched image depending on the
 * stage. ImageView targets get their image set, and any other view gets its background set
 * instead. Cancelling leaves the view untouched.
 */
package com.garlavo.collegesports.assist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.framework.ui.util.NLViews;

public class AnimationImageFetchingCallback implements ImageFetchingCallback {

    private static AnimationImageFetchingCallback sInstance;

    /**
     * Created on the first call and reused after that.
     */
    public static AnimationImageFetchingCallback getInstance() {
        if (sInstance == null) {
            sInstance = new AnimationImageFetchingCallback();
        }
        return sInstance;
    }

    @Override
    public void onFetchingStarted(final ImageTask task) {
        toggleLoading(task, true);
        resetResource(task, task.stubImage);
    }

    @Override
    public void onFetchingFailed(final ImageTask task, final int failureCode) {
        toggleLoading(task, false);
        // A positive error resource is shown first; otherwise the stub is shown again.
        if (task.errorImage > 0) {
            resetResource(task, task.errorImage);
        } else {
            resetResource(task, task.stubImage);
        }

    }

    @Override
    public void onFetchingCanceled(final ImageTask task) {
    }

    @Override
    public void onFetchingCompleted(final ImageTask task, final Bitmap originalBitmap) {
        toggleLoading(task, false);
        resetBitmap(task, originalBitmap);
    }

    /**
     * NLViews.flip gets the progress view and the target view in opposite orders for the two
     * states, with a different final flag.
     */
    private void toggleLoading(final ImageTask task, final boolean loading) {
        if (loading) {
            NLViews.flip(task.progress, task.view, false);
        } else {
            NLViews.flip(task.view, task.progress, true);
        }
    }

    /**
     * A resource id of zero or less clears the image or background instead of loading one. A null
     * view is skipped.
     */
    private void resetResource(final ImageTask task, final int resource) {
        if (task.view != null) {
            if (task.view instanceof ImageView) {
                final ImageView image = ((ImageView) task.view);
                if (resource > 0) {
                    image.setImageResource(resource);
                } else {
                    image.setImageDrawable(null);
                }
            } else {
                if (resource > 0) {
                    task.view.setBackgroundResource(resource);
                } else {
                    task.view.setBackgroundDrawable(null);
                }
            }
        }
    }

    private void resetBitmap(final ImageTask task, final Bitmap bitmap) {
        if (task.view != null) {
            if (task.view instanceof ImageView) {
                final ImageView image = ((ImageView) task.view);
                image.setImageBitmap(bitmap);
            } else {
                // Wraps the bitmap in a drawable so that non-image views can show it as their
                // background.
                task.view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }
}
