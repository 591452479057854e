/*
 * Keeps a single cached location fix and hands each result to every caller waiting on it.
 * requestLocation queues the listener and posts message 1 to the handler of a LocationThread. That
 * thread reports back through onLocateComplete, which stores a successful fix and delivers the
 * result once to each queued listener before emptying the queue. startLocationThread must run
 * before requestLocation or destroy can reach a handler; until then, every request fails at once.
 * Reads of the cache are gated by age: five minutes for the whole fix and six hours for its
 * locality.
 */
package com.huawei.inputmethod.intelligent.model.out.location;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

/*
 * 缓存上次定位的信息, 并把定位结果通知给监听者
 */
/**
 * class ImeLocationManager
 *
 */
public class ImeLocationManager implements ILocationListener {
    /**
     * getInstance
     *
     */
    public static ImeLocationManager getInstance() {
        // Double-checked creation: the volatile INSTANCE lets the unlocked check skip LOCK once it
        // is set, and the second check inside LOCK stops two racing threads from each building an
        // instance. LOCK is also the monitor that guards listeners.
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new ImeLocationManager();
                }
            }
        }

        return INSTANCE;
    }

    private ImeLocationManager() {
    }

    /**
     * A fix is valid only if it exists, is at most six hours from now in either direction, and
     * carries a non-empty locality, so a fix whose geocoding gave no locality never passes.
     */
    private boolean isLocationValid() {
        if (lastLocation == null) {
            return false;
        }

        if (!isWithinAge(MAX_AGE_LAST_LOCATION)) {
            return false;
        }

        if (TextUtils.isEmpty(lastLocation.getLocality())) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前定位信息
     *
     * @param listener listener
     */
    public void requestLocation(ILocationListener listener) {
        Logger.logDebug(TAG, "requestLocation start.");
        if (listener == null) {
            return;
        }

        // The listener is queued before the thread checks so that the failure paths below, which
        // go through notifyListeners, also deliver the failure to this caller along with any
        // others already waiting.
        synchronized (LOCK) {
            listeners.add(listener);
        }

        if (locationThread == null) {
            Logger.logWarn(TAG, "requestLocation mLocationThread is null.");
            notifyListeners(false, null);
            return;
        }

        // getHandler can block for up to five seconds while the thread builds its handler, so this
        // call may stall its caller that long.
        Handler handler = locationThread.getHandler();
        if (handler == null) {
            Logger.logWarn(TAG, "requestLocation handler is null.");
            notifyListeners(false, null);
            return;
        }

        Logger.logInfo(TAG, "requestLocation send request msg.");
        // 1: 请求定位
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * 获取上次定位的地址, 返回上次MAX_AGE_LAST_LOCATION毫秒内的地址
     *
     * @return String
     */
    public String getLocality() {
        // Yields null unless isLocationValid accepts the cached fix, so a fix older than six
        // hours, or one without a locality, gives null.
        if (lastLocation == null) {
            return null;
        }

        if (!isLocationValid()) {
            return null;
        }

        return lastLocation.getLocality();
    }

    /**
     * 获取上次定位信息, 返回上次MAX_AGE毫秒内的定位信息
     *
     * @return Location
     */
    public ImeLocation getLastLocation() {
        // Uses the shorter five-minute window, so a fix taken 10 minutes ago gives null here while
        // getLocality can still return its locality.
        if (!isWithinAge(MAX_AGE)) {
            return null;
        }

        return lastLocation;
    }

    /**
     * startLocationThread
     *
     */
    public void startLocationThread() {
        // Each call builds and starts a new thread and replaces the reference. Its handler becomes
        // reachable only after run has prepared the looper.
        locationThread = new LocationThread(this);
        locationThread.start();
    }

    /*
     * 通知监听者定位结果
     */
    private void notifyListeners(boolean bSuccess, ImeLocation location) {
        synchronized (LOCK) {
            if (Tools.isEmptyList(listeners)) {
                Logger.logInfo(TAG, "notifyListeners listeners is empty.");
                return;
            }

            // Callbacks run while LOCK is held, on whichever thread delivered the result; a
            // listener that calls requestLocation from here re-enters LOCK on the same thread and
            // is queued for the next result.
            List<ILocationListener> pending = new ArrayList<>(listeners);
            // The copy is what gets iterated, so callbacks may add to listeners without disturbing
            // the loop. Clearing first means each queued listener is called once per result.
            listeners.clear();
            for (ILocationListener listener : pending) {
                listener.onLocateComplete(bSuccess, location);
            }
        }
    }

    /*
     * 获得定位结果的回调
     */
    // 这个方法是在定位线程里面去调用的
    @Override
    public void onLocateComplete(boolean bSuccess, ImeLocation location) {
        Logger.logInfo(TAG, "onLocateComplete bSuccess : " + bSuccess);
        // A failure keeps the previous fix, so a timeout does not erase a cached locality.
        if (bSuccess) {
            lastLocation = location;
        }
        notifyListeners(bSuccess, location);
    }

    /**
     * destroy
     *
     */
    public void destroy() {
        if (locationThread == null) {
            Logger.logWarn(TAG, "destroy mLocationThread is null.");
            return;
        }

        // Message 2 makes the handler fail any pending request, stop updates and quit its looper.
        // getHandler may wait here as well.
        Handler handler = locationThread.getHandler();
        if (handler == null) {
            Logger.logWarn(TAG, "destroy handler is null.");
            return;
        }
        // 2: 退出定位线程
        handler.sendMessage(handler.obtainMessage(2));
    }

    private boolean isWithinAge(long maxAge) {
        if (lastLocation == null) {
            return false;
        }

        long lastLocationTime = lastLocation.getTime();
        long now = System.currentTimeMillis();
        // Math.abs treats a future timestamp like a past one. With MAX_AGE at 300000 ms, a fix
        // taken 299000 ms ago passes and one taken 301000 ms ago does not.
        return (maxAge >= Math.abs(now - lastLocationTime));
    }

    // 上次定位的结果
    private ImeLocation lastLocation;

    // 等待定位结果的监听者
    private List<ILocationListener> listeners = new ArrayList<>(10);

    // 定位线程
    private LocationThread locationThread;
    private static final String TAG = "ImeLocationManager";
    private static final Object LOCK = new Object();
    private static volatile ImeLocationManager INSTANCE = null;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long MAX_AGE = 5 * 60 * 1000;
    /**
     * 6 * 60 * 60 * 1000 = 21600000 ms, six hours, which fits comfortably in the int arithmetic.
     */
    private static final long MAX_AGE_LAST_LOCATION = 6 * 60 * 60 * 1000;
}
