/*
 * Answers static questions about which language tags and engine languages the keyboard handles.
 * isSupported matches a tag case-insensitively against a fixed list of bare tags. A separate map
 * takes tags, with region-qualified Chinese forms, to KmxLanguage values. Another map from
 * KmxLanguage to Properties answers isInputSupported and isPredictionSupported, and all three
 * mapped languages are marked true for both.
 */
package com.huawei.inputmethod.intelligent.ime;

import com.huawei.inputmethod.intelligent.model.constant.KmxLanguage;

import java.util.HashMap;
import java.util.Map;

public class LanguageProperties {
    private static final String[] supportedTags = new String[] {
            "en",
            "zh"
    };

    // See KmxLanguage enum for values
    private static final Map<String, KmxLanguage> languageByTag;

    static {
        // Its keys are region-qualified for Chinese, unlike supportedTags, so "zh_CN" is a key
        // here yet isSupported("zh_CN") returns false.
        languageByTag = new HashMap<>(16);
        languageByTag.put("en", KmxLanguage.CS_LANG_ENGLISH);
        languageByTag.put("zh_CN", KmxLanguage.CS_LANG_CHS);
        languageByTag.put("zh_TW", KmxLanguage.CS_LANG_CHT);
    }

    private static final Map<KmxLanguage, Properties> propertiesByLanguage;

    static {
        propertiesByLanguage = new HashMap<>(16);

        propertiesByLanguage.put(KmxLanguage.CS_LANG_ENGLISH, new Properties(true, true));
        propertiesByLanguage.put(KmxLanguage.CS_LANG_CHS, new Properties(true, true));
        propertiesByLanguage.put(KmxLanguage.CS_LANG_CHT, new Properties(true, true));
    }

    private LanguageProperties() {
    }

    public static boolean isSupported(String tag) {
        // The match ignores case, so "EN" gives true; a null tag matches nothing and gives false.
        return containsIgnoreCase(supportedTags, tag);
    }

    public static boolean isInputSupported(KmxLanguage language) {
        final Properties properties = propertiesByLanguage.get(language);
        // Any language missing from the map, including null, reports false rather than failing.
        return properties != null && properties.inputSupported;
    }

    private static boolean containsIgnoreCase(String[] items, String value) {
        for (String item : items) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPredictionSupported(KmxLanguage language) {
        final Properties properties = propertiesByLanguage.get(language);
        return properties != null && properties.predictionSupported;
    }

    private static class Properties {
        private boolean inputSupported;
        private boolean predictionSupported;

        Properties(boolean inputSupported, boolean predictionSupported) {
            this.inputSupported = inputSupported;
            this.predictionSupported = predictionSupported;
        }
    }
}
