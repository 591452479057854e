/*
 * Holds a shared MediaType for mp3 audio, and the private constructor blocks instantiation.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import okhttp3.MediaType;

/**
 * HttpConfig
 */
public class HttpConfig {
    /**
     * mp3 media type
     */
    public static final MediaType mp3MediaType = MediaType.parse("audio/mp3");

    private HttpConfig() {
    }
}
