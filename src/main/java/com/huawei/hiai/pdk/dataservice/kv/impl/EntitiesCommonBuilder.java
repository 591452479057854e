/*
 * Request builders for the entities common interface: a local query builder, plus local and cloud
 * update and delete builders. Each private base adds its own entities-common-keys builder to the
 * fields inherited from BaseBuilder.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseBuilder;

/**
 * 构建EntitiesCommon接口请求体
 *
 */
public class EntitiesCommonBuilder {
    private abstract static class CommonQueryBuilder extends BaseBuilder {

        protected IdsMainData.EntitiesCommonKeys.Builder entitiesCommonKeysBuilder = new IdsMainData.EntitiesCommonKeys.Builder();
    }

    /**
     * The four modify builders inherit this base, for both local and cloud.
     */
    private abstract static class CommonModifyBuilder extends BaseBuilder {

        protected IdsMainData.EntitiesCommonKeys.Builder entitiesCommonKeysBuilder = new IdsMainData.EntitiesCommonKeys.Builder();
    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

    }

    public static class LocalUpdateBuilder extends CommonModifyBuilder {

    }

    public static class LocalDeleteBuilder extends CommonModifyBuilder {

    }

    public static class CloudUpdateBuilder extends CommonModifyBuilder {

    }

    public static class CloudDeleteBuilder extends CommonModifyBuilder {

    }
}
