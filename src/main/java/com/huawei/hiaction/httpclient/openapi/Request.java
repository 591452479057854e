/*
 * Builds up an HTTP call through chained setters and turns that state into an HttpRequest only
 * when syncSend or asyncSend runs. createHttpRequest resolves the endpoint with getUrl, wraps
 * response decoding in an anonymous handleResponse, then fills headers with setHeader and the body
 * with setReqData. The query and header maps are instance fields, so values put into them stay for
 * every later send of the same Request. syncSend wraps the outcome in a Response; asyncSend relays
 * it to an ICallback.
 */
package com.huawei.hiaction.httpclient.openapi;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.http.Http;
import com.huawei.hiaction.httpclient.http.HttpRequest;
import com.huawei.hiaction.httpclient.http.HttpResponse;
import com.huawei.hiaction.httpclient.http.JsonSerializer;
import com.huawei.hiaction.httpclient.util.DeviceTokenGenerator;
import com.huawei.hiaction.httpclient.util.HttpClientUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The Request holds all the data needed to execute a Http Request.
 *
 */
public class Request
{
    private static final String TAG = "Request";

    /**
     * Status code given to onFail by asyncSend when executeAsync returns null; it is produced
     * here, not received from a server.
     */
    private static final int HI_ACTION_INNER_ERROR = 524;

    /**
     * Values are stored already URL-encoded by addQueryParam, keys as given; being a HashMap, the
     * order in the URL does not follow insertion order.
     */
    private final Map<String, String> mQueryParam = new HashMap<String, String>(16);

    private Method mMethod = Method.GET;

    private String url;

    private String serverDomain;

    private String serverInterface;

    private Object mRequestBody;

    /**
     * setHeader writes into this map on each send, so a header put by an earlier send remains when
     * a later send cannot produce it again.
     */
    private final Map<String, String> mHeaders = new HashMap<String, String>(16);

    private boolean isNeedDeviceToken = true;

    /**
     * Null means setReqData takes the content type from the serializer instead.
     */
    private ContentType mContentType = null;

    private boolean mIsNeedVerifyPushId = false;

    /**
     * Used in both directions: serializing mRequestBody and deserializing non-stream responses.
     */
    private ISerializer serializer = new JsonSerializer();

    /**
     * Passed unchanged to executeAsync and executeAndWait.
     */
    private boolean mIsRetry = true;

    /**
     * Returns null for a null response class, but throws IllegalArgumentException when no endpoint
     * can be built or the method is null.
     */
    private <T> HttpRequest<T> createHttpRequest(final Class<T> responseClass)
    {
        if (null == responseClass)
        {
            Logger.logError(TAG, "createHttpRequest responseClass is null");
            return null;
        }

        String endPoint = getUrl();

        if (TextUtils.isEmpty(endPoint) || null == mMethod)
        {
            throw new IllegalArgumentException("url and method must be valid, please check.");
        }

        HttpRequest<T> httpReq = new HttpRequest<T>()
        {
            @Override
            public T handleResponse(ResponseBody responseBody) throws IOException
            {
                if (responseBody == null)
                {
                    Logger.logInfo(TAG, "createHttpRequest handleResponse body is null.");
                    return null;
                }

                T result;
                // The equality check means T is InputStream here, so the cast holds; the raw
                // stream is handed over unread and the caller must close it.
                if (responseClass == InputStream.class)
                {
                    result = (T) responseBody.byteStream();
                }
                else
                {
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    result = serializer.deserialize(responseBody.bytes(), "UTF-8", responseClass);
                }
                return result;
            }
        };
        // an InputStream response keeps the body stream open for the caller
        httpReq.setCloseResponse(responseClass != InputStream.class);

        httpReq.setUrl(endPoint);
        httpReq.setHttpMethod(mMethod);

        setHeader(httpReq);
        setReqData(httpReq);
        return httpReq;
    }

    private String getUrl()
    {
        String endPoint = null;
        // A non-blank url wins; serverDomain and serverInterface are only used when url is blank,
        // and null is returned when both are blank.
        if (url == null || url.trim().length() == 0)
        {
            if (serverDomain == null || serverDomain.trim().length() == 0)
            {
                Logger.logDebug(
                    TAG, String.format(Locale.ENGLISH,
                                       "[getUrl] input parameter error, url : [%s], serverDomain : [%s]", url, serverDomain));
                return null;
            }
        }
        StringBuilder buff = new StringBuilder(16);
        if (!TextUtils.isEmpty(url))
        {
            buff.append(url);
        }
        else
        {
            buff.append(serverDomain);
            if (!TextUtils.isEmpty(serverInterface))
            {
                buff.append(serverInterface);
            }
        }
        endPoint = buff.toString();

        // Example: params a=1 and b="x y" append "?a=1&b=x+y&" (pairs in map order), then the
        // substring below drops the trailing '&'.
        if (!mQueryParam.isEmpty())
        {
            buff.append('?');
            Iterator<String> keyIterator = mQueryParam.keySet().iterator();
            while (keyIterator.hasNext())
            {
                String key = keyIterator.next();
                buff.append(key);
                buff.append("=");
                buff.append(mQueryParam.get(key));
                buff.append('&');
            }
            endPoint = buff.substring(0, buff.length() - 1);
        }

        return endPoint;
    }

