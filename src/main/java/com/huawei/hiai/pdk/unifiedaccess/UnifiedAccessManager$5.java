package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Same request as UnifiedAccessManager$3: the access JSON is posted and the raw Response is
 * returned for the caller to close.
 */
class UnifiedAccessManager$5 implements Callable<Response> {
    @Override
    public Response call() throws IOException {
        return AuthUtil.getInstance(context).postJson(url, accessInfo.getBody(), accessHeader.toMap(), "access");
    }

    Context context;
    String url;
    AccessInfo accessInfo;
    AccessHeader accessHeader;
}
