package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * IKV接口支持应用更新值
 *
 */
public class DevSupportedAppUpdateValue {
}
