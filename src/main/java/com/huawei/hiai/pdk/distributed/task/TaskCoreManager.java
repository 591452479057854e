/*
 * Keeps one instance in a nested holder; the private constructor blocks other construction.
 */
package com.huawei.hiai.pdk.distributed.task;

public class TaskCoreManager {
    private final static class InstanceHolder {
        private final static TaskCoreManager INSTANCE = new TaskCoreManager();
    }

    private TaskCoreManager() {

    }
}
