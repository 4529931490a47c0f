/*
 * Holds a Context and a TaskContext for background work and provides BaseTask, which reports each
 * run to a DataProviderCallback through one reusable DataProviderStatus. bind must run before any
 * BaseTask is constructed, because the task constructor passes mTaskContext to Task. Subclasses
 * hook their own setup into onBind, which runs only after both fields are set. destroy clears both
 * fields, so a task built afterwards gets a null context.
 */
package com.garlavo.framework.ui.dp;

import android.content.Context;

import com.garlavo.common.assist.task.Task;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

public class DataProvider {

    protected Context mContext;

    protected TaskContext mTaskContext;

    /**
     * The context comes from the provider when one is given. Otherwise a private TaskContext is
     * created and resumed right away, because no fragment lifecycle will resume it. onBind is
     * called last so subclasses see both fields filled in.
     */
    void bind(Context context, TaskContextProvider taskContextProvider) {
        mContext = context;

        if (taskContextProvider != null) {
            mTaskContext = taskContextProvider.getTaskContext();
        } else {
            mTaskContext = new TaskContext();
            mTaskContext.resume();
        }

        onBind(context, taskContextProvider);
    }

    protected void onBind(Context context, TaskContextProvider taskContextProvider) {
        // Do nothing in default.
    }

    /**
     * This destroys the task context even when it came from the provider, so a shared context,
     * such as a fragment's, is ended too. It must not run twice or before bind, since mTaskContext
     * would then be null.
     */
    public void destroy() {
        mTaskContext.destroy();
        mTaskContext = null;
        mContext = null;
    }

    /**
     * This is an inner class so its constructor can read the outer mTaskContext. Each task keeps
     * one status object, which is reset at every onPreExecute, so a callback should not rely on
     * values from an earlier run.
     */
    public abstract class BaseTask<Result> extends Task<Result> {
        private DataProviderCallback<Result> taskCallback;
        private DataProviderStatus taskStatus = new DataProviderStatus();

        public BaseTask(DataProviderCallback<Result> callback) {
            super(mTaskContext);
            taskCallback = callback;
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            taskStatus.reset();
            taskStatus.setRefreshing(refreshing);
            if (taskCallback != null) {
                taskCallback.onPreExecute(taskStatus);
            }
            return true;
        }

        @Override
        protected abstract Result doInBackground() throws NotFoundException, ConnectionException, ParserException;

        @Override
        protected boolean refreshable(Result result, TaskError error) {
            return true;
        }

        @Override
        protected void onError(TaskError taskError, boolean refreshing) {
            taskStatus.setRefreshing(refreshing);
            // Maps the three known TaskError cases to matching status errors. Any other TaskError
            // stays UNKNOWN_ERROR. onPostExecute never sets an error, so on success the error
            // stays null from the reset.
            DataProviderStatus.Error error = DataProviderStatus.Error.UNKNOWN_ERROR;
            switch (taskError) {
                case DATA_NOT_FOUND:
                    error = DataProviderStatus.Error.DATA_NOT_FOUND;
                    break;

                case CONNECTION_ERROR:
                    error = DataProviderStatus.Error.CONNECTION_ERROR;
                    break;

                case DATA_PARSE_ERROR:
                    error = DataProviderStatus.Error.DATA_PARSE_ERROR;
                    break;
            }
            taskStatus.setError(error);
            if (taskCallback != null) {
                taskCallback.onError(taskStatus);
            }
        }

        @Override
        protected void onPostExecute(Result result, boolean refreshing) {
            taskStatus.setRefreshing(refreshing);
            if (taskCallback != null) {
                taskCallback.onPostExecute(result, taskStatus);
            }
        }
    }
}