    private <T> void setHeader(HttpRequest<T> httpReq)
    {
        if (null == httpReq)
        {
            Logger.logError(TAG, "setHeader httpRequest is null");
            return;
        }

        // if isNeedDeviceToken is true, add device token to header
        if (isNeedDeviceToken)
        {
            DeviceTokenGenerator deviceTokenGenerator = new DeviceTokenGenerator();
            String deviceToken = deviceTokenGenerator.getDeviceToken(Http.getApplicationContext());
            // An empty token only logs; a Device-Token put by an earlier send of this Request
            // stays in mHeaders.
            if (TextUtils.isEmpty(deviceToken))
            {
                Logger.logWarn(TAG, "[createHttpRequest] cannot generate Device-Token, pls check.");
            }
            else
            {
                mHeaders.put("Device-Token", deviceToken);
            }
        }

        // The public key and the encrypted push id are checked separately, so either header may be
        // sent without the other.
        if (mIsNeedVerifyPushId)
        {
            String verifyPublicKey = HttpClientUtils.getClientPublicKey();
            if (TextUtils.isEmpty(verifyPublicKey))
            {
                Logger.logWarn(TAG, "[createHttpRequest] verifyPublicKey is empty, pls check.");
            }
            else
            {
                mHeaders.put("ClientPublicKey", verifyPublicKey);
            }

            String verifyEncryptedPushId = HttpClientUtils.getEncryptedPushId();
            if (TextUtils.isEmpty(verifyEncryptedPushId))
            {
                Logger.logWarn(TAG, "[createHttpRequest] verifyEncryptedPushId is empty, pls check.");
            }
            else
            {
                mHeaders.put("EncryptedPushId", verifyEncryptedPushId);
            }
        }

        // Produces "sysVer=...;buildVer=...;phoneType=...;version=...;userId=..." with no trailing
        // semicolon.
        StringBuilder extInfo = new StringBuilder();
        extInfo.append("sysVer=").append(HttpClientUtils.getSystemVer()).append(';');
        extInfo.append("buildVer=").append(HttpClientUtils.getDisplayVersion()).append(';');
        extInfo.append("phoneType=").append(HttpClientUtils.getPhoneType()).append(';');
        extInfo.append("version=").append(HttpClientUtils.getVersion(Http.getApplicationContext())).append(';');
        extInfo.append("userId=").append(HttpClientUtils.getUserId());
        mHeaders.put("Ext-Info", extInfo.toString());

        if (mHeaders.size() > 0)
        {
            httpReq.setHeaders(mHeaders);
        }
    }

    private <T> void setReqData(HttpRequest<T> httpReq)
    {
        // Without a body neither the body nor a content type is set on the request.
        if (null == mRequestBody || null == httpReq)
        {
            return;
        }

        byte[] b = serializer.serialize(mRequestBody, "UTF-8");
        httpReq.setRequestBody(b);

        String contentType;
        // An explicit ContentType only changes the header; the bytes above always come from the
        // serializer.
        if (mContentType == ContentType.JSON)
        {
            contentType = "application/json; charset=" + "UTF-8";
        }
        else if (mContentType == ContentType.XML)
        {
            contentType = "application/xml; charset=" + "UTF-8";
        }
        else
        {
            contentType = serializer.getContentType("UTF-8");
        }
        httpReq.setContentType(contentType);
    }

