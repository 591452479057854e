/*
 * Keeps a process-wide list of input locales and an index into it that marks the current one.
 * refreshLocaleList builds a comma-separated name list, first from a fixed candidate set filtered
 * by LanguageProperties and otherwise from languages the system assets provide. It then splits
 * that list into localeNames, parses the names into locales, and points localeIndex at the entry
 * that matches the system configuration. getCurrentLocale and getCurrentLocaleName read that state
 * and fall back to system values while the list is empty. The user locale is stored and returned
 * separately and never affects the list.
 */
package com.huawei.inputmethod.intelligent;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ime.LanguageProperties;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.Arrays;
import java.util.Locale;

public class LanguageSwitcher {
    private static final Object sInstanceLock = new Object();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LanguageSwitcher sInstance;

    /**
     * Names such as "en" or "zh_TW"; updateLocales turns them into the locales array, so both have
     * the same length and share localeIndex.
     */
    private String[] localeNames;

    private Locale[] locales;

    /**
     * The list string applied last; refreshLocaleList compares against it to skip a rebuild when
     * nothing changed.
     */
    private String localeNamesString;

    private Locale systemLocale;

    /**
     * Language plus "_" and country, if any, of the system locale; only updateSystemLocale sets
     * it.
     */
    private String systemLocaleName;

    private Locale userLocale;

    private int localeIndex;

    /**
     * Builds the name format that updateLocales parses, e.g. Locale("zh","CN") gives "zh_CN" and
     * Locale("en") gives "en".
     */
    private String toLocaleTag(Locale locale) {
        String country = locale.getCountry();
        StringBuilder buf = new StringBuilder();
        buf.append(locale.getLanguage());
        buf.append(TextUtils.isEmpty(country) ? "" : "_" + country);
        return buf.toString();
    }

    public static LanguageSwitcher getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new LanguageSwitcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the first two characters of each name as the language and characters 3 to 5 as the
     * country, so "zh_TW" becomes Locale("zh","TW") and "en" becomes Locale("en",""); each name
     * needs at least two characters.
     */
    private void updateLocales() {
        if (localeNames == null) {
            return;
        }
        locales = new Locale[localeNames.length];
        for (int i = 0; i < locales.length; i++) {
            String lang = localeNames[i];
            String country = lang.length() >= 5 ? lang.substring(3, 5) : "";
            locales[i] = new Locale(lang.substring(0, 2), country);
        }
    }

    /**
     * Returns the first name that equals the system language (two-character names) or
     * language_country (five-character names); names of other lengths never match. With system
     * zh-TW and names en, zh_CN, zh_TW, only zh_TW matches; with en-US, "en" matches on language
     * alone.
     */
    private String findMatchingLocaleName() {
        Configuration configuration = ChocolateApp.getInstance().getResources().getConfiguration();
        Locale newSystemLocale = configuration.locale;
        if (localeNames == null || newSystemLocale == null) {
            return null;
        }
        for (String name : localeNames) {
            String match = null;
            boolean isEquals = false;
            if (name.length() == 2) {
                match = newSystemLocale.getLanguage();
                isEquals = name.equals(match);
            } else if (name.length() == 5) {
                match = newSystemLocale.getLanguage() + "_" + newSystemLocale.getCountry();
                isEquals = name.equals(match);
            }
            if (isEquals) {
                return match;
            }
        }
        return null;
    }

    private void updateSystemLocale() {
        systemLocale = ChocolateApp.getInstance().getResources().getConfiguration().locale;
        String tempSystemLocaleName = null;
        String country = systemLocale.getCountry();
        StringBuilder buf = new StringBuilder();
        buf.append(systemLocale.getLanguage());
        buf.append(TextUtils.isEmpty(country) ? "" : "_" + country);
        tempSystemLocaleName = buf.toString();
        systemLocaleName = tempSystemLocaleName;
    }

    /**
     * An empty locales array makes getLocaleCount 0, so the current-locale getters report system
     * values until a refresh fills the list.
     */
    private LanguageSwitcher() {
        locales = new Locale[0];
        localeIndex = 0;
    }

