package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.Locale;

/**
 * Locale util
 *
 */
public final class LocaleUtil {
    /**
     * Language codes compared against the primary locale's language; any other language is served
     * English resources.
     */
    private static final String[] specialLanguages = {"zh", "bo", "ug"};

    private LocaleUtil() {
    }

    /**
     * Get current locale
     *
     * @param context The context
     * @return Locale The current locale, or English if the language is not a special one
     */
    public static Locale getCurrentLocale(Context context) {
        if (!isSpecialLanguage(context)) {
            return Locale.ENGLISH;
        }

        // Unreachable with a null context, since isSpecialLanguage already returns false for null,
        // but kept so the locale lookup below never dereferences null.
        if (context == null) {
            return Locale.ENGLISH;
        }
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        if (locales.isEmpty()) {
            return Locale.ENGLISH;
        }
        // Only the first, highest-priority locale is used, matching the check in
        // isSpecialLanguage.
        return locales.get(0);
    }

    /**
     * Whether the phone language setting is Chinese, Tibetan, or Uighur
     *
     * @param context The context
     * @return boolean Whether it is a special language
     */
    public static boolean isSpecialLanguage(Context context) {
        if (context == null) {
            return false;
        }
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        if (locales.isEmpty()) {
            return false;
        }

        Locale locale = locales.get(0);
        if (locale == null) {
            return false;
        }

        // Exact match on the language code, so region variants such as zh-TW still count as
        // special.
        for (String specialLanguage : specialLanguages) {
            if (specialLanguage.equals(locale.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static String getLocalizedString(@StringRes int stringSourceId, Context context) {
        String sourceString;
        if (LocaleUtil.isSpecialLanguage(context)) {
            sourceString = context.getString(stringSourceId);
        } else {
            // The configuration is switched to English only to build a separate context, so
            // strings resolve from the English resources whatever the device language.
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(Locale.ENGLISH);
            Context englishContext = context.createConfigurationContext(configuration);
            sourceString = englishContext.getString(stringSourceId);
        }
        return sourceString;
    }
}
