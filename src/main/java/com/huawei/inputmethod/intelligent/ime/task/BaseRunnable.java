/*
 * Base for runnables that carry an integer task id, fixed at construction, for subclasses'
 * logging.
 */
package com.huawei.inputmethod.intelligent.ime.task;

public abstract class BaseRunnable implements Runnable {
    private int taskId;

    protected BaseRunnable(int taskId) {
        this.taskId = taskId;
    }

    protected int getTaskId() {
        return taskId;
    }
}
