/*
 * Request builders for the databus common table, each in a local and a cache form. Query builders
 * extend one private base, and update and delete builders extend another. Each base adds its own
 * databus-keys builder to the fields inherited from BaseBuilder.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;

/**
 * 构造databus接口请求体
 *
 */
public class DatabusCommonBuilder {

    // 以下为databuscommon表请求体
    private abstract static class CommonQueryBuilder extends BaseBuilder {

        protected IdsMainData.DatabusKeys.Builder databusKeysBuilder = new IdsMainData.DatabusKeys.Builder();

    }


    /**
     * The four update and delete builders, local and cache, inherit this base, so a field added
     * here reaches all of them.
     */
    private abstract static class CommonModifyBuilder extends BaseBuilder {

        protected IdsMainData.DatabusKeys.Builder databusKeysBuilder = new IdsMainData.DatabusKeys.Builder();

    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

    }

    public static class LocalUpdateBuilder extends CommonModifyBuilder {

    }

    public static class LocalDeleteBuilder extends CommonModifyBuilder {

    }

    public static class CacheQueryBuilder extends CommonQueryBuilder {

    }

    public static class CacheUpdateBuilder extends CommonModifyBuilder {

    }

    public static class CacheDeleteBuilder extends CommonModifyBuilder {

    }
}
