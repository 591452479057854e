package com.huawei.hiai.nlu.sdk;

/**
 * Callback that receives a result.
 *
 */
public interface OnResultListener<T> {
    /**
     * Receives one result per call.
     */
    void onResult(T data);
}
