package com.huawei.hiaction.httpclient.openapi;

/**
 * Http method
 *
 */
public enum Method
{
    /**
     * Http get method
     */
    GET,

    /**
     * Http post method
     */
    POST,

    /**
     * Http put method
     */
    PUT,

    /**
     * Http delete method
     */
    DELETE,

    /**
     * Http patch method
     */
    PATCH,

    /**
     * Http head method
     */
    HEAD,

    /**
     * Http other method
     */
    OTHERS
}
