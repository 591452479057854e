package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Posts the auth body and headers as a JSON form part. The caller must close the returned
 * Response.
 */
class UnifiedAccessManager$1 implements Callable<Response> {
    @Override
    public Response call() throws IOException {
        // This fails with a NullPointerException if context, url, authBody or authHeader has not
        // been set.
        return AuthUtil.getInstance(context).postJson(url, authBody.toString(), authHeader.toMap(), "auth");
    }

    Context context;
    String url;
    AuthBody authBody;
    AuthHeader authHeader;
}
