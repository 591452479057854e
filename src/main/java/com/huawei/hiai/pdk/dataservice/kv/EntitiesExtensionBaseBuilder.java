/*
 * Adds a per-instance map of extension parameters to the shared builder fields.
 */
package com.huawei.hiai.pdk.dataservice.kv;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造扩展接口请求体
 *
 */
public abstract class EntitiesExtensionBaseBuilder extends BaseBuilder {

    /**
     * Being a HashMap, a repeated key replaces its earlier value.
     */
    protected Map<String, String> extensionParams = new HashMap<>();
}
