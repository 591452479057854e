package com.huawei.hiaction.httpclient.openapi;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Response is created by the {@link Request} and notify user of the response after the request has been send(
 * {@link Request#asyncSend(Class, ICallback)} or {@link Request#syncSend(Class)})
 *
 */
public class Response<T>
{
    private static final String TAG = "Response";

    /**
     * Default error code, kept when there is no error message or it is not JSON.
     */
    private static final int DEFAULT_ERROR_CODE = 101;

    private final Request mRequest;

    private T mData;

    private String errorMsg;

    private final boolean mIsSuccess;

    private int mStatusCode;

    private Map<String, List<String>> mHeaders;

    private long mContentLength;

    private int errorCode = DEFAULT_ERROR_CODE;

    /**
     * Success constructor: errorMsg stays null and errorCode stays at the default.
     */
    private Response(Request request, int statusCode, Map<String, List<String>> headers, T data, long contentLen)
    {
        this.mRequest = request;
        this.mIsSuccess = true;
        this.mStatusCode = statusCode;
        this.mHeaders = headers;
        this.mData = data;
        this.mContentLength = contentLen;
        this.errorMsg = null;
    }

    /**
     * Failure constructor: no headers, data, or length; the error code is parsed from the message.
     */
    public Response(Request request, int statusCode, String errMsg)
    {
        this.mRequest = request;
        this.mIsSuccess = false;
        this.mStatusCode = statusCode;
        this.mHeaders = null;
        this.mData = null;
        this.mContentLength = 0;
        this.errorMsg = errMsg;
        if (!TextUtils.isEmpty(errMsg))
        {
            errorCode = getErrorCode(errMsg);
        }
    }

    static <T> Response<T> createFailedResponse(Request request, int statusCode, String errMsg)
    {
        return new Response<T>(request, statusCode, errMsg);
    }

    static <T> Response<T> createSucceededResponse(Request request, int statusCode,
        Map<String, List<String>> headers, T data, long contentLen)
    {
        return new Response<T>(request, statusCode, headers, data, contentLen);
    }

    /**
     * Reads "ret" from a JSON error body. If the JSON parses but lacks "ret", optInt yields 0, not
     * 101; e.g. {"ret":3} gives 3, and plain text gives 101.
     */
    private int getErrorCode(String errMsg)
    {
        int errCode = DEFAULT_ERROR_CODE;
        try
        {
            JSONObject jsonObj = new JSONObject(errMsg);
            errCode = jsonObj.optInt("ret");
        }
        catch (final JSONException e)
        {
            Logger.logDebug(TAG, "JSONException msg:" + errMsg);
        }
        return errCode;
    }

    /**
     * get content length
     *
     * @return the content length of this response body.
     */
    public long getContentLength()
    {
        return mContentLength;
    }

    /**
     * get entity data
     *
     * @return entity data
     */
    public T getData()
    {
        return mData;
    }

    /**
     * get error message
     *
     * @return error message
     */
    public String getErrorMsg()
    {
        return errorMsg;
    }

    /**
     * get headers
     *
     * @return headers
     */
    public Map<String, List<String>> getHeaders()
    {
        return mHeaders;
    }

    /**
     * get request
     *
     * @return the instance of {@link Request} which responsible for this response.
     */
    public Request getRequest()
    {
        return mRequest;
    }

    /**
     * get status code
     *
     * @return HTTP Status Code
     */
    public int getStatusCode()
    {
        return mStatusCode;
    }

    /**
     * is success
     *
     * @return whether the request is success or not
     */
    public boolean isSuccess()
    {
        return mIsSuccess;
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();

        buff.append("Response = {");
        buff.append("statusCode: ").append(mStatusCode).append(", data: ").append(mData).append(", error: ")
            .append(errorMsg);
        buff.append('}');

        return buff.toString();
    }

    /**
     * get error code
     *
     * @return error code
     */
    public int getErrorCode()
    {
        return errorCode;
    }
}
