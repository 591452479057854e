/*
 * Holds shared literals for the HTTP client: the UTF-8 charset name, request header names, and
 * connect, read and write timeouts, each set to 10000. The private constructor prevents
 * instantiation.
 */
package com.huawei.hiaction.httpclient.http;

/**
 * Constants
 */
public final class Constants {
    public static final String DEFAULT_CHARSET_NAME = "UTF-8";

    public static final String HEADER_KEY_ENCRYPTED_PUSHID = "EncryptedPushId";

    public static final String HEADER_KEY_DEVICE_TOKEN = "Device-Token";

    public static final String HEADER_KEY_PUBLIC = "ClientPublicKey";

    public static final String HEADER_KEY_EXT_INFO = "Ext-Info";

    public static final long DEFAULT_CONNECT_TIMEOUT = 10000;

    public static final long DEFAULT_READ_TIMEOUT = 10000;

    public static final long DEFAULT_WRITE_TIMEOUT = 10000;

    private Constants() {
    }
}
