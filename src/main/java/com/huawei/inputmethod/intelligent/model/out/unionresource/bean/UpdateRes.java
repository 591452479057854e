/*
 * Mutable record of one offered resource update, filled through setters and read through getters
 * with no checks on any value. Until they are set, strings are null, ints and the time are 0, and
 * both flags are false.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.bean;

/**
 * A resource update offered by the server: id, download url, zip SHA-256, new and base version,
 * network and force flags, and the time of the last attempt.
 */
public class UpdateRes {
    private String resId;
    private String resUrl;
    /**
     * SHA-256 of the zip, the value ServerRes carries as zipSha256.
     */
    private String sha256;
    /**
     * An int here, while ServerRes carries the version as a string.
     */
    private int version;
    private int baseVersion;
    /**
     * The force flag and the Wi-Fi flag are separate fields; nothing here combines them.
     */
    private boolean isForceUpdate;
    private boolean isWifiNetwork;
    /**
     * Stays 0 until set, so an update never tried reads as last tried at time 0.
     */
    private long lastUpdateTime;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public boolean isWifiNetwork() {
        return isWifiNetwork;
    }

    public void setWifiNetwork(boolean isWifiNetwork) {
        this.isWifiNetwork = isWifiNetwork;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
