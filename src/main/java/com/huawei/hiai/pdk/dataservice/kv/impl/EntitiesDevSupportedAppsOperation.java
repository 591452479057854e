/*
 * Return types for supported-apps entity calls, one for query and one for modify, each extending
 * the matching BaseOperation query or modify type.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;

/**
 * ikv接口返回值
 *
 */
public class EntitiesDevSupportedAppsOperation {
    public static class EntitiesDevSupportedAppsQueryOperation extends BaseOperation.BaseQueryOperation {

    }

    public static class EntitiesDevSupportedAppsModifyOperation extends BaseOperation.BaseModifyOperation {

    }
}
