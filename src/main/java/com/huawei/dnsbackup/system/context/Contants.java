package com.huawei.dnsbackup.system.context;

/**
* Contants
*
*/
public final class Contants {

    public static final class ResultCode {
    }

    /**
     * share preference parameter
     *
     */
    public static final class SP {
        /**
         * share preference file name
         */
        public final static String SP_FILE_NAME = "dnsbackup";

        /**
         * default value
         */
        public static final String SP_DEFAULT_VALUE = "";

    }

}
