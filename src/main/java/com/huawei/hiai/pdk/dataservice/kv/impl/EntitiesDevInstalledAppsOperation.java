/*
 * Return types for installed-apps entity calls, one for query and one for modify, each extending
 * the matching BaseOperation query or modify type.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;

/**
 * ikv接口返回值
 *
 */
public class EntitiesDevInstalledAppsOperation {
    public static class EntitiesDevInstalledAppsQueryOperation extends BaseOperation.BaseQueryOperation {

    }

    public static class EntitiesDevInstalledAppsModifyOperation extends BaseOperation.BaseModifyOperation {

    }
}
