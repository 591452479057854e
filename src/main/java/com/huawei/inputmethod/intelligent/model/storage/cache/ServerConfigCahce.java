/*
 * Holds server domains and privacy page addresses in static fields, set by callers and read back
 * elsewhere. Each getter returns the stored value unchanged and logs an error first when it is
 * null or empty. Readers must therefore handle a null result until the matching setter has run.
 */
package com.huawei.inputmethod.intelligent.model.storage.cache;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * 服务器配置缓存
 */
public class ServerConfigCahce {
    /**
     * Tag shared by every error log in this class.
     */
    private static final String logTag = "ServerConfigCahce";
    private static String hiAnalyticsServerDomain;
    private static String configUpdateServerDomain;
    private static String imeServerDomain;
    private static String otherServerDomain;
    private static String privacyQuestionsUrl;
    private static String privacyStatementUrl;
    private static String xunfeiPrivacyUrl;

    private ServerConfigCahce() {
    }

    /**
     * 获取配置热更新服务器地址
     *
     * @return 服务器地址
     */
    public static String getConfigUpdateServerDomain() {
        // The emptiness check only logs; no default value is substituted, so null or empty is
        // returned as stored.
        if (TextUtils.isEmpty(configUpdateServerDomain)) {
            Logger.logError(logTag, "config update server domain is empty.");
        }

        return configUpdateServerDomain;
    }

    /**
     * 获取埋点服务器地址
     *
     * @return 服务器地址
     */
    public static String getHiAnalyticsServerDomain() {
        // Same pattern: logs when empty, then returns the stored value unchanged.
        if (TextUtils.isEmpty(hiAnalyticsServerDomain)) {
            Logger.logError(logTag, "hiAnalytics server domain is empty.");
        }

        return hiAnalyticsServerDomain;
    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址
     */
    public static String getImeServerDomain() {
        // Returns null until setImeServerDomain has been called.
        if (TextUtils.isEmpty(imeServerDomain)) {
            Logger.logError(logTag, "ime server domain is empty.");
        }

        return imeServerDomain;
    }

    /**
     * Setters store the argument unchanged, including null or empty, which later makes the
     * matching getter log an error.
     */
    public static void setImeServerDomain(String imeServerDomain) {
        ServerConfigCahce.imeServerDomain = imeServerDomain;
    }

    /**
     * Read back by getPrivacyQuestionsUrl.
     */
    public static void setPrivacyQuestionsUrl(String url) {
        ServerConfigCahce.privacyQuestionsUrl = url;
    }

    /**
     * Read back by getPrivacyStatementUrl.
     */
    public static void setPrivacyStatementUrl(String url) {
        ServerConfigCahce.privacyStatementUrl = url;
    }

    /**
     * Read back by getXunfeiPrivacyUrl.
     */
    public static void setXunfeiPrivacyUrl(String url) {
        ServerConfigCahce.xunfeiPrivacyUrl = url;
    }

    public static String getPrivacyQuestionsUrl() {
        if (TextUtils.isEmpty(privacyQuestionsUrl)) {
            Logger.logError(logTag, "privacy questions url is empty.");
        }

        return privacyQuestionsUrl;
    }

    public static String getPrivacyStatementUrl() {
        if (TextUtils.isEmpty(privacyStatementUrl)) {
            Logger.logError(logTag, "privacy statement url is empty.");
        }

        return privacyStatementUrl;
    }

    public static String getXunfeiPrivacyUrl() {
        if (TextUtils.isEmpty(xunfeiPrivacyUrl)) {
            Logger.logError(logTag, "xunfei privacy url is empty.");
        }

        return xunfeiPrivacyUrl;
    }

    /**
     * 设置配置热更新服务器地址
     *
     * @param configUpdateServerDomain 服务器地址
     */
    public static void setConfigUpdateServerDomain(String configUpdateServerDomain) {
        // Read back by getConfigUpdateServerDomain; no validation of the value is done here.
        ServerConfigCahce.configUpdateServerDomain = configUpdateServerDomain;
    }

    /**
     * No getter for this field appears in this class.
     */
    public static void setOtherServerDomain(String otherServerDomain) {
        ServerConfigCahce.otherServerDomain = otherServerDomain;
    }

    /**
     * Read back by getHiAnalyticsServerDomain, which logs an error while this is unset or empty.
     */
    public static void setHiAnalyticsServerDomain(String hiAnalyticsServerDomain) {
        ServerConfigCahce.hiAnalyticsServerDomain = hiAnalyticsServerDomain;
    }
}
