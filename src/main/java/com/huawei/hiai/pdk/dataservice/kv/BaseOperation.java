/*
 * Common supertypes that each interface's query and modify return types extend.
 */
package com.huawei.hiai.pdk.dataservice.kv;

/**
 * ikv接口返回值
 *
 */

public class BaseOperation {

    public static class BaseQueryOperation {
    }

    public static class BaseModifyOperation {
    }

}
