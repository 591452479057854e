/*
 * Resolves the app's server URLs through the GRS routing service and stores them in
 * ServerConfigCahce. init() writes fallback URLs from string resources, then pullRoute() checks
 * privacy consent and a one-hour throttle, initializes the SDK once and queues fetchRoutes() on
 * the route executor. A non-empty result goes to applyServerUrls(), which overwrites each URL
 * whose domain is present and notifies the candidate and reporting components. lastPullTime and
 * sdkInitialized are shared by all callers through the lazily created singleton.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.cloud.CloudCandidateRequestHelper;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * GRS route helper
 *
 */
public class GrsRouteHelper {
    private static final String TAG = GrsRouteHelper.class.getSimpleName();

    // app name, used to get the route
    private static final String GRS_APP_NAME = "HiKeyboard";

    private static final Object lock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance() never hands another thread a
     * partly constructed object.
     */
    private static volatile GrsRouteHelper instance = null;

    // last pull time
    private long lastPullTime;

    private boolean sdkInitialized = false;

    /**
     * init GRS SDK
     *
     * @param context  Context
     */
    private void initGrsSdk(Context context) {
        if (sdkInitialized) {
            return;
        }

        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(GRS_APP_NAME);
        // get the country/region
        String country = SystemPropertiesEx.get("ro.hw.country", "CN");
        grsBaseInfo.setSerCountry(country.toUpperCase(Locale.ENGLISH));
        grsBaseInfo.setCountrySource("VENDOR_COUNTRY");
        GrsApi.grsSdkInit(context, grsBaseInfo);
        sdkInitialized = true;
    }

    public static GrsRouteHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GrsRouteHelper();
                }
            }
        }
        return instance;
    }

    /**
     * fetch GRS info asynchronously
     */
    public void pullRoute() {
        // No request is made until the privacy protocol is agreed; a later pullRoute() call after
        // consent is needed to get routes.
        if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            Logger.logWarn(TAG, "pullRoute , no permission!!!");
            return;
        }

        // avoids GRS too frequent
        if (lastPullTime > 0
                && (SystemClock.elapsedRealtime() - lastPullTime) < 3600000L) {
            // 3600000 ms is one hour of elapsedRealtime, which keeps counting during sleep and
            // ignores wall-clock changes. A lastPullTime of 0 means there has been no successful
            // pull yet, so the first call is never throttled.
            Logger.logDebug(TAG, "pullRoute , less than 1 hours,no need to update routes");
            return;
        }

        // The SDK is initialized on the calling thread before the task is queued, so the
        // background fetch runs against an initialized SDK.
        initGrsSdk(ChocolateApp.getContext());
        TaskExecutor.getInstance().submitRouteTask(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "start pull route");
                Map<String, String> map = fetchRoutes();
                // An empty map is how fetchRoutes() signals failure. Returning here leaves
                // lastPullTime unchanged, so the next pullRoute() retries instead of waiting an
                // hour.
                if (map.isEmpty()) {
                    Logger.logError(TAG, "pull route failed !!");
                    return;
                }
                applyServerUrls(ChocolateApp.getContext(), map);
                lastPullTime = SystemClock.elapsedRealtime();
                Logger.logDebug(TAG, "end pull route");
            }
        });
    }

    /**
     * init GRS helper
     *
     * @param context Context
     */
    public void init(Context context) {
        if (context == null) {
            Logger.logError(TAG, "context is null !!");
            return;
        }
        // Fallbacks are written synchronously first, so cached URLs are usable even when the
        // consent gate, the throttle or GRS stops the pull.
        setDefaultServerUrls(context);
        pullRoute();
    }

    /**
     * set the server URL according to the GRS result
     *
     * @param context Context
     * @param routes  routes
     */
    private void applyServerUrls(Context context, Map<String, String> routes) {
        if (context == null) {
            Logger.logError(TAG, "setServerUrls context is null!!");
            return;
        }
        if (routes == null || routes.isEmpty()) {
            Logger.logError(TAG, "setServerUrls GRS routes is Empty!!");
            return;
        }

        // Each route key is handled on its own: a missing or empty domain keeps whatever the cache
        // held, such as a default from setDefaultServerUrls, and only logs an error.
        String huaweiDomain = routes.get("huawei");
        String consumerDomain = routes.get("consumer");
        if (!TextUtils.isEmpty(huaweiDomain)) {
            ServerConfigCahce.setOtherServerDomain(
                    huaweiDomain.concat(context.getString(R.string.path_contact_us)));
        } else {
            Logger.logError(TAG, "setServerUrls domain Huawei is empty");
        }
        if (!TextUtils.isEmpty(consumerDomain)) {
            ServerConfigCahce.setPrivacyQuestionsUrl(
                    consumerDomain.concat(context.getString(R.string.path_privacy_questions)));
            ServerConfigCahce.setPrivacyStatementUrl(
                    consumerDomain.concat(context.getString(R.string.path_privacy_statement)));
        } else {
            Logger.logError(TAG, "setServerUrls domain Consumer is empty");
        }

        String imeDomain = routes.get("ime");
        String configDomain = routes.get("configUpdate");
        String hiAnalyticsDomain = routes.get("hiAnalytics");
        if (!TextUtils.isEmpty(imeDomain)) {
            ServerConfigCahce.setImeServerDomain(imeDomain);
            // Runs after the new ime domain is stored, so the helper is notified only once the
            // cache holds it; analytics below follows the same order.
            CloudCandidateRequestHelper.getInstance().updateServerDomain();
        } else {
            Logger.logError(TAG, "setServerUrls domain Ime is empty");
        }
        if (!TextUtils.isEmpty(configDomain)) {
            ServerConfigCahce.setConfigUpdateServerDomain(configDomain);
        } else {
            Logger.logError(TAG, "setServerUrls domain ConfigUpdate is empty");
        }

        if (!TextUtils.isEmpty(hiAnalyticsDomain)) {
            ServerConfigCahce.setHiAnalyticsServerDomain(hiAnalyticsDomain);
            HwReportManager.getInstance().onReportDomainChanged();
        } else {
            Logger.logError(TAG, "setServerUrls domain HiAnalytics is empty");
        }
    }

    /**
     * get default access address
     *
     * @param context Context
     */
    private void setDefaultServerUrls(Context context) {
        // Defaults cover only the contact-us URL, the two privacy URLs and one further privacy
        // document URL. The ime, configUpdate and hiAnalytics domains have no fallback and are set
        // only by a successful pull.
        String path = context.getString(R.string.domain_huawei)
                .concat(context.getString(R.string.path_contact_us));
        ServerConfigCahce.setOtherServerDomain(path);

        String privacy = context.getString(R.string.domain_consumer);
        ServerConfigCahce.setPrivacyQuestionsUrl(
                privacy.concat(context.getString(R.string.path_privacy_questions)));
        ServerConfigCahce.setPrivacyStatementUrl(
                privacy.concat(context.getString(R.string.path_privacy_statement)));

        ServerConfigCahce.setXunfeiPrivacyUrl(context.getString(R.string.url_xfyun_doc_privacy));
    }

    /**
     * request access address from GRS
     *
     * @return Map
     */
    public Map<String, String> fetchRoutes() {
        // This is a synchronous call, so pullRoute() runs it on the executor. A null result
        // becomes an empty map, so callers can test isEmpty() without a null check.
        Map<String, String> urlMap = GrsApi.synGetGrsUrls("com.huawei.inputmethod.intelligent");
        if (urlMap == null) {
            urlMap = new HashMap<>();
        }
        return urlMap;
    }
}
