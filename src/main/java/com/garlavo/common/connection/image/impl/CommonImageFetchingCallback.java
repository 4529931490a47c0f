/*
 * Drives an ImageTask's target view through an image fetch. On start it shows the task's progress
 * view, hides the target and puts the stub image in place. On failure or completion it swaps
 * visibility back and sets the error image, the stub or the fetched bitmap. An ImageView target
 * gets its image content set, and any other view gets its background set. One lazily created
 * instance is shared, and it keeps no state of its own between calls.
 */
package com.garlavo.common.connection.image.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;

public class CommonImageFetchingCallback implements ImageFetchingCallback {
    private static CommonImageFetchingCallback sInstance;

    public static CommonImageFetchingCallback getInstance() {
        if (sInstance == null)
            sInstance = new CommonImageFetchingCallback();
        return sInstance;
    }

    @Override
    public void onFetchingStarted(ImageTask t) {
        toggleLoading(t, true);
        resetResource(t, t.stubImage);
    }

    @Override
    public void onFetchingFailed(ImageTask t, int errorCode) {
        toggleLoading(t, false);
        // A resource id of 0 or less means no error image, so the stub is shown instead; if the
        // stub is also unset, resetResource clears the view.
        if (t.errorImage > 0)
            resetResource(t, t.errorImage);
        else
            resetResource(t, t.stubImage);
    }

    @Override
    public void onFetchingCanceled(ImageTask t) {
    }

    @Override
    public void onFetchingCompleted(ImageTask t, Bitmap bm) {
        toggleLoading(t, false);
        resetBitmap(t, bm);
    }

    private void toggleLoading(ImageTask t, boolean isLoading) {
        // Without a progress view neither view's visibility is touched, so the target keeps its
        // current visibility throughout the fetch.
        if (t.progress != null) {
            t.progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            if (t.view != null)
                t.view.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    private void resetResource(ImageTask t, int resId) {
        if (t.view != null) {
            if (t.view instanceof ImageView) {
                ImageView imageView = (ImageView) t.view;
                if (resId > 0)
                    imageView.setImageResource(resId);
                else
                    imageView.setImageDrawable(null);
            } else {
                if (resId > 0)
                    t.view.setBackgroundResource(resId);
                else
                    t.view.setBackgroundDrawable(null);
            }
        }
    }

    private void resetBitmap(ImageTask t, Bitmap bm) {
        if (t.view != null) {
            if (t.view instanceof ImageView) {
                ImageView imageView = (ImageView) t.view;
                imageView.setImageBitmap(bm);
            } else
                t.view.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }
}
