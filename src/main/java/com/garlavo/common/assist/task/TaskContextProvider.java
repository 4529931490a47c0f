package com.garlavo.common.assist.task;

/**
 * 提供{@link TaskContext}的接口。
 */
public interface TaskContextProvider {
    /**
     * @return
     * 任务上下文。
     */
    TaskContext getTaskContext();
}
