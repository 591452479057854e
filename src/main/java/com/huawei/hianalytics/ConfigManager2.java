/*
 * Holds one eagerly created shared instance with a map from key to Parameter, built from a JSON
 * document, plus two flags written through synchronized setters. loadParameters fills a new map
 * and installs it only after the whole array has parsed.
 */
package com.huawei.hianalytics;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager2 {
    private static ConfigManager2 instance = new ConfigManager2();
    private ConcurrentHashMap<String, Parameter> parameters = null;
    private volatile boolean enabled = false;
    private volatile boolean active = false;
    private ConfigStore configStore = null;

    public static ConfigManager2 getInstance() {
        return instance;
    }

    // Parses the "parameters" array and indexes each entry by its key.
    public void loadParameters(String str) throws JSONException {
        JSONArray jSONArray = new JSONObject(str).getJSONArray("parameters");
        ConcurrentHashMap<String, Parameter> concurrentHashMap = new ConcurrentHashMap<>();
        Parameter[] parameterArr = new Parameter[jSONArray.length()];
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            String groupId = jSONObject.getString("groupId");
            String key = jSONObject.getString("key");
            String value = jSONObject.getString("value");
            parameterArr[i] = new Parameter(value, groupId);
            // Duplicate keys overwrite earlier ones, so two entries with key "a" leave only the
            // second entry's value and groupId in the map.
            concurrentHashMap.put(key, parameterArr[i]);
        }
        // The map is swapped in last, so a JSONException thrown mid-loop leaves the previous map
        // in place.
        this.parameters = concurrentHashMap;
    }

    public synchronized void setActive(boolean value) {
        this.active = value;
    }

    public synchronized void setEnabled(boolean value) {
        this.enabled = value;
    }
}
