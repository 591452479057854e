/*
 * Return types for resource package calls, one for query and one for modify, each extending the
 * matching BaseOperation query or modify type.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;

/**
 * ikv接口返回值
 *
 */
public class EntitiesResPackagesOperation {
    public static class EntitiesResPackagesQueryOperation extends BaseOperation.BaseQueryOperation {

    }

    public static class EntitiesResPackagesModifyOperation extends BaseOperation.BaseModifyOperation {

    }
}
