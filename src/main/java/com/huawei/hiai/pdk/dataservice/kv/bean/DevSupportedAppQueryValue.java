package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * IKV接口支持应用查询返回
 *
 */
public class DevSupportedAppQueryValue {
}
