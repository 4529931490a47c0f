/*
 * Holds state shared by every Task built with it: the handler that posts refresh runs, the paused
 * and destroyed flags those runs check, and the set of tasks with an active refresh loop.
 */
package com.garlavo.common.assist.task;

import android.os.Handler;

import java.util.HashSet;

/**
 * 任务上下文，保存Handler、暂停/销毁状态以及正在刷新的任务。
 */
public class TaskContext {
    Handler handler;
    boolean paused;
    boolean destroyed;
    HashSet<Task<?>> refreshingTasks;

    public TaskContext() {
        create();
    }

    public void create() {
        destroyed = false;
        paused = false;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        if (refreshingTasks != null) {
            for (Task<?> task : refreshingTasks) {
                // destroy(false) leaves the set unchanged during iteration; it is cleared
                // afterwards.
                task.destroy(false);
            }
            refreshingTasks.clear();
        }
    }
}
