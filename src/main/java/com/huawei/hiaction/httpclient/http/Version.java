/*
 * Supplies a fixed user-agent string, returned unchanged on every call.
 */
package com.huawei.hiaction.httpclient.http;

public class Version {

    private Version() {
    }

    public static String userAgent() {
        return "LbHttp/3.0.0";
    }
}
