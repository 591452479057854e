package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Holds its referent only through a weak reference, so queued messages do not keep it alive.
 * getReferent returns null once it has been collected.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {
    private final WeakReference<T> reference;

    /**
     * The constructor LeakGuardHandlerWrapper
     *
     * @param referent the value of referent
     */
    public LeakGuardHandlerWrapper(T referent) {
        this(referent, Looper.myLooper());
    }

    T getReferent() {
        return reference.get();
    }

    /**
     * The constructor LeakGuardHandlerWrapper
     *
     * @param referent the value of referent
     * @param looper the value of looper
     */
    public LeakGuardHandlerWrapper(T referent, Looper looper) {
        super(looper);
        this.reference = new WeakReference<T>(referent);
    }
}
