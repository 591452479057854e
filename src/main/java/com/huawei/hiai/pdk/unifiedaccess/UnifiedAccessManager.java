package com.huawei.hiai.pdk.unifiedaccess;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * unified cloud access manager
 */
public class UnifiedAccessManager {
    /**
     * log tag
     */
    private static final String LOG_TAG = UnifiedAccessManager.class.getSimpleName();

    /**
     * handlerThread
     */
    private HandlerThread handlerThread = null;

    /**
     * handler
     */
    private Handler handler = null;

    /**
     * Ten worker threads are created with each instance. Nothing shown here shuts them down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);


    /**
     * create handler thread
     */
    public UnifiedAccessManager() {
        createHandlerThread();
    }

    private void createHandlerThread() {
        HiAILog.info(LOG_TAG, "createHandlerThread");
        // A new thread starts only if none exists or the earlier one has died. Its Looper backs
        // the handler.
        if (this.handlerThread == null || !this.handlerThread.isAlive()) {
            this.handlerThread = new HandlerThread("UnifiedAccessManager");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }
    }
}
