/*
 * Describes one HTTP call and runs it through the stack that Http sets up. Callers set the URL,
 * method (GET by default), content type, headers and body through chained setters. They then call
 * executeAndWait on the current thread or executeAsync to do the same on an AsyncTask, and
 * subclasses turn the body into T in handleResponse. executeAndWait tries a normal request and, on
 * failure or no response, a second one with the cache flag set, keeping it only if it succeeded.
 * The body array is copied on both set and get, so the stored array is never shared.
 */
package com.huawei.hiaction.httpclient.http;

import android.support.annotation.Nullable;

import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

/**
 * HttpRequest
 */
public abstract class HttpRequest<T> {
    private static final String TAG = "HttpRequest";

    /**
     * Shared by all requests and incremented as each instance is created, so every request gets a
     * distinct id string starting at "1".
     */
    private static AtomicInteger sIDGenerator = new AtomicInteger();

    // request id
    private final String mID = String.valueOf(sIDGenerator.incrementAndGet());

    private String mUrl;

    private byte[] mRequestBody;

    private Method mHttpMethod = Method.GET;

    private String mContentType;

    private HttpResponse.Callback<T> mCallback;

    private Map<String, String> mHeaders;

    private boolean mIsCloseResponse = false;


    private Map<String, String> getAdditionalHeaders() {
        // Builds a new map on each call: caller headers first, then User-Agent, so a caller's
        // "User-Agent" entry is overwritten (keys are case-sensitive, so "user-agent" would not
        // be).
        Map<String, String> additionalHeaders = new HashMap<>(16);
        if (mHeaders != null) {
            additionalHeaders.putAll(mHeaders);
        }
        additionalHeaders.put("User-Agent", Version.userAgent());
        return additionalHeaders;
    }

    @Nullable
    private HttpResponse<T> getHttpResponse(boolean isRetry, boolean isCacheResponse) {
        try {
            IHttpStack httpStack = Http.getHttpStack();
            // Returns null when Http.initialize has not run, which executeAndWait treats like a
            // failed response.
            return httpStack != null
                    ? httpStack.performRequest(this, getAdditionalHeaders(), isRetry, isCacheResponse) : null;
        } catch (Exception exception) {
            // only HttpException and IOException become an error response, anything else is rethrown
            if (!(exception instanceof HttpException) && !(exception instanceof IOException)) {
                throw exception;
            }
            Logger.logError(TAG, "executeAndWait, Exception");
            Logger.logDebug(TAG, "executeAndWait, " + exception.getMessage());

            // The error response carries status -1 and wraps the caught exception as the cause of
            // a new HttpException.
            return HttpResponse.constructErrorResponse(this, new HttpRequestError(new HttpException(exception)));
        }
    }

    /**
     * Execute request
     *
     * @param isRetry set retry or not
     * @return http response
     */
    public final HttpResponse<T> executeAndWait(boolean isRetry) {
        // Trace: if the first attempt fails, the cached attempt runs; if that fails too, the first
        // failure is kept; if both are null, the callback and the caller both receive null.
        HttpResponse<T> currentResponse = getHttpResponse(isRetry, false);
        if (currentResponse == null || !currentResponse.isSuccessful()) {
            HttpResponse<T> cacheResponse = getHttpResponse(isRetry, true);
            if (cacheResponse != null && cacheResponse.isSuccessful()) {
                currentResponse = cacheResponse;
            }
        }

        // The callback runs on the thread that executed the request, which for executeAsync is the
        // background thread.
        if (mCallback != null) {
            mCallback.onComplete(currentResponse);
        }
        return currentResponse;
    }

    public final HttpRequestAsyncTask<T> executeAsync(boolean isRetry) {
        HttpRequestAsyncTask<T> asyncTask = new HttpRequestAsyncTask<T>(this);
        asyncTask.setRetry(isRetry);
        // Returns null when the executor rejects the task.
        return asyncTask.executeOnSettingsExecutor();
    }

    public String getContentType() {
        return mContentType;
    }

    public final Method getHttpMethod() {
        return mHttpMethod;
    }

    public final String getId() {
        return mID;
    }

    public byte[] getRequestBody() {
        // A null body reads as an empty array, so the stack never sees null here.
        if (mRequestBody == null) {
            return new byte[0];
        }
        int length = mRequestBody.length;
        byte[] bytes = new byte[length];
        if (length != 0) {
            System.arraycopy(mRequestBody, 0, bytes, 0, length);
        }
        return bytes;
    }

    public final String getUrl() {
        return mUrl;
    }

    /**
     * 处理响应体
     */
    public abstract T handleResponse(ResponseBody entity) throws IOException;

    public String info() {
        return "[" + "id: " + mID + ", pkg: " + Http.getAppPackageName() + ", method: " + mHttpMethod + ", url: " + mUrl
                + ", Content-Type: " + mContentType + "]";
    }

    public boolean isCloseResponse() {
        return mIsCloseResponse;
    }

    public final HttpRequest<T> setCallback(HttpResponse.Callback<T> callback) {
        mCallback = callback;
        return this;
    }

    /**
     * 是否关闭响应
     */
    public void setCloseResponse(boolean isCloseResponse) {
        mIsCloseResponse = isCloseResponse;
    }

    public final HttpRequest<T> setContentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    public final HttpRequest<T> setHeaders(Map<String, String> additionalHeaders) {
        // Copies the map, so later changes to the caller's map have no effect. Each call replaces
        // earlier headers rather than merging, and a null argument throws NullPointerException.
        mHeaders = new HashMap<>(additionalHeaders);

        return this;
    }

    public final HttpRequest<T> setHttpMethod(Method httpMethod) {
        mHttpMethod = httpMethod;
        return this;
    }

    public final HttpRequest<T> setRequestBody(byte[] requestBody) {
        // null clears the body; getRequestBody then returns an empty array.
        if (requestBody == null) {
            mRequestBody = null;
        } else {
            int length = requestBody.length;
            mRequestBody = new byte[length];
            if (length != 0) {
                System.arraycopy(requestBody, 0, mRequestBody, 0, length);
            }
        }
        return this;
    }

    public final HttpRequest<T> setUrl(String url) {
        mUrl = url;
        return this;
    }

}
