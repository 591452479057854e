/*
 * Has no members, and its private constructor blocks creating any instance.
 */
package com.huawei.hiai.pdk.interfaces;

public class PluginId {
    private PluginId() {
    }

}
