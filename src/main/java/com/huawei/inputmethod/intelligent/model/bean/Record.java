/*
 * One agreement record for a named protocol: name, time, version and agree flag, plus a device
 * identifier taken at construction. Only time, version and the agree flag have getters.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.util.CommonUtil;

/**
 * Protocol Version Info
 */
@KeepNotProguard
public class Record {

    private String protocolName;

    private String time;

    private String version;

    private boolean isAgree;

    private String udid;

    // only set when no udid is available
    private String uuid;

    public Record(String protocolName, String time, String version, boolean isAgree) {
        this.protocolName = protocolName;
        this.time = time;
        this.version = version;
        this.isAgree = isAgree;
        this.udid = CommonUtil.getUdid();
        // TextUtils.isEmpty treats null and "" the same, so either result from getUdid triggers
        // the getUuid call.
        if (TextUtils.isEmpty(udid)) {
            this.uuid = CommonUtil.getUuid();
        }
    }

    public String getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAgree() {
        return isAgree;
    }
}
