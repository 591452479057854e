/*
 * Return types for databus common calls, one for query and one for modify, each extending the
 * matching BaseOperation type.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;

/**
 * ikv接口返回值
 *
 */
public class DatabusCommonOperation {
    public static class DatabusCommonQueryOperation extends BaseOperation.BaseQueryOperation {

    }

    public static class DatabusCommonModifyOperation extends BaseOperation.BaseModifyOperation {

    }
}
