/*
 * Groups three package lists: two plain string lists and one list of AppPackage entries used for
 * prefix matching. Each starts as null and the getters return the stored list itself, so callers
 * must check for null and any change they make is seen here.
 */
package com.huawei.inputmethod.intelligent.model.bean.config;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description: 应用包名白名单
 *
 */
@KeepNotProguard
public class AppWhiteList {

    private List<String> ignoreContentSensorPackages;
    private List<String> openPackages;
    /**
     * Unlike the two string lists, this one holds AppPackage objects.
     */
    private List<AppPackage> prefixMatchPackages;

    public List<String> getIgnoreContentSensorPackages() {
        return ignoreContentSensorPackages;
    }

    public List<String> getOpenPackages() {
        return openPackages;
    }

    public List<AppPackage> getPrefixMatchPackages() {
        return prefixMatchPackages;
    }

    public void setIgnoreContentSensorPackages(List<String> ignoreContentSensorPackages) {
        this.ignoreContentSensorPackages = ignoreContentSensorPackages;
    }

    public void setOpenPackages(List<String> openPackages) {
        this.openPackages = openPackages;
    }

    public void setPrefixMatchPackages(List<AppPackage> prefixMatchPackages) {
        this.prefixMatchPackages = prefixMatchPackages;
    }

}
