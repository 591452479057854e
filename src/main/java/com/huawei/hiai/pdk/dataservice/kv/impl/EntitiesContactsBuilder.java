/*
 * Request builders for the contacts entities interface: a local query, plus local and cloud update
 * and delete. Each one inherits the extension-parameter map and the shared request fields through
 * a private base, and the bases add no fields of their own.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 构造EntitiesContacts接口请求体
 *
 */
public class EntitiesContactsBuilder {


    private abstract static class CommonQueryBuilder extends EntitiesExtensionBaseBuilder {

        public CommonQueryBuilder() {

        }


    }

    private abstract static class CommonModifyBuilder extends EntitiesExtensionBaseBuilder {


        public CommonModifyBuilder() {
            // This call has the same effect as the implicit super call in the query base's
            // constructor.
            super();
        }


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
