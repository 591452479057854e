/*
 * Describes one downloadable config resource: its id, version, file names, storage path, switch
 * name and three flags. Gson fills it from JSON, and the @SerializedName keys map the plain JSON
 * names onto the is-prefixed boolean fields. copy() returns a separate instance that callers can
 * change without touching the original.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.ArrayList;
import java.util.List;

@KeepNotProguard
public class ConfigRes {
    private String resId;
    private int version;
    /**
     * May be null when the JSON has no file list; in that case copy() leaves it null rather than
     * creating an empty list.
     */
    private List<String> files;

    @SerializedName("needUpdate")
    private boolean isNeedUpdate;

    @SerializedName("wifiNetwork")
    private boolean isWifiNetwork;

    private String resPath;
    private String switchName;

    @SerializedName("ignoreRestoreDefaults")
    private boolean isIgnoreRestoreDefaults;

    public ConfigRes() {
    }

    /**
     * Copies every field, and rebuilds the file list as a new ArrayList so that adding or removing
     * names on the copy leaves this object's list unchanged. The String elements are shared, which
     * is harmless because String is immutable.
     */
    public ConfigRes copy() {
        ConfigRes res = new ConfigRes();
        res.setResId(resId);
        res.setVersion(version);
        if (files != null) {
            res.setFiles(new ArrayList<>(files));
        }
        res.setNeedUpdate(isNeedUpdate);
        res.setResPath(resPath);
        res.setSwitchName(switchName);
        res.setIgnoreRestoreDefaults(isIgnoreRestoreDefaults);
        res.setWifiNetwork(isWifiNetwork);
        return res;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public boolean isWifiNetwork() {
        return isWifiNetwork;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public void setWifiNetwork(boolean isWifiNetwork) {
        this.isWifiNetwork = isWifiNetwork;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public boolean isIgnoreRestoreDefaults() {
        return isIgnoreRestoreDefaults;
    }

    public void setIgnoreRestoreDefaults(boolean isFilter) {
        this.isIgnoreRestoreDefaults = isFilter;
    }
}
