/*
 * Maps a resource id to the loader that applies that resource, returning a new loader instance on
 * each call.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

/**
 * config loader factory
 *
 */
public class ConfigLoaderFactory {
    private ConfigLoaderFactory() {
    }

    /**
     * create a config loader according to res id
     *
     * @param resId data id
     * @return the config load which is created
     */
    public static IConfigLoader create(String resId) {
        // Null is checked first because a switch on a null String throws NullPointerException; it
        // then falls back to the no-op loader, as an unknown id does.
        if (resId == null) {
            return new DefaultConfigLoader();
        }
        switch (resId) {
            case "input_method_composing":
            case "input_method_rule_pattern":
            case "input_method_holidays":
            case "input_method_sensitive_words":
            case "input_method_white_name":
            case "input_method_app_type":
            case "input_method_smart_reply":
            case "input_method_adjust_fontsize_apps":
                // These eight ids share one loader, which switches on the id again to pick the
                // matching init step.
                return new SmartConfigLoader();
            case "input_method_hot_data":
                return new HotDictConfigLoader();
            case "input_method_hysteria_words":
                return new HysteriaDictConfigLoader();
            case "input_method_hot_supplement_data_v2":
                return new HotSupplementDictConfigLoader();
            default:
                return new DefaultConfigLoader();
        }
    }
}
