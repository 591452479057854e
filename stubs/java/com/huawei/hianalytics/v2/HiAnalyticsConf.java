// Stand-in for the HiAnalytics SDK's com.huawei.hianalytics.v2.HiAnalyticsConf: the collector address per report
// type, the ids and the number of cached events that triggers a send.
package com.huawei.hianalytics.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HiAnalyticsConf {
    final Context context;
    final Map<Integer, String> collectorUrls;
    final String channel;
    final String udid;
    final boolean imeiEnabled;
    final int sendThreshold;

    private HiAnalyticsConf(Builder builder) {
        context = builder.context;
        collectorUrls = new HashMap<>(builder.collectorUrls);
        channel = builder.channel;
        udid = builder.udid;
        imeiEnabled = builder.imeiEnabled;
        sendThreshold = builder.sendThreshold;
    }

    public static class Builder {
        private final Context context;
        private final Map<Integer, String> collectorUrls = new HashMap<>();
        private String channel = "";
        private String udid = "";
        private boolean imeiEnabled = true;
        private int sendThreshold = 100;

        public Builder(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
        }

        /** Whether the device id may be sent. */
        public Builder b(boolean enabled) {
            imeiEnabled = enabled;
            return this;
        }

        /** Channel id. */
        public Builder a(String channel) {
            this.channel = channel == null ? "" : channel;
            return this;
        }

        /** Device id sent instead of a read one. */
        public Builder b(String udid) {
            this.udid = udid == null ? "" : udid;
            return this;
        }

        /** Collector address for a report type (0: operation events). */
        public Builder a(int type, String url) {
            collectorUrls.put(type, url);
            return this;
        }

        /** Number of cached events that triggers a send. */
        public Builder a(int threshold) {
            sendThreshold = threshold;
            return this;
        }

        /** Creates the SDK instance with this configuration. */
        public void a() {
            HiAnalytics.init(new HiAnalyticsConf(this));
        }

        /** Replaces the configuration of the running instance; true also drops the cached events. */
        public void a(boolean clearCache) {
            HiAnalytics.refresh(new HiAnalyticsConf(this), clearCache);
        }
    }
}
