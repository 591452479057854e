/*
 * Holds one list of AppPackage entries; the list is null until setPackages runs, and getPackages
 * returns that same list without copying.
 */
package com.huawei.inputmethod.intelligent.model.bean.config;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * @Description: 应用包名列表封装类
 *
 */
@KeepNotProguard
public class AppPackageWrapper {

    private List<AppPackage> packages;

    public List<AppPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<AppPackage> packages) {
        this.packages = packages;
    }
}
