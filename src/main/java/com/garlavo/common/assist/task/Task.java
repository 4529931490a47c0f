/*
 * Runs a load as an Android AsyncTask and can repeat it on a timer tied to a shared TaskContext.
 * execute runs it once. refresh registers the task in the context's refreshingTasks, creates a
 * RefreshRunnable and starts the first run at once. Each run is an InnerTask: it calls
 * onPreExecute, then doInBackground on a worker thread, then onPostExecute or onError. When a
 * refresh loop exists, it then asks refreshable whether to post the runnable again on the context
 * handler. The context's paused and destroyed flags are checked at each stage. destroy cancels the
 * AsyncTask, removes pending posts and unregisters the task.
 */
package com.garlavo.common.assist.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.HashSet;
import java.util.concurrent.Executor;

/**
 * 基于AsyncTask实现的异步任务，包括任务轮询等操作。
 */
public abstract class Task<Result> {

    private final TaskContext taskContext;
    /**
     * Set by refresh and cleared by destroy; a runnable that no longer matches this field stops
     * itself, so only the latest refresh loop keeps going.
     */
    private Task<Result>.RefreshRunnable mRefreshRunnable;
    /**
     * The latest AsyncTask started; it stays set after finishing until destroy clears it.
     */
    private Task<Result>.InnerTask mCurrentTask;
    private Executor mExecutor;

    /**
     * Chosen once per process by SDK level in the static block below.
     */
    private static TaskCompatImpl IMPL;

    private static class HoneycombTaskCompatImpl implements TaskCompatImpl {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void executeTask(AsyncTask<Void, Void, ?> task, Executor executor) {
            // With no executor set, tasks run on AsyncTask's shared thread pool.
            task.executeOnExecutor(executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : executor, (Void) null);
        }
    }

    private static class CommonTaskCompatImpl implements TaskCompatImpl {
        public void executeTask(AsyncTask<Void, Void, ?> task, Executor executor) {
            // Runs on AsyncTask's default executor; the executor argument has no effect on this
            // path.
            task.execute((Void) null);
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HoneycombTaskCompatImpl();
        } else {
            IMPL = new CommonTaskCompatImpl();
        }
    }

    /**
     * Lower bound, in milliseconds, for retries while the context is paused.
     */
    private static final int MIN_WAITING_DELAY = 100;

