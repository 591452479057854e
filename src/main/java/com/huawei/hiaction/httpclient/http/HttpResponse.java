/*
 * Result of one request. Success holds the parsed body T, content length and status; failure holds
 * an HttpRequestError with a null body and length 0. The constructor used fixes isSuccessful, so
 * callers should check it before using getRawResponse. Headers are the only mutable field, null
 * until setHeaders is called. The package-private constructErrorResponse helpers are what
 * HttpRequest uses for caught exceptions.
 */
package com.huawei.hiaction.httpclient.http;

import java.util.List;
import java.util.Map;

/**
 * HttpResponse
 */
public class HttpResponse<T> {
    private final HttpRequestError mError;

    private final long mContentLength;

    private final T mRawResponse;

    private final HttpRequest<T> mRequest;

    private final int mStatusCode;

    private final boolean mIsSuccessful;

    private Map<String, List<String>> mHeaders;

    /**
     * HttpResponse
     *
     * @param request       request
     * @param rawResponse   rawResponse
     * @param contentLength contentLength
     * @param currentResponseCode currentResponseCode
     */
    public HttpResponse(HttpRequest<T> request, T rawResponse, long contentLength, int currentResponseCode) {
        mRequest = request;
        mRawResponse = rawResponse;
        mContentLength = contentLength;
        mStatusCode = currentResponseCode;
        // This constructor marks success whatever the status code; a 404 passed here still reports
        // isSuccessful true, so deciding success is the caller's job.
        mIsSuccessful = true;
        mError = null;
    }

    /**
     * HttpResponse
     *
     * @param request    request
     * @param statusCode statusCode
     * @param error      error
     */
    public HttpResponse(HttpRequest<T> request, int statusCode, HttpRequestError error) {
        mRequest = request;
        mRawResponse = null;
        mContentLength = 0;
        mStatusCode = statusCode;
        mIsSuccessful = false;
        mError = error;
    }

    static <T> HttpResponse<T> constructErrorResponse(HttpRequest<T> request, int statusCode, HttpRequestError error) {
        return new HttpResponse<T>(request, statusCode, error);
    }

    static <T> HttpResponse<T> constructErrorResponse(HttpRequest<T> request, HttpRequestError error) {
        // -1 means no HTTP status was received.
        return constructErrorResponse(request, -1, error);
    }

    public final long getContentLength() {
        return mContentLength;
    }

    public final HttpRequestError getError() {
        return mError;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public final T getRawResponse() {
        return mRawResponse;
    }

    public final HttpRequest<T> getRequest() {
        return mRequest;
    }

    public final int getStatusCode() {
        return mStatusCode;
    }

    public final boolean isSuccessful() {
        return mIsSuccessful;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        mHeaders = headers;
    }

    @Override
    public String toString() {
        // Includes the error through its toString, which is the JSON form from HttpRequestError.
        return "{" + "Response: " + " responseCode: " + mStatusCode + " rawResponse: " + mRawResponse + ", error: "
            + mError + "}";
    }

    /**
     * Invoked by executeAndWait on the thread that ran the request; the response passed in may be
     * null.
     */
    public interface Callback<T> {
        /**
         * onComplete
         *
         * @param response response
         */
        void onComplete(HttpResponse<T> response);
    }
}
