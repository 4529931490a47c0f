/*
 * Drives Task's refresh loop through numbered steps chosen by the subclass. step records the
 * starting step and begins the loop. After each run, refreshable asks next for the following step
 * and stores it; a negative value ends the loop. The final hooks pass mCurrentStep to the
 * subclass, and delayMillis lets each step set its own wait before it runs.
 */
package com.garlavo.common.assist.task.impl;

import com.garlavo.common.assist.task.Task;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * 通过步操作控制异步任务的执行。步是使用Int来标识的，非负的才是合法的。
 */
public abstract class StepedTask<Result> extends Task<Result> {

    public static final int INVALID_STEP = -1;

    /**
     * Volatile because doInBackground reads it on a worker thread while the main thread writes it.
     */
    private volatile int mCurrentStep;

    public StepedTask(TaskContext taskContext) {
        super(taskContext);
    }

    /**
     * 执行该步的任务。
     *
     * @param step
     */
    public void step(int step) {
        step(step, 0, false);
    }

    /**
     * 经过一段延时，再执行该步的任务。
     *
     * @param step
     * @param delayMillis
     */
    public void step(int step, long delayMillis) {
        step(step, delayMillis, false);
    }

    /**
     * 执行该步的任务。
     *
     * @param step
     * @param backgroundStepable
     */
    public void step(int step, boolean backgroundStepable) {
        step(step, 0, backgroundStepable);
    }

    /**
     * 经过一段延时，再执行该步的任务。
     *
     * @param step
     * @param delayMillis
     * @param backgroundStepable
     */
    public void step(int step, long delayMillis, boolean backgroundStepable) {
        // destroy resets the step, so the step is set after it, and refresh gets recycle false to
        // keep it.
        destroy();
        // Zero is accepted; any negative step throws.
        if (step < 0) {
            throw new IllegalArgumentException("Step must be positive.");
        }
        mCurrentStep = step;
        // The given step starts at once; delayMillis is the base wait before each later step.
        super.refresh(delayMillis, backgroundStepable, false);
    }

    /**
     * 销毁当前所有步的操作。
     */
    @Override
    public void destroy() {
        mCurrentStep = INVALID_STEP;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean refreshing) {
        return onPreExecute(mCurrentStep, refreshing);
    }

    @Override
    protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException {
        return doInBackground(mCurrentStep);
    }

    @Override
    protected final void onError(TaskError error, boolean refreshing) {
        onError(mCurrentStep, error, refreshing);
    }

    @Override
    protected final void onPostExecute(Result result, boolean refreshing) {
        onPostExecute(mCurrentStep, result, refreshing);
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error) {
        // Example: next returns 2, so step 2 is stored and runs after delayMillis(2, base);
        // returning -1 stores INVALID_STEP and the loop ends.
        int step = next(mCurrentStep, result, error);
        boolean refreshable = step >= 0;
        mCurrentStep = refreshable ? step : INVALID_STEP;
        return refreshable;
    }

    @Override
    protected long delayMillis(long delayMillis, boolean waiting) {
        int step = mCurrentStep;
        if (step == INVALID_STEP) {
            return super.delayMillis(delayMillis, waiting);
        } else {
            // Runs after refreshable has stored the next step, so the hook sees the step about to
            // run; a wait while paused still rises to at least 100 ms.
            final long resultMillis = delayMillis(step, delayMillis);
            if (resultMillis < 0) {
                throw new IllegalStateException("Delay must be positive.");
            }
            return super.delayMillis(resultMillis, waiting);
        }
    }

    protected abstract boolean onPreExecute(int step, boolean refreshing);

    protected abstract Result doInBackground(int step)
            throws NotFoundException, ConnectionException, ParserException;

    protected abstract void onError(int step, TaskError error, boolean refreshing);

    protected abstract void onPostExecute(int step, Result result, boolean refreshing);

    protected abstract int next(int step, Result result, TaskError error);

    protected long delayMillis(int step, long delayMillis) {
        return delayMillis;
    }
}
