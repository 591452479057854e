/*
 * Holds request tasks that post to the cloud through the shared AuthUtil client, plus a background
 * HandlerThread and a fixed thread pool created with each manager. AuthPost, AccessPost, BodyPost
 * and DuplicateAccessPost are Callables that return the raw OkHttp Response, so whoever runs them
 * must close it. AccessTask is a Runnable that posts, parses the reply with ParseResponse and
 * closes the response itself. Each task reads its package-private fields, so these must be
 * assigned before the task runs.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * unified cloud access manager
 */
public class UnifiedAccessManager {
    /**
     * log tag
     */
    private static final String LOG_TAG = UnifiedAccessManager.class.getSimpleName();

    /**
     * handlerThread
     */
    private HandlerThread handlerThread = null;

    /**
     * handler
     */
    private Handler handler = null;

    /**
     * Up to ten tasks run at once, and each manager instance creates its own pool.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);


    /**
     * create handler thread
     */
    public UnifiedAccessManager() {
        createHandlerThread();
    }

    /**
     * A new thread is started only when there is none or the old one has died, so a second call on
     * a live thread keeps the existing Handler. The Handler is bound to that thread's Looper, so
     * work posted to it runs there.
     */
    private void createHandlerThread() {
        HiAILog.info(LOG_TAG, "createHandlerThread");
        if (this.handlerThread == null || !this.handlerThread.isAlive()) {
            this.handlerThread = new HandlerThread("UnifiedAccessManager");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }
    }

    /**
     * Sends the AuthBody JSON as a multipart part, with the AuthHeader map as the request headers.
     */
    static class AuthPost implements Callable<Response> {
        @Override
        public Response call() throws IOException {
            // context matters only while AuthUtil has no working client, because getInstance
            // rebuilds the client only in that case.
            return AuthUtil.getInstance(context).postJson(url, authBody.toString(), authHeader.toMap(), "auth");
        }

        Context context;
        String url;
        AuthBody authBody;
        AuthHeader authHeader;
    }

    static class AccessTask implements Runnable {
        @Override
        public void run() {
            Response accessResponse = null;
            try {
                // Parsing runs on the same worker thread, so the callback methods are called on
                // that thread.
                accessResponse = AuthUtil.getInstance(context).postJson(url, accessInfo.getBody(), accessHeader.toMap(), "access");
                ParseResponse.getInstance().parseResponse(accessResponse, accessInfo.getType(), callback);
            } catch (IOException e) {
                // Any IOException from posting or parsing, including wrapped JSON and stream-reset
                // errors, reaches the callback as code -1; callback must be non-null here.
                callback.onError(-1, "invalid");
            } finally {
                // Closing in finally releases the connection even when parsing threw.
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

    static class AccessPost implements Callable<Response> {
        @Override
        public Response call() throws IOException {
            return AuthUtil.getInstance(context).postJson(url, accessInfo.getBody(), accessHeader.toMap(), "access");
        }

        Context context;
        String url;
        AccessInfo accessInfo;
        AccessHeader accessHeader;
    }

    /**
     * Posts a caller-built RequestBody as it is, without wrapping it in a multipart part.
     */
    static class BodyPost implements Callable<Response> {
        @Override
        public Response call() throws IOException {
            return AuthUtil.getInstance(context).post(url, this.requestBody, accessHeader.toMap());
        }

        Context context;
        String url;
        AccessHeader accessHeader;
        RequestBody requestBody;
    }

    /**
     * Same request as AccessPost: the access JSON is posted and the raw Response is
     * returned for the caller to close.
     */
    static class DuplicateAccessPost implements Callable<Response> {
        @Override
        public Response call() throws IOException {
            return AuthUtil.getInstance(context).postJson(url, accessInfo.getBody(), accessHeader.toMap(), "access");
        }

        Context context;
        String url;
        AccessInfo accessInfo;
        AccessHeader accessHeader;
    }
}
