package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * IKV接口支持应用查询传入
 *
 */
public class DevSupportedAppDataValues {
}
