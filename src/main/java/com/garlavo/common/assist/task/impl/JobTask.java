/*
 * Gives each background run its own JobExecutor, passes it to the subclass, and shuts it down in
 * finally whether the subclass returns or throws.
 */
package com.garlavo.common.assist.task.impl;

import com.garlavo.common.assist.job.JobExecutor;
import com.garlavo.common.assist.job.JobHandler;
import com.garlavo.common.assist.job.JobInterruptedException;
import com.garlavo.common.assist.task.Task;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * 使用{@link JobExecutor}执行异步任务。
 */
public abstract class JobTask<Result> extends Task<Result> {
    public JobTask(TaskContext taskContext) {
        super(taskContext);
    }

    @Override
    protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException {
        Result result = null;

        JobExecutor executor = new JobExecutor(new JobHandler.DefaultJobHandler());
        try {
            result = doInBackground(executor);
        } catch (JobInterruptedException e) {
            // Do nothing.
        } finally {
            executor.shutdown();
        }
        // An interrupted job leaves result null, which Task reports to onError as DATA_NOT_FOUND.
        return result;
    }

    /**
     * Only JobInterruptedException is declared, so the inherited not-found, connection and parse
     * exceptions are never raised through this class.
     */
    protected abstract Result doInBackground(JobExecutor executor) throws JobInterruptedException;
}
