/*
 * Holds a cached thread pool, which adds threads on demand and reuses idle ones.
 */
package com.huawei.dnsbackup.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * thread pool manager
 *
 */
public final class ThreadPoolManager {

    private ExecutorService executor = null;

    private ThreadPoolManager() {
        executor = Executors.newCachedThreadPool();
    }

}
