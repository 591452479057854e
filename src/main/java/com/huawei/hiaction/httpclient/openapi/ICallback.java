package com.huawei.hiaction.httpclient.openapi;

/**
 * Http callback
 *
 * @param <T> The class of response
 */
public interface ICallback<T>
{
    /**
     * Http callback for success
     *
     * @param statusCode status code
     * @param data The data of response
     */
    void onSuccess(int statusCode, T data);

    /**
     * Http callback for fail
     *
     * @param statusCode fail status code
     * @param errorMessage The error message of response
     */
    void onFail(int statusCode, String errorMessage);
}
