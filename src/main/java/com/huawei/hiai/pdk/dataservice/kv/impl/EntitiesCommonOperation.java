/*
 * Return types for entities common calls, one for query and one for modify, each extending the
 * matching BaseOperation type.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;

/**
 * ikv接口返回值
 *
 */
public class EntitiesCommonOperation {
    public static class EntitiesCommonQueryOperation extends BaseOperation.BaseQueryOperation {

    }

    public static class EntitiesCommonModifyOperation extends BaseOperation.BaseModifyOperation {

    }
}