    /**
     * Joins the candidates whose base language LanguageProperties supports into a comma-terminated
     * string, e.g. "en,zh_CN,zh_TW," when all pass; returns null when none pass, so the caller
     * falls back to system locales.
     */
    private String buildSupportedLocaleList() {
        String[] temp = new String[]{"en", "zh_CN", "zh_TW"};
        // Sorting puts names with the same base language next to each other, which the check
        // against the previously accepted entry depends on.
        Arrays.sort(temp);
        Locale[] langList = new Locale[temp.length];
        int actualLanguages = 0;
        for (String lang : temp) {
            int len = lang.length();
            if (len == 5 || len == 2) {
                String baseLang = lang.substring(0, 2);
                Locale tempLocale = null;
                if (len == 5) {
                    String country = null;
                    country = lang.substring(3, 5);
                    tempLocale = new Locale(baseLang, country);
                } else {
                    tempLocale = new Locale(baseLang);
                }
                if (!LanguageProperties.isSupported(baseLang)) {
                    continue;
                }
                if (actualLanguages == 0) {
                    langList[actualLanguages++] = tempLocale;
                } else {
                    // Chinese variants are kept separately; other languages only once per base language
                    if (lang.equals("zh_CN") || lang.equals("zh_TW")) {
                        langList[actualLanguages++] = tempLocale;
                        continue;
                    }
                    if (langList[actualLanguages - 1].getLanguage().equals(baseLang)) {
                        continue;
                    }
                    if (lang.equals("zz_ZZ")) {
                        continue;
                    }
                    langList[actualLanguages++] = tempLocale;
                }
            }
        }
        // Iterates only the first actualLanguages entries of langList, so any slot left
        // unfilled by a skipped candidate is not read.
        if (actualLanguages > 0) {
            StringBuffer sb = new StringBuffer(16);
            for (int i = 0; i < actualLanguages; i++) {
                sb.append(toLocaleTag(langList[i]));
                sb.append(',');
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * With an empty list this returns systemLocaleName, which stays null until updateSystemLocale
     * has run.
     */
    String getCurrentLocaleName() {
        if (getLocaleCount() != 0 && localeNames != null) {
            return localeNames[localeIndex];
        } else {
            return systemLocaleName;
        }
    }

    int getLocaleCount() {
        if (locales == null) {
            Logger.logInfo("LanguageSwitcher", "getLocaleCount mLocales is null.");
            return 0;
        } else {
            return locales.length;
        }
    }

    public Locale getUserLocale() {
        return userLocale;
    }

    /**
     * Returns true when the list changed and false when it was already empty or identical; the
     * getters return list entries only after a refresh has filled the list.
     */
    public boolean refreshLocaleList() {
        String[] languageList = null;
        String userEnabledLocales = buildSupportedLocaleList();
        if (userEnabledLocales == null || userEnabledLocales.length() <= 0) {
            userEnabledLocales = getSystemLocaleList();
        }
        // With no list from either source, the locales are emptied and the system locale is
        // re-read; localeNames is kept but is not read while locales is empty.
        if (userEnabledLocales == null || userEnabledLocales.length() < 1) {
            updateSystemLocale();
            if (locales.length == 0) {
                return false;
            }

            Locale[] newLocales = new Locale[0];
            locales = newLocales;
            return true;
        }
        // An identical string means the same list, so the previously chosen index is kept.
        if (userEnabledLocales.equals(localeNamesString)) {
            return false;
        }
        // split drops the trailing empty string left by the final comma, so "en,zh_CN," yields two
        // names.
        languageList = userEnabledLocales.split(",");
        localeNames = languageList;
        localeNamesString = userEnabledLocales;
        updateLocales();
        // The index restarts at 0 and moves only if some name matches the system locale.
        localeIndex = 0;
        String matchingLocaleName = findMatchingLocaleName();
        if (matchingLocaleName != null) {
            localeIndex = 0;
            for (int i = 0; i < locales.length; i++) {
                if (localeNames[i].equals(matchingLocaleName)) {
                    localeIndex = i;
                    break;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Scans the sorted asset locales by their first two characters and records each candidate
     * language found at most once, comparing case-insensitively. Assets with "en-US" give "en,";
     * with no English asset the result is null.
     */
    public String getSystemLocaleList() {
        String[] availableLocales = Resources.getSystem().getAssets().getLocales();
        String[] systemLoacle = new String[]{"en"};
        String lastLocale = "";
        int count = 0;
        StringBuffer languageList = new StringBuffer(16);
        boolean[] flagArray = new boolean[systemLoacle.length];
        Arrays.sort(availableLocales);
        // Collect each candidate language once if the system assets provide it
        for (String tempLocale : availableLocales) {
            if (tempLocale.length() < 2) {
                continue;
            }
            String lang = tempLocale.substring(0, 2);
            // Sorted input keeps equal prefixes together, so comparing with the previous prefix
            // skips repeats such as "en" from both en-GB and en-US.
            if (lastLocale.equals(lang)) {
                continue;
            }
            for (int i = 0; i < flagArray.length; i++) {
                if (flagArray[i]) {
                    continue;
                }
                if (lang.equalsIgnoreCase(systemLoacle[i])) {
                    flagArray[i] = true;
                    count++;
                    languageList.append(lang);
                    languageList.append(',');
                    break;
                }
            }
            // Stops scanning once every candidate has been found.
            if (count >= systemLoacle.length) {
                break;
            }
            lastLocale = lang;
        }
        if (count > 0) {
            return languageList.toString();
        }
        return null;
    }

    Locale getCurrentLocale() {
        if (getLocaleCount() != 0 && locales != null) {
            return locales[localeIndex];
        } else {
            return systemLocale;
        }
    }

    public void setUserLocale(Locale uLocale) {
        userLocale = uLocale;
    }
}
