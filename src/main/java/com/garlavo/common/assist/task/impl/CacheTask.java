/*
 * Turns Task's refresh loop into a cache-then-network sequence tracked by mCurrentStep. The first
 * run asks the subclass for cached data. When refreshable moves the step to STEP_NETWORK_FIRST,
 * the next run starts with no delay and loads from the network. Later runs, if the subclass allows
 * them, use the configured delay. Each final hook passes cache as true only for the cache step,
 * and skips the subclass once destroy has set STEP_INVALID.
 */
package com.garlavo.common.assist.task.impl;

import com.garlavo.common.assist.task.Task;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * 优先请求缓存的数据，实现自动刷新网络请求数据并更新UI的操作。
 */
public abstract class CacheTask<Result> extends Task<Result> {
    private static final int STEP_CACHE = 0;
    private static final int STEP_NETWORK_FIRST = 1;
    private static final int STEP_NETWORK_REFRESH = 2;
    private static final int STEP_INVALID = -1;

    /**
     * Volatile because doInBackground reads it on a worker thread while the main thread writes it.
     */
    private volatile int mCurrentStep;

    public CacheTask(TaskContext taskContext) {
        super(taskContext);
    }

    /**
     * 执行任务。
     */
    @Override
    public void execute() {
        refresh(0);
    }

    /**
     * 刷新缓存任务。
     *
     * @param delayMillis
     */
    @Override
    public void refresh(long delayMillis) {
        refresh(delayMillis, false);
    }

    @Override
    public void refresh(long delayMillis, boolean backgroundRefreshable) {
        // Passes recycle false because super.refresh would otherwise call destroy again and reset
        // the step to STEP_INVALID.
        destroy();
        mCurrentStep = STEP_CACHE;
        super.refresh(delayMillis, backgroundRefreshable, false);
    }

    /**
     * 销毁任务。
     */
    @Override
    public void destroy() {
        mCurrentStep = STEP_INVALID;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean refreshing) {
        int step = mCurrentStep;
        boolean cache = false;
        switch (step) {
            case STEP_CACHE:
                cache = true;
                break;
        }
        return step != STEP_INVALID && onPreExecute(cache, refreshing);
    }

    @Override
    protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException {
        int step = mCurrentStep;
        // A null return here becomes DATA_NOT_FOUND in Task.
        return step == STEP_INVALID ? null : doInBackground(step == STEP_CACHE);
    }

    @Override
    protected final void onError(TaskError error, boolean refreshing) {
        int step = mCurrentStep;
        if (step != STEP_INVALID) {
            onError(step == STEP_CACHE, error, refreshing);
        }
    }

    @Override
    protected final void onPostExecute(Result result, boolean refreshing) {
        int step = mCurrentStep;
        if (step != STEP_INVALID) {
            onPostExecute(step == STEP_CACHE, result, refreshing);
        }
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error) {
        // Called after onPostExecute or onError, so those hooks still see the step that just ran.
        // Trace with the default hook: the cache run moves to STEP_NETWORK_FIRST and returns true;
        // the network run moves to STEP_NETWORK_REFRESH and returns false, ending the loop.
        int step = mCurrentStep;
        switch (step) {
            case STEP_INVALID:
                return false;
            case STEP_CACHE:
                mCurrentStep = STEP_NETWORK_FIRST;
                break;
            case STEP_NETWORK_FIRST:
                mCurrentStep = STEP_NETWORK_REFRESH;
                break;
        }
        return refreshable(step == STEP_CACHE, result, error);
    }

    @Override
    protected long delayMillis(long delayMillis, boolean waiting) {
        // Example with refresh(5000): the cache run starts at once, the first network run follows
        // after 0 ms, and any further runs come every 5000 ms.
        return super.delayMillis(mCurrentStep == STEP_NETWORK_FIRST ? 0 : delayMillis, waiting);
    }

    protected boolean refreshable(boolean cache, Result result, TaskError error) {
        return cache;
    }

    protected abstract boolean onPreExecute(boolean cache, boolean refreshing);

    protected abstract Result doInBackground(boolean cache)
            throws NotFoundException, ConnectionException, ParserException;

    protected abstract void onError(boolean cache, TaskError error, boolean refreshing);

    protected abstract void onPostExecute(boolean cache, Result result, boolean refreshing);
}
