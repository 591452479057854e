/*
 * Request builders for resource metadata entities: a local query builder and a local delete
 * builder. Both take the extension-parameter map and the shared request fields through private
 * bases that add nothing.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 构造EntitiesResMetaData接口请求体
 *
 */
public class EntitiesResMetaDataBuilder {


    private abstract static class CommonQueryBuilder extends EntitiesExtensionBaseBuilder {

        public CommonQueryBuilder() {
        }


    }

    private abstract static class CommonModifyBuilder extends EntitiesExtensionBaseBuilder {

        public CommonModifyBuilder() {
            // This call is equivalent to the implicit super call.
            super();
        }


    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

    }

    public static class LocalDeleteBuilder extends CommonModifyBuilder {

    }
}
