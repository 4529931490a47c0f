/*
 * Carries a background run's outcome to onPostExecute: either a result, or an error with the
 * result null.
 */
package com.garlavo.common.assist.task;

public class TaskResult<Result> {
    public final Result result;
    public final TaskError error;

    public TaskResult(Result result) {
        this.result = result;
        error = null;
    }

    public TaskResult(TaskError error) {
        result = null;
        this.error = error;
    }
}
