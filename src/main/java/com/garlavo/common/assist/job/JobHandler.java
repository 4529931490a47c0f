/*
 * Defines how job lifecycle events, identified by the EVENT_ codes, are delivered to a job, with
 * DefaultJobHandler posting them to the main thread's looper. dispatchJob turns an event code back
 * into the matching Job call and is shared by subclasses.
 */
package com.garlavo.common.assist.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class JobHandler {

    protected static final int EVENT_START = 1;

    protected static final int EVENT_FINISH = 2;

    protected static final int EVENT_CANCEL = 3;

    /**
     * Returns false for an unknown code or when onStart is interrupted; a START event whose
     * onStart returns FINISHED also finishes the job right here.
     */
    protected static final boolean dispatchJob(int what, Job job) {
        boolean result = false;
        switch (what) {
            case EVENT_START:
                try {
                    job.dispatchStart();
                    result = true;
                } catch (InterruptedException ignore) {
                    // Interrupted, not handled
                }
                break;
            case EVENT_FINISH:
                job.dispatchFinish();
                result = true;
                break;
            case EVENT_CANCEL:
                job.dispatchCancel();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Send {@link com.garlavo.common.assist.job.Job} message by handler
     *
     * @param what message what
     * @param job  {@link com.garlavo.common.assist.job.Job}
     */
    protected abstract void sendJob(int what, Job job);

    protected abstract void removeJobs(int what);

    public static final class DefaultJobHandler extends JobHandler implements Handler.Callback {

        private Handler mHandler;

        @Override
        public void sendJob(int what, Job job) {
            // The handler is created on the first send and bound to the main looper, so every job
            // callback it delivers runs on the main thread.
            Handler handler = getHandler(true);
            handler.sendMessage(handler.obtainMessage(what, job));
        }

        @Override
        public void removeJobs(int what) {
            // Passes false so that removing events never creates a handler; before any send there
            // is nothing to remove.
            Handler handler = getHandler(false);
            if (handler != null) {
                handler.removeMessages(what);
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            boolean result = false;
            if (message.obj instanceof Job) {
                result = dispatchJob(message.what, (Job) message.obj);
            }
            return result;
        }

        private synchronized Handler getHandler(boolean creating) {
            Handler handler = mHandler;
            if (creating && handler == null) {
                handler = new Handler(Looper.getMainLooper(), this);
                mHandler = handler;
            }
            return handler;
        }
    }
}
