package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import java.io.IOException;

import okhttp3.Response;

/**
 * Sends the access request and parses the response on the calling thread. The response is always
 * closed afterwards.
 */
class UnifiedAccessManager$2 implements Runnable {
    @Override
    public void run() {
        Response accessResponse = null;
        try {
            accessResponse = AuthUtil.getInstance(context).postJson(url, accessInfo.getBody(), accessHeader.toMap(), "access");
            ParseResponse.getInstance().parseResponse(accessResponse, accessInfo.getType(), callback);
        } catch (IOException e) {
            // Only IOException is reported through the callback, with code -1. A null callback
            // here throws a NullPointerException.
            callback.onError(-1, "invalid");
        } finally {
            // Closing here means the stream handed to parseResponse must not be used after run
            // returns.
            if (accessResponse != null)
                accessResponse.close();
        }
    }

    Context context;
    String url;
    AccessInfo accessInfo;
    AccessHeader accessHeader;
    IAccessCallback callback;
}
