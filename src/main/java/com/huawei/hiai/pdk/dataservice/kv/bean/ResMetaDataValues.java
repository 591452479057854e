package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * IKV接口资源元数据传入
 *
 */
public class ResMetaDataValues {
}
