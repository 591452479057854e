/*
 * Runs an HttpRequest's executeAndWait on the AsyncTask thread pool so the caller does not block.
 * executeAsync sets the retry flag before starting, overriding the true default. The response
 * reaches the request's callback on the background thread and is also the task's result.
 */
package com.huawei.hiaction.httpclient.http;

import android.os.AsyncTask;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.concurrent.RejectedExecutionException;

/**
 * HttpRequestAsyncTask
 */
public class HttpRequestAsyncTask<T> extends AsyncTask<Void, Void, HttpResponse<T>> {
    private static final String TAG = "HttpRequestAsyncTask";
    private final HttpRequest<T> mRequest;
    private boolean mIsRetry = true;

    public HttpRequestAsyncTask(HttpRequest<T> request) {
        mRequest = request;
    }

    HttpRequestAsyncTask<T> executeOnSettingsExecutor() {
        try {
            // THREAD_POOL_EXECUTOR runs tasks in parallel rather than serially. A rejected task
            // returns null instead of throwing, so callers of executeAsync must check for null.
            executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[]{});
            return this;
        } catch (RejectedExecutionException exception) {
            Logger.logError(TAG, "HttpRequestAsyncTask queue is full, reject");
            return null;
        }
    }

    @Override
    protected HttpResponse<T> doInBackground(Void... v) {
        if (null != mRequest) {
            return mRequest.executeAndWait(mIsRetry);
        }
        return null;
    }

    public void setRetry(boolean isRetry) {
        this.mIsRetry = isRetry;
    }
}
