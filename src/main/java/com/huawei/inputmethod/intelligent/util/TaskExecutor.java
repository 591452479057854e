/*
 * Lazily created singleton that owns four thread pools and routes submitted Runnables by kind:
 * route tasks to one single-threaded executor, text and text-extraction tasks to fixed pools of
 * three threads, and general tasks to a three-thread ThreadPoolExecutor. All pools are created
 * together on first getInstance and are not shut down here. Null tasks are dropped; the route,
 * text and extraction submit methods log an error first, while submitTask returns silently.
 */
package com.huawei.inputmethod.intelligent.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * Task executor
 *
 */
public final class TaskExecutor {
    private static final Object lock = new Object();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TaskExecutor instance = null;
    private ExecutorService routeExecutor;
    private ExecutorService textExecutor;
    private ExecutorService textExtractionExecutor;
    private ThreadPoolExecutor taskPool;

    private TaskExecutor() {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // Core and maximum size are both 3 with an unbounded queue, so extra tasks wait in the
        // queue instead of being rejected or starting more threads.
        taskPool = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, workQueue);
        textExtractionExecutor = Executors.newFixedThreadPool(3);
        textExecutor = Executors.newFixedThreadPool(3);
        // A single thread runs route tasks one at a time in submission order.
        routeExecutor = Executors.newSingleThreadExecutor();
    }

    public static TaskExecutor getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void submitRouteTask(Runnable task) {
        if (task == null) {
            Logger.logError("TaskExecutor", "submitGetRouteTask task is null");
            return;
        }
        routeExecutor.execute(task);
    }

    public void submitTextTask(Runnable task) {
        if (task == null) {
            Logger.logError("TaskExecutor", "submitGetTextTask task is null");
            return;
        }
        if (textExecutor != null) {
            textExecutor.execute(task);
        }
    }

    public void submitTextExtractionTask(Runnable task) {
        if (task == null) {
            Logger.logError("TaskExecutor", "submitTextExtractionTask task is null");
            return;
        }
        if (textExtractionExecutor != null) {
            textExtractionExecutor.execute(task);
        }
    }

    public void submitTask(Runnable task) {
        if (task == null || taskPool == null) {
            return;
        }
        taskPool.execute(task);
    }

    public void execute(Runnable task) {
        // Same as submitTask, so null tasks are ignored without logging.
        submitTask(task);
    }
}
