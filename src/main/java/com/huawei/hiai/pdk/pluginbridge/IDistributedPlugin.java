package com.huawei.hiai.pdk.pluginbridge;

/**
 * 插件，县需要实现分布式插件接口
 */
public interface IDistributedPlugin {
}
