/*
 * No-op loader used for null or unrecognized resource ids; load ignores its arguments.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

/**
 * default config loader
 *
 */
public class DefaultConfigLoader implements IConfigLoader {

    @Override
    public void load(String resId, boolean isReset) {
    }
}
