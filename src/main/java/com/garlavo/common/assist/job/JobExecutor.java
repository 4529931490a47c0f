/*
 * Runs jobs either on a lazily created cached thread pool (submit) or on the calling thread
 * (execute), and lets callers block on a job with await. Foreground jobs have their start, finish
 * and cancel callbacks posted through the JobHandler, while background jobs run their callbacks on
 * the executing thread. Every entry point first checks the running flag. Shutdown clears that
 * flag, drops pending start events and interrupts pool threads and inline foreground callers.
 */
package com.garlavo.common.assist.job;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class JobExecutor {

    private final JobHandler mHandler;

    private ExecutorService mExecutorService;

    /**
     * Threads currently inside the inline foreground execute, tracked so shutdown can interrupt
     * them; synchronized because several callers may add or remove at once.
     */
    private final Set<Thread> mInlineThreads = Collections.synchronizedSet(new HashSet<Thread>());

    /**
     * Once cleared by shutdown it is never set again, so every later submit, execute or await
     * throws JobInterruptedException.
     */
    private boolean mRunning = true;

    public JobExecutor(JobHandler handler) {
        mHandler = handler;
    }

    public <T extends Job.ForegroundJob> T submit(T job)
            throws JobInterruptedException, IllegalStateException {
        prepare(job);
        executor().submit(new ForegroundJobWorker(this, job, mHandler));
        return job;
    }

    public <T extends Job.BackgroundJob> T submit(T job)
            throws JobInterruptedException, IllegalStateException {
        prepare(job);
        executor().submit(new BackgroundJobWorker(this, job));
        return job;
    }

    /**
     * Blocks the calling thread until the job finishes; the thread is removed in finally even when
     * the wait is interrupted.
     */
    public <T extends Job.ForegroundJob> T execute(T job)
            throws JobInterruptedException, IllegalStateException {
        prepare(job);
        Thread current = Thread.currentThread();
        mInlineThreads.add(current);
        try {
            execute(this, job, mHandler);
        } finally {
            mInlineThreads.remove(current);
        }
        return job;
    }

    /**
     * Runs onStart and the finish or cancel hook directly on the calling thread, which is not
     * registered for interruption by shutdown.
     */
    public <T extends Job.BackgroundJob> T execute(T job)
            throws JobInterruptedException, IllegalStateException {
        prepare(job);
        execute(this, job);
        return job;
    }

    /**
     * Usable only on a prepared job; an interrupt while waiting becomes JobInterruptedException.
     */
    public <T extends Job> T await(T job)
            throws JobInterruptedException, IllegalStateException {
        check(job);
        try {
            job.await();
        } catch (InterruptedException e) {
            // Interrupted
            throw new JobInterruptedException(job, e);
        }
        return job;
    }

    /**
     * If a foreground start message is removed before delivery, its worker stays blocked in await
     * until shutdownNow interrupts it. The cancel event it then sends reaches no onCancel, because
     * the job never started.
     */
    public void shutdown() {
        mRunning = false;
        mHandler.removeJobs(JobHandler.EVENT_START);
        synchronized (mInlineThreads) {
            for (Thread thread : mInlineThreads) {
                thread.interrupt();
            }
        }
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
    }

    /**
     * Created on first submit; a job run only through execute never creates a pool.
     */
    private ExecutorService executor() {
        ExecutorService executorService = mExecutorService;
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool(new WrappedThreadFactory());
            mExecutorService = executorService;
        }
        return executorService;
    }

    private void prepare(Job job) throws JobInterruptedException {
        check(job);
        job.prepare();
    }

    private void check(Job job) throws JobInterruptedException {
        if (!mRunning) {// Check if job should not be executed or not
            throw new JobInterruptedException(job);
        }
    }

    /**
     * Any failure while waiting, not only interruption, leaves result false and posts a cancel
     * event instead of finish.
     */
    static void execute(JobExecutor executor, Job.ForegroundJob job, JobHandler handler) throws JobInterruptedException {
        boolean result = false;
        try {
            handler.sendJob(JobHandler.EVENT_START, job);
            executor.await(job); // job is blocked here until finished or interrupted
            result = true;
        } finally {
            if (result) {
                handler.sendJob(JobHandler.EVENT_FINISH, job);
            } else {
                handler.sendJob(JobHandler.EVENT_CANCEL, job);
            }
        }
    }

    /**
     * onStart runs here, so a FINISHED status has already counted the latch down and the await
     * below returns at once.
     */
    static void execute(JobExecutor executor, Job.BackgroundJob job) throws JobInterruptedException {
        boolean result = false;
        try {
            try {
                job.dispatchStart();
            } catch (InterruptedException e) {
                throw new JobInterruptedException(job, e);
            }
            executor.await(job); // job is blocked here until finished or interrupted
            result = true;
        } finally {
            if (result) {
                job.dispatchFinish();
            } else {
                job.dispatchCancel();
            }
        }
    }

    private static final class ForegroundJobWorker implements Runnable {

        private final JobHandler mHandler;

        private final JobExecutor mExecutor;

        private final Job.ForegroundJob mJob;

        ForegroundJobWorker(JobExecutor executor, Job.ForegroundJob job, JobHandler handler) {
            mHandler = handler;
            mExecutor = executor;
            mJob = job;
        }

        @Override
        public void run() {
            // Interruption ends the worker quietly; the cancel hook was already dispatched inside
            // execute.
            try {
                JobExecutor.execute(mExecutor, mJob, mHandler);
            } catch (JobInterruptedException ignore) {
                // Canceled
            }
        }
    }

    private static final class BackgroundJobWorker implements Runnable {

        private final JobExecutor mExecutor;

        private final Job.BackgroundJob mJob;

        BackgroundJobWorker(JobExecutor executor, Job.BackgroundJob job) {
            mExecutor = executor;
            mJob = job;
        }

        @Override
        public void run() {
            try {
                JobExecutor.execute(mExecutor, mJob);
            } catch (JobInterruptedException ignore) {
                // Canceled
            }
        }
    }

    private static final class WrappedThreadFactory implements ThreadFactory {

        private final ThreadFactory mWrappedFactory = Executors.defaultThreadFactory();

        WrappedThreadFactory() {
            // Can not create
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread result = mWrappedFactory.newThread(runnable);
            // A default name such as pool-1-thread-1 becomes "[JOB] pool-1-thread-1".
            result.setName("[JOB] " + result.getName());
            return result;
        }
    }
}
