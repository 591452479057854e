package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * IKV接口资源元数据查询值
 *
 */
public class ResMetaQueryValue {
}
