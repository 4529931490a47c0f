/*
 * Holds one unit of work whose completion is signalled through a single-use latch. An executor
 * calls prepare once, then dispatchStart, then await, which blocks until finishJob counts the
 * latch down. That happens right after onStart returns FINISHED, or later when a WAITING job calls
 * finishJob itself. The finish and cancel hooks run only for jobs that were started.
 */
package com.garlavo.common.assist.job;

import java.util.concurrent.CountDownLatch;

public abstract class Job {
    public static final int JOB_RESULT_FAILED = -2;
    public static final int JOB_RESULT_SUCCESS = -1;

    private boolean mStarted;

    /**
     * Stays JOB_RESULT_FAILED unless the job calls setJobResult.
     */
    private volatile int mResult = JOB_RESULT_FAILED;

    /**
     * This sets to non-null value when job being prepared.
     *
     * @see #prepare()
     */
    private volatile CountDownLatch mCountDownLatch;

    /**
     * Package-private, so code outside the package subclasses BackgroundJob or ForegroundJob
     * instead.
     */
    Job() {
    }

    /**
     * A second call throws, so a job instance can pass through an executor only once.
     */
    final void prepare() throws IllegalStateException {
        if (mCountDownLatch != null) {
            throw new IllegalStateException(
                    "Cannot prepare job: the job has already been prepared.");
        }

        mCountDownLatch = new CountDownLatch(1);
    }

    final void await() throws InterruptedException, IllegalStateException {
        CountDownLatch countDownLatch = mCountDownLatch;
        if (countDownLatch != null) {
            countDownLatch.await();
        } else {
            throw new IllegalStateException(
                    "Cannot await job: the job has not been prepared.");
        }
    }

    final void dispatchStart() throws InterruptedException {
        // Set before onStart, so a cancel after a throwing onStart still reaches onCancel.
        mStarted = true;
        Status result = onStart();
        if (result == Status.FINISHED) {
            finishJob();
        }
    }

    final void dispatchFinish() {
        if (mStarted) {
            onFinish();
        }
    }

    final void dispatchCancel() {
        if (mStarted) {
            onCancel();
        }
    }

    public int getJobResult() {
        return mResult;
    }

    public void setJobResult(int result) {
        mResult = result;
    }

    /**
     * Extra calls after the count reaches zero have no effect; calling before prepare throws.
     */
    public final void finishJob() throws IllegalStateException {
        CountDownLatch countDownLatch = mCountDownLatch;
        if (countDownLatch != null) {
            countDownLatch.countDown();
        } else {
            throw new IllegalStateException(
                    "Cannot finish job: the job has not been prepared.");
        }
    }

    /**
     * Do some job in this callback.
     *
     * @return {@link Status#FINISHED} or {@link Status#WAITING}
     * @throws InterruptedException
     */
    protected abstract Status onStart() throws InterruptedException;

    protected void onFinish() {
    }

    protected void onCancel() {
    }

    /**
     * Job instructions.
     */
    public static enum Status {
        /**
         * Job is finished, can free resources after this status returned.
         */
        FINISHED,

        /**
         * Job is in waiting status, will finish after {@link Job#finishJob()} being called.
         */
        WAITING
    }

    public static abstract class BackgroundJob extends Job {
    }

    public static abstract class ForegroundJob extends Job {
    }
}
