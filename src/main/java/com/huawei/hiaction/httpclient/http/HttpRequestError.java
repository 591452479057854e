/*
 * Describes why a request failed: a status and message, a wrapped HttpException, or both.
 * getErrorMessage prefers the explicit message over the exception's localized message and returns
 * null when neither is set. toString renders {"ret","msg"} JSON, replacing the -1 status of
 * exception-only errors with 5000.
 */
package com.huawei.hiaction.httpclient.http;

import com.huawei.inputmethod.intelligent.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequestError
 */
public class HttpRequestError {
    private static final String TAG = "HttpRequestError";

    private static final int ILLEGAL_STATUS_CODE = 5000;

    private final int mStatusCode;

    private final String mErrorMsg;

    private final HttpException mException;

    /**
     * HttpRequestError
     *
     * @param statusCode statusCode
     * @param errorMsg   error message
     */
    public HttpRequestError(int statusCode, String errorMsg) {
        this(statusCode, errorMsg, null);
    }

    /**
     * HttpRequestError
     *
     * @param exception exception
     */
    public HttpRequestError(HttpException exception) {
        // -1 marks the absence of an HTTP status; toString reports it as ILLEGAL_STATUS_CODE.
        this(-1, null, exception);
    }

    /**
     * HttpRequestError
     *
     * @param statusCode statusCode
     * @param errorMsg   error message
     * @param exception  HttpException
     */
    public HttpRequestError(int statusCode, String errorMsg, HttpException exception) {
        mStatusCode = statusCode;
        mErrorMsg = errorMsg;
        mException = exception;
    }

    /**
     * getErrorMessage
     *
     * @return error message
     */
    public String getErrorMessage() {
        String msg = null;
        if (mErrorMsg != null) {
            msg = mErrorMsg;
        } else if (mException != null) {
            msg = mException.getLocalizedMessage();
        }
        return msg;
    }

    public final int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // For example, new HttpRequestError(404, "not found") renders as {"ret":404,"msg":"not
            // found"}.
            object.put("ret", mStatusCode == -1 ? ILLEGAL_STATUS_CODE : mStatusCode);
            // A null message makes org.json drop the key, so the output then has only "ret".
            object.put("msg", getErrorMessage());
        } catch (JSONException exception) {
            Logger.logError(TAG, "[toString] JSONException");
        }
        return object.toString();
    }
}
