// Stand-in for the HiAnalytics SDK's com.huawei.hianalytics.v2.HiAnalytics: caches the events it is given and
// POSTs them as JSON to <collector address of type 0>/hianalytics/events with okhttp.
package com.huawei.hianalytics.v2;

import android.util.Log;

import com.huawei.hianalytics.util.HiAnalyticTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HiAnalytics {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Object LOCK = new Object();
    /**
     * Events are kept only in memory and are gone when the process ends, whereas the HiAnalytics
     * SDK stores unsent events on the device.
     */
    private static final List<JSONObject> events = new ArrayList<>();
    private static volatile HiAnalyticsConf conf;
    private static final Executor SENDER = Executors.newSingleThreadExecutor();
    private static OkHttpClient client;

    static void init(HiAnalyticsConf newConf) {
        synchronized (LOCK) {
            if (conf == null) {
                conf = newConf;
                client = new OkHttpClient();
            }
        }
    }

    static void refresh(HiAnalyticsConf newConf, boolean clearCache) {
        synchronized (LOCK) {
            if (conf == null) {
                return;
            }
            conf = newConf;
            if (clearCache) {
                events.clear();
            }
        }
    }

    /** Whether the SDK instance exists. */
    public static boolean a() {
        return conf != null;
    }

    /** Caches one event; sends the cache once it reaches the configured size. */
    public static void a(String eventId, LinkedHashMap<String, String> map) {
        boolean full;
        synchronized (LOCK) {
            if (conf == null || eventId == null) {
                return;
            }
            try {
                JSONObject event = new JSONObject();
                event.put("eventId", eventId);
                event.put("time", System.currentTimeMillis());
                JSONObject props = new JSONObject();
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        props.put(entry.getKey(), entry.getValue());
                    }
                }
                event.put("properties", props);
                events.add(event);
            } catch (JSONException e) {
                HiAnalyticTools.log(Log.WARN, "bad event " + eventId);
            }
            full = events.size() >= conf.sendThreshold;
        }
        if (full) {
            SENDER.execute(new Runnable() {
                @Override
                public void run() {
                    b();
                }
            });
        }
    }

    /** Sends the cached events now (blocking); they stay cached when the collector cannot be reached. */
    public static void b() {
        HiAnalyticsConf current;
        List<JSONObject> batch;
        synchronized (LOCK) {
            current = conf;
            if (current == null || events.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(events);
        }
        String url = current.collectorUrls.get(0);
        if (url == null || url.isEmpty()) {
            HiAnalyticTools.log(Log.WARN, "no collector address");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("channel", current.channel);
            body.put("udid", current.imeiEnabled ? current.udid : "");
            body.put("events", new JSONArray(batch));
            Request request = new Request.Builder().url(url + "/hianalytics/events")
                    .post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    HiAnalyticTools.log(Log.WARN, "collector answered " + response.code());
                    return;
                }
            }
            synchronized (LOCK) {
                events.removeAll(batch);
            }
            HiAnalyticTools.log(Log.INFO, "sent " + batch.size() + " events");
        } catch (IOException | JSONException | IllegalArgumentException e) {
            HiAnalyticTools.log(Log.WARN, "send failed: " + e.getMessage());
        }
    }
}
