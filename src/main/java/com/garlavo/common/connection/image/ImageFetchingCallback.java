/*
 * Receives a task's lifecycle events: started, completed with a bitmap, failed with one of the
 * reason codes below, or canceled.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;

public interface ImageFetchingCallback {

    int FAILED_REASON_UNKNOWN       = 0;
    /**
     * ImageFetcher reports this reason when a task's URI is null or empty.
     */
    int FAILED_REASON_ILLEGAL_URI   = 1;
    int FAILED_REASON_IO_ERROR      = 2;
    int FAILED_REASON_OUT_OF_MEMORY = 3;

    void onFetchingStarted(final ImageTask task);

    void onFetchingCompleted(final ImageTask task, final Bitmap bitmap);

    void onFetchingFailed(final ImageTask task, final int reason);

    void onFetchingCanceled(final ImageTask task);

}
