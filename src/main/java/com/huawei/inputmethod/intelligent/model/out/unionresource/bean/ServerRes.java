/*
 * Read-only answer of the config server for one resource. The version is a string here, while
 * UpdateRes keeps an int, so copying a version from one to the other needs a conversion.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.bean;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

/**
 * Gson-mapped answer of the config server for one resource: id, download url, version (a
 * string) and the SHA-256 of the zip.
 */
@KeepNotProguard
public class ServerRes {
    private String resId;
    private String url;
    private String version;
    private String zipSha256;

    public String getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getZipSha256() {
        return zipSha256;
    }
}
