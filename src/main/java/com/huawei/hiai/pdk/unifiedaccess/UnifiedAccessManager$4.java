package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a caller-built request body as it is, with no JSON wrapping. The caller must close the
 * Response.
 */
class UnifiedAccessManager$4 implements Callable<Response> {
    @Override
    public Response call() throws IOException {
        return AuthUtil.getInstance(context).post(url, this.requestBody, accessHeader.toMap());
    }

    Context context;
    String url;
    AccessHeader accessHeader;
    RequestBody requestBody;
}
