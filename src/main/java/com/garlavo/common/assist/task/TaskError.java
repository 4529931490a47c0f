/*
 * Failure kinds that Task reports to onError in place of a result.
 */
package com.garlavo.common.assist.task;

/**
 * 任务错误信息。
 */
public enum TaskError {
    DATA_NOT_FOUND,
    CONNECTION_ERROR,
    DATA_PARSE_ERROR
}
