package com.huawei.dnsbackup.utils;

/**
 * DeviceUtils
 *
 */
public class DeviceUtils {
    
}
