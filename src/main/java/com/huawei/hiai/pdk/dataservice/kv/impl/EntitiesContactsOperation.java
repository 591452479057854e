/*
 * Return types for contacts entity calls, one for query and one for modify, each extending the
 * matching BaseOperation type.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;

/**
 * ikv接口返回值
 *
 */
public class EntitiesContactsOperation {
    public static class EntitiesContactsQueryOperation extends BaseOperation.BaseQueryOperation {

    }

    public static class EntitiesContactsModifyOperation extends BaseOperation.BaseModifyOperation {

    }
}
