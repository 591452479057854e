// Stand-in for the HMS route service com.huawei.hms.framework.network.grs.GrsApi: every domain of a service
// is answered from the setting grs.url (Java system property, default http://127.0.0.1:8080), or
// grs.url.<domain> for one domain; the domain names of a service come from grs.domains.<service>
// (default: the route keys the input method reads).
package com.huawei.hms.framework.network.grs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GrsApi {
    private static final String DEFAULT_URL = "http://127.0.0.1:8080";
    private static final String DEFAULT_DOMAINS = "huawei,consumer,ime,configUpdate,hiAnalytics";
    private static volatile GrsBaseInfo baseInfo;

    public static int grsSdkInit(Context context, GrsBaseInfo info) {
        if (context == null || info == null) {
            return -1;
        }
        baseInfo = info;
        return 0;
    }

    public static Map<String, String> synGetGrsUrls(String serviceName) {
        Map<String, String> urls = new HashMap<>();
        if (baseInfo == null || serviceName == null) {
            return urls;
        }
        // The country and app name in baseInfo are never read here, though the GRS SDK picks its
        // addresses by service country.
        String base = System.getProperty("grs.url", DEFAULT_URL);
        for (String domain : System.getProperty("grs.domains." + serviceName, DEFAULT_DOMAINS).split(",")) {
            if (!domain.trim().isEmpty()) {
                urls.put(domain.trim(), System.getProperty("grs.url." + domain.trim(), base));
            }
        }
        return urls;
    }
}
