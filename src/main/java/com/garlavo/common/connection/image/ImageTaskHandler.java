/*
 * Delivers fetch outcomes to each task's callback on the thread that owns the task's handler. The
 * static notify methods post a message that holds a pooled copy of the task, so the sender keeps
 * its own instance. handleMessage dispatches on what, turns failed or completed results for tasks
 * that ImageFetcher no longer registers into cancellations, and recycles the copy afterwards.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ImageTaskHandler extends Handler
{
    private static final int WHAT_FETCHING_FAILED = 0;
    private static final int WHAT_FETCHING_CANCELED = 1;
    private static final int WHAT_FETCHING_COMPLETED = 2;

    @Override
    public void handleMessage(Message msg)
    {
        ImageTask task = null;

        try
        {
            // An unknown what value falls through with task still null, so nothing is recycled.
            switch (msg.what)
            {
                case WHAT_FETCHING_FAILED:
                {
                    task = (ImageTask) msg.obj;

                    if (ImageFetcher.registered(task))
                    {
                        int reason = msg.arg1;
                        onFetchingFailed(task, reason);
                    }
                    else
                    {
                        onFetchingCanceled(task);
                    }
                } break;

                case WHAT_FETCHING_CANCELED:
                {
                    task = (ImageTask) msg.obj;
                    onFetchingCanceled(task);
                } break;

                case WHAT_FETCHING_COMPLETED:
                {
                    ImageTaskResult result = (ImageTaskResult) msg.obj;
                    task = result.task;

                    if (ImageFetcher.registered(task))
                    {
                        onFetchingCompleted(task, result.bitmap);
                    }
                    else
                    {
                        onFetchingCanceled(task);
                    }
                } break;
            }
        }
        finally
        {
            // Runs even when a callback throws and returns the copy to the pool; a task that a
            // callback keeps may later be reused by obtain.
            if (task != null)
            {
                task.recycle();
            }
        }
    }

    static void notifyFetchingFailed(ImageTask task, int reason)
    {
        // task.handler must be set, because it decides which thread receives the message.
        Message msg = task.handler.obtainMessage(WHAT_FETCHING_FAILED);
        msg.arg1 = reason;
        msg.obj = copy(task);
        task.handler.sendMessage(msg);
    }

    static void notifyFetchingCanceled(ImageTask task)
    {
        Message msg = task.handler.obtainMessage(WHAT_FETCHING_CANCELED);
        msg.obj = copy(task);
        task.handler.sendMessage(msg);
    }

    static void notifyFetchingCompleted(ImageTask task, Bitmap bitmap)
    {
        Message msg = task.handler.obtainMessage(WHAT_FETCHING_COMPLETED);
        msg.obj = new ImageTaskResult(copy(task), bitmap);
        task.handler.sendMessage(msg);
    }

    static void notifyOutOfMemoryError(ImageTask task)
    {
        // Requests a garbage collection first, then reports through the normal failed path.
        System.gc();

        // reason 3: out of memory
        notifyFetchingFailed(task, 3);
    }

    private void onFetchingFailed(ImageTask task, int reason)
    {
        // task.callback must be non-null when the message is handled.
        task.callback.onFetchingFailed(task, reason);
    }

    private void onFetchingCanceled(ImageTask task)
    {
        task.callback.onFetchingCanceled(task);
    }

    private void onFetchingCompleted(ImageTask task, Bitmap bitmap)
    {
        task.callback.onFetchingCompleted(task, bitmap);
    }

    /**
     * ImageTask.copy clears key, so it is restored here to keep the copy matching the original.
     */
    private static ImageTask copy(ImageTask task)
    {
        ImageTask temp = ImageTask.obtain(task);
        temp.key = task.key;
        return temp;
    }

    private static class ImageTaskResult
    {
        final ImageTask task;
        final Bitmap bitmap;

        ImageTaskResult(ImageTask task, Bitmap bitmap)
        {
            this.task = task;
            this.bitmap = bitmap;
        }
    }
}
