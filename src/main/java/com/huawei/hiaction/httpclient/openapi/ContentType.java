package com.huawei.hiaction.httpclient.openapi;

/**
 * The Content-Type of HTTP Request
 *
 */
public enum ContentType
{
    /**
     * Only an explicit value overrides the serializer's own content type; null leaves it to the
     * serializer.
     */
    JSON,

    XML
}
