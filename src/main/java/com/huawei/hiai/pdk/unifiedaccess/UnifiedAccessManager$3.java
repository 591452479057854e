package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Sends the access JSON and returns the raw Response. The caller must close it.
 */
class UnifiedAccessManager$3 implements Callable<Response> {
    @Override
    public Response call() throws IOException {
        return AuthUtil.getInstance(context).postJson(url, accessInfo.getBody(), accessHeader.toMap(), "access");
    }

    Context context;
    String url;
    AccessInfo accessInfo;
    AccessHeader accessHeader;
}
