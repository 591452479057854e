/*
 * Request builders for supported-apps entities: a local query, a local update and a local delete.
 * Each one gets the extension-parameter map and the shared request fields through a private base
 * that adds nothing.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 构造EntitiesDevSupportedApps接口请求体
 *
 */
public class EntitiesDevSupportedAppsBuilder {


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

    public static class LocalUpdateBuilder extends CommonModifyBuilder {

    }

    public static class LocalDeleteBuilder extends CommonModifyBuilder {

    }

}
