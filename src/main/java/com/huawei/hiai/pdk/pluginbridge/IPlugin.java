package com.huawei.hiai.pdk.pluginbridge;

/**
 * 插件，需要实现口
 */
public interface IPlugin {
}
