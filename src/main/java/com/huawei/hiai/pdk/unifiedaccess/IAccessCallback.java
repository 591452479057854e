package com.huawei.hiai.pdk.unifiedaccess;

import java.io.InputStream;

/**
 * cloud access call back
 */
public interface IAccessCallback {
    /**
     *
     * @param errorCode error code
     * @param errorMsg error msg
     */
    void onError(int errorCode, String errorMsg);

    /**
     *
     * @param inputStream input stream
     */
    void onStream(InputStream inputStream);

    /**
     *
     * @param result result
     */
    void onResponse(String result);
}
