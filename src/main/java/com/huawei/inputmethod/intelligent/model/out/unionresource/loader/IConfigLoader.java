/*
 * Single-method contract through which the factory's loaders apply a resource identified by its
 * id.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

public interface IConfigLoader {
    void load(String resId, boolean isReset);
}
