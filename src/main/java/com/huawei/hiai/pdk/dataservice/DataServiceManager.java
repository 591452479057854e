/*
 * Keeps a content-scheme Uri for a fixed provider authority, built once at class load, and a
 * volatile slot for its single instance.
 */
package com.huawei.hiai.pdk.dataservice;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * DataService 管理类
 */
public class DataServiceManager {
    private static final Uri authorityUri = new Uri.Builder().scheme(
            ContentResolver.SCHEME_CONTENT).authority("com.huawei.provider.hiaiengine").build();
    private static volatile DataServiceManager instance = null;

    private DataServiceManager() {
    }
}
