package com.huawei.hiai.pdk.dataservice;

/**
 * Data Services Constant Definition Class
 */
public class DataServiceConstants {
    /**
     * Constants holder; never instantiated.
     */
    private DataServiceConstants() {
    }

    /**
     * Data Services Encryption Mode Constant Definition Class
     */
    public static class DataServiceEncryptMode {
    }
}
