/*
 * Request builders for resource packages: a local query, plus local update, delete, register and
 * unregister, and those last four share one modify base. All of them take the extension-parameter
 * map and the shared request fields from EntitiesExtensionBaseBuilder.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 构造EntitiesResPackages接口请求体
 *
 */
public class EntitiesResPackagesBuilder {

    private abstract static class CommonQueryBuilder extends EntitiesExtensionBaseBuilder {

        public CommonQueryBuilder() {
        }

    }

    private abstract static class CommonModifyBuilder extends EntitiesExtensionBaseBuilder {

        public CommonModifyBuilder() {
            super();
        }

    }

    public static class LocalQueryBuilder extends CommonQueryBuilder {

    }

    public static class LocalUpdateBuilder extends CommonModifyBuilder {

    }

    public static class LocalDeleteBuilder extends CommonModifyBuilder {

    }

    /**
     * Register is built through the same modify base as update and delete.
     */
    public static class LocalRegisterBuilder extends CommonModifyBuilder {

    }

    public static class LocalUnRegisterBuilder extends CommonModifyBuilder {

    }
}
