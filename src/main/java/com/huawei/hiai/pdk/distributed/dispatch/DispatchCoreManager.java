/*
 * Keeps one instance in a nested holder class; the private constructor blocks outside
 * construction.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

/**
 * 插件访问核心调度的管理类
 *
 */
public class DispatchCoreManager {
    private final static class InstanceHolder {
        private final static DispatchCoreManager INSTANCE = new DispatchCoreManager();
    }

    private DispatchCoreManager() {
    }
}
