/*
 * A looper thread that owns the LocationHandler, so location work and its callbacks run off the
 * caller's thread. run builds the handler and releases a one-shot latch; getHandler waits on that
 * latch for up to five seconds.
 */
package com.huawei.inputmethod.intelligent.model.out.location;

import android.os.Handler;
import android.os.Looper;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * class LocationThread
 *
 */
public class LocationThread extends Thread {
    /**
     * LocationThread
     *
     * @param listener listener
     */
    public LocationThread(ILocationListener listener) {
        this.listener = listener;
        handlerReady = new CountDownLatch(1);
    }

    /**
     * getHandler
     * 
     * @return Handler
     */
    public Handler getHandler() {
        // 等待Handler创建完成
        try {
            // The wait result is only logged. After a timeout or an interrupt, this may return
            // null, which callers check for.
            boolean isCountDown = handlerReady.await(HANDLER_READY_TIME, TimeUnit.MILLISECONDS);
            Logger.logDebug(TAG, "getHandler await ret : " + isCountDown);
        } catch (InterruptedException e) {
            Logger.logError(TAG, "getHandler InterruptedException.");
        }
        return handler;
    }

    /**
     * run
     *
     */
    @Override
    public void run() {
        Logger.logDebug(TAG, "location thread start.");

        // The looper must exist before the handler is built, because the handler binds to this
        // thread's looper.
        Looper.prepare();
        handler = new LocationHandler(listener);
        handlerReady.countDown();
        Looper.loop();

        Logger.logDebug(TAG, "location thread end.");
    }

    private Handler handler;
    private final CountDownLatch handlerReady;
    private ILocationListener listener;
    private static final String TAG = "LocationThread";
    private static final int HANDLER_READY_TIME = 5 * 1000;
}