    /**
     * add query param
     *
     * @param key query key
     * @param value query value
     * @return current request object
     */
    public Request addQueryParam(String key, String value)
    {
        // Null, empty or whitespace-only keys or values are logged and dropped; a repeated key
        // replaces the earlier value.
        if (key == null || key.trim().length() <= 0 || value == null || value.trim().length() <= 0)
        {
            Logger.logDebug(TAG, String
                .format(Locale.ROOT, "[addQueryParam] input parameter error, key : [%s], value : [%s]", key, value));
        }
        else
        {
            try
            {
                // Only the value is encoded; the key goes into the URL as given.
                mQueryParam.put(key, URLEncoder.encode(value, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.logError(TAG, "[addQueryParam] UnsupportedEncodingException");
            }
        }

        // Returns this even when the pair was rejected, so a chain of calls continues.
        return this;
    }

    /**
     * Asynchronously send the request and notify the callback of its response or if an error occurred.
     *
     * @param responseClass input responseClass
     * @param callback ICallback<T> callback
     * @param <T> entity type
     */
    public <T> void asyncSend(final Class<T> responseClass, final ICallback<T> callback)
    {
        // A null class returns without notifying the callback.
        if (null == responseClass)
        {
            Logger.logError(TAG, "asyncSend responseClass is null");
            return;
        }

        // IllegalArgumentException from createHttpRequest, for a missing endpoint or method,
        // propagates to the caller here.
        HttpRequest<T> asyncHttpReq = createHttpRequest(responseClass);
        if (null == asyncHttpReq)
        {
            Logger.logError(TAG, "asyncSend asyncHttpReq is null");
            return;
        }

        asyncHttpReq.setCallback(new HttpResponse.Callback<T>()
        {
            @Override
            public void onComplete(HttpResponse<T> httpResponse)
            {
                // With no callback the outcome is simply discarded.
                if (null == callback || null == httpResponse)
                {
                    // do not need to notice callback
                    return;
                }

                if (httpResponse.isSuccessful())
                {
                    callback.onSuccess(httpResponse.getStatusCode(), httpResponse.getRawResponse());
                }
                else
                {
                    // On failure the status code comes from the error object, not from
                    // httpResponse itself.
                    callback.onFail(httpResponse.getError().getStatusCode(), httpResponse.getError().getErrorMessage());
                }
            }
        });

        // A null result is taken as the request not being scheduled; without a callback that case
        // is silent.
        if (asyncHttpReq.executeAsync(mIsRetry) == null && callback != null)
        {
            callback.onFail(HI_ACTION_INNER_ERROR, "httpclient thread poll is full");
        }
    }

    /**
     * set method
     *
     * @param method Http method
     * @return current request object
     */
    public Request setMethod(Method method)
    {
        // Null is accepted here but makes createHttpRequest throw when the request is sent.
        this.mMethod = method;
        return this;
    }

    /**
     * set request body
     *
     * @param requestBody The request body
     * @return current request object
     */
    public Request setRequestBody(Object requestBody)
    {
        // A null body means no body and no Content-Type are sent.
        this.mRequestBody = requestBody;
        return this;
    }

    /**
     * set server domain
     *
     * @param serverDomain The server Domain
     * @return current request object
     */
    public Request setServerDomain(String serverDomain)
    {
        this.serverDomain = serverDomain;
        return this;
    }

    /**
     * set server interface
     *
     * @param serverInterface The server Interface
     * @return current request object
     */
    public Request setServerInterface(String serverInterface)
    {
        this.serverInterface = serverInterface;
        return this;
    }

    /**
     * set whole url
     *
     * @param url target url
     * @return current request object
     */
    public Request setUrl(String url)
    {
        // A non-blank url overrides serverDomain and serverInterface in getUrl.
        this.url = url;
        return this;
    }

    /**
     * Synchronously send the request and return its response.
     *
     * @param responseClass The class of response
     * @return Response {@link Response} returned by the server
     * @param <T> response entity
     */
    public <T> Response<T> syncSend(final Class<T> responseClass)
    {
        // Null is returned for a null class, a null HttpRequest or a null HttpResponse, so callers
        // must test for null before isSuccess.
        if (null == responseClass)
        {
            Logger.logError(TAG, "syncSend responseClass is null");
            return null;
        }

        HttpRequest<T> syncHttpReq = createHttpRequest(responseClass);
        if (null == syncHttpReq)
        {
            Logger.logError(TAG, "syncSend syncHttpReq is null");
            return null;
        }

        // The retry flag is forwarded; the call returns only with the finished response.
        HttpResponse<T> httpResponse = syncHttpReq.executeAndWait(mIsRetry);
        if (null == httpResponse)
        {
            Logger.logError(TAG, "syncSend httpResponse is null");
            return null;
        }

        if (httpResponse.isSuccessful())
        {
            // Only a successful Response carries headers, data and content length.
            return Response.createSucceededResponse(this, httpResponse.getStatusCode(), httpResponse.getHeaders(),
                httpResponse.getRawResponse(), httpResponse.getContentLength());
        }
        else
        {
            // Unlike asyncSend, the failure uses httpResponse's own status code; Response parses
            // the message as JSON to read a "ret" error code.
            return Response.createFailedResponse(this, httpResponse.getStatusCode(),
                httpResponse.getError().getErrorMessage());
        }
    }
}