    /**
     * @param taskContext
     * 任务上下文。
     */
    public Task(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * 设置任务的执行器。
     *
     * @param executor
     */
    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    /**
     * @return
     * 任务是否正在运行。
     */
    public boolean isTaskRunning() {
        // Also false between refresh runs, since the finished AsyncTask stays in mCurrentTask with
        // status FINISHED.
        return mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * 执行任务。
     */
    public void execute() {
        // destroy drops any refresh loop first, so with mRefreshRunnable null the run ends in
        // destroy instead of being posted again.
        destroy();
        executeTask(false);
    }

    public void refresh(long delayMillis) {
        refresh(delayMillis, false);
    }

    public void refresh(long delayMillis, boolean backgroundRefreshable) {
        refresh(delayMillis, backgroundRefreshable, true);
    }

    public void destroy() {
        destroy(true);
    }

    protected abstract boolean onPreExecute(boolean refreshing);

    protected abstract Result doInBackground()
            throws NotFoundException, ConnectionException, ParserException;

    protected abstract void onError(TaskError error, boolean refreshing);

    protected abstract void onPostExecute(Result result, boolean refreshing);

    /**
     * Default false, so a refresh loop stops after its first run unless a subclass overrides this.
     */
    protected boolean refreshable(Result result, TaskError error) {
        return false;
    }

    protected boolean validate(Result result) {
        return true;
    }

    /**
     * Returns the delay before the next refresh run. While waiting (task context paused),
     * the delay is at least MIN_WAITING_DELAY.
     *
     * @param delayMillis
     * @return
     */
    protected long delayMillis(long delayMillis, boolean waiting) {
        // Example: paused with 0 gives 100, paused with 500 gives 500, and running with 0 gives 0.
        return waiting ? Math.max(delayMillis, MIN_WAITING_DELAY) : delayMillis;
    }

    protected void refresh(long delayMillis, boolean backgroundRefreshable,
                           boolean recycle) {
        // Subclasses that set their own state before calling pass recycle false, since destroy
        // here would reset that state.
        if (recycle) {
            destroy();
        }
        if (delayMillis < 0) {
            throw new IllegalArgumentException("Error delayMillis.");
        }
        // new Handler() binds to the calling thread's Looper, so the first refresh on a context
        // must run on a thread that has one; later runs are posted there.
        if (taskContext.handler == null) {
            taskContext.handler = new Handler();
        }
        if (taskContext.refreshingTasks == null) {
            taskContext.refreshingTasks = new HashSet<Task<?>>();
        }
        // Registered so TaskContext.destroy can stop this loop; the HashSet holds each task once,
        // however often it refreshes.
        taskContext.refreshingTasks.add(this);
        mRefreshRunnable = new RefreshRunnable(delayMillis, backgroundRefreshable);
        // The first run starts at once with refreshing false; delayMillis only spaces the runs
        // that follow.
        executeTask(false);
    }

    /**
     * removed is false when TaskContext.destroy iterates refreshingTasks, so the set is not
     * changed during that loop; the context clears it afterwards.
     */
    void destroy(boolean removed) {
        if (mRefreshRunnable != null) {
            mRefreshRunnable.destroy();
            mRefreshRunnable = null;
        }

        if (mCurrentTask != null) {
            // A finished AsyncTask is left alone; after cancel(true), AsyncTask calls onCancelled
            // instead of onPostExecute.
            if (mCurrentTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCurrentTask.cancel(true);
            }
            mCurrentTask = null;
        }

        if (removed) {
            if (taskContext.refreshingTasks != null) {
                taskContext.refreshingTasks.remove(this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void executeTask(boolean fromRefresh) {
        // mCurrentTask is assigned before the run starts, so isTaskRunning and destroy see the new
        // task.
        IMPL.executeTask(mCurrentTask = new InnerTask(fromRefresh), mExecutor);
    }

    private static interface TaskCompatImpl {
        void executeTask(AsyncTask<Void, Void, ?> task, Executor executor);
    }

    private class RefreshRunnable implements Runnable {
        private final long delayMillis;
        private final boolean backgroundRefreshable;

        private RefreshRunnable(long delayMillis, boolean backgroundRefreshable) {
            this.delayMillis = delayMillis;
            this.backgroundRefreshable = backgroundRefreshable;
        }

        /**
         * waiting is true only for a retry while paused, which raises the delay to at least
         * MIN_WAITING_DELAY.
         */
        private void postExecute(boolean waiting) {
            if (taskContext.handler != null) {
                long delayMillis = Task.this.delayMillis(this.delayMillis, waiting);
                taskContext.handler.postDelayed(this, delayMillis);
            }
        }

        /**
         * Removes only the pending posts of this runnable.
         */
        private void destroy() {
            if (taskContext.handler != null) {
                taskContext.handler.removeCallbacks(this);
            }
        }

        public void run() {
            // Stops a runnable that fires after the context was destroyed or after a newer refresh
            // replaced it.
            if (taskContext.destroyed || mRefreshRunnable != this) {
                destroy();
                return;
            }

            // While paused, a non-background refresh waits and retries later.
            if (!backgroundRefreshable && taskContext.paused) {
                postExecute(true);
            } else {
                // refreshing is true for every run started from here.
                executeTask(true);
            }
        }
    }

    private class InnerTask extends AsyncTask<Void, Void, TaskResult<Result>> {
        private boolean mFromRefresh;

        private InnerTask(boolean refresh) {
            mFromRefresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            // The task's destroy cancels this AsyncTask before doInBackground runs, so a false
            // hook or a destroyed context ends both the run and the refresh loop.
            if (taskContext.destroyed || !Task.this.onPreExecute(mFromRefresh)) {
                destroy();
            }
        }

        @Override
        protected TaskResult<Result> doInBackground(Void... params) {
            try {
                Result result = Task.this.doInBackground();
                // A null result, or one rejected by validate, is reported as DATA_NOT_FOUND, so
                // the success path always carries a non-null result.
                if (result != null && Task.this.validate(result)) {
                    return new TaskResult<Result>(result);
                }
                return new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
            } catch (NotFoundException e) {
                return new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
            } catch (ConnectionException e) {
                return new TaskResult<Result>(TaskError.CONNECTION_ERROR);
            } catch (ParserException e) {
                return new TaskResult<Result>(TaskError.DATA_PARSE_ERROR);
            }
        }

        @Override
        protected void onPostExecute(final TaskResult<Result> result) {
            // Once the context is destroyed, no callback runs and the task is only torn down.
            if (!taskContext.destroyed) {
                // InnerTask builds TaskResult with either a non-null result or an error, so this
                // test picks the path.
                if (result.result != null) {
                    Task.this.onPostExecute(result.result, mFromRefresh);
                } else {
                    Task.this.onError(result.error, mFromRefresh);
                }

                // refreshable is asked only when a refresh loop exists, and only after the
                // callback; subclasses may advance their state in it. Returning here keeps the
                // task registered in the context.
                if (mRefreshRunnable != null
                        && Task.this.refreshable(result.result, result.error)) {
                    mRefreshRunnable.postExecute(false);
                    return;
                }
            }
            // Ends the loop: the public destroy clears the runnable, the task and the context
            // registration.
            destroy();
        }
    }
}
