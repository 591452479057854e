package com.huawei.hiaction.httpclient.http;

import java.util.Map;

/**
 * IHttpStack
 */
public interface IHttpStack {
    /**
     * Performs an HTTP request
     *
     * @param request         request
     * @param headers         headers
     * @param isRetry         retry or not
     * @param isCacheResponse second attempt after a failed request
     * @param <T>             type
     * @return HttpResponse
     */
    <T> HttpResponse<T> performRequest(HttpRequest<T> request, Map<String, String> headers, boolean isRetry,
        boolean isCacheResponse);

    /**
     * Performs an HTTP request
     *
     * @param request HttpRequest
     * @param headers headers map
     * @param <T>     type
     * @return HttpResponse
     */
    <T> HttpResponse<T> performRequest(HttpRequest<T> request, Map<String, String> headers);
}
