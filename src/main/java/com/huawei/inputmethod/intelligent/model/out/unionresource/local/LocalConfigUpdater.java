/*
 * Checks a remote update server for newer versions of registered configuration resources and
 * reports each result to one listener. Callers register ConfigRes entries keyed by resource id.
 * startUpdate then either asks about a single resource with a GET carrying its id and version, or
 * posts the whole registered set in one checkupdate body. Valid server answers become UpdateRes
 * objects whose base version is the locally registered version, and they are passed to
 * onConfigUpdate. Only the single-resource path also calls onConfigUpdateFailed when something
 * goes wrong.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.local;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.inputmethod.intelligent.model.out.unionresource.IConfigUpdater;
import com.huawei.inputmethod.intelligent.model.out.unionresource.OnConfigUpdateListener;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.ConfigRes;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.ServerRes;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.UpdateRes;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.ImeRequest;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * network update controller
 *
 */
public class LocalConfigUpdater implements IConfigUpdater {
    private static final String TAG = "LocalConfigUpdater";

    /**
     * Set by setUpdateListener and read again inside the network callbacks when they run, so
     * clearing it in onDestroy makes later responses end without reaching any listener.
     */
    private OnConfigUpdateListener listener = null;

    /**
     * Registered resources keyed by resource id; registering the same id again replaces the
     * earlier entry, and the bulk request sends one entry per key.
     */
    private final Map<String, ConfigRes> registeredResMap = new HashMap<>(16);

    @Override
    public void setUpdateListener(OnConfigUpdateListener onUpdateListener) {
        Logger.logInfo(TAG, "init.");
        listener = onUpdateListener;
        // onUpdaterInit runs synchronously on the caller's thread, before any update has been
        // requested.
        if (listener != null) {
            listener.onUpdaterInit();
        }
    }

    @Override
    public void registerRes(ConfigRes configRes) {
        registeredResMap.put(configRes.getResId(), configRes);
    }

    @Override
    public void updateRegisterInfo(ConfigRes configRes) {
        // Only refreshes an entry that is already registered; an unknown id is ignored rather than
        // added, unlike registerRes.
        if (registeredResMap.containsKey(configRes.getResId())) {
            registeredResMap.put(configRes.getResId(), configRes);
        }
    }

    @Override
    public void unregisterRes(ConfigRes configRes) {
        if (configRes != null) {
            registeredResMap.remove(configRes.getResId());
        }
    }

    @Override
    public void startUpdate(ConfigRes configRes, boolean isUpdateAll) {
        if (isUpdateAll) {
            requestUpdateAll();
        } else if (configRes != null) {
            requestUpdate(configRes);
        } else {
            Logger.logInfo(TAG, "configRes is null");
        }
    }

    @Override
    public UpdateRes findUpdateRes(String resId) {
        return null;
    }

    @Override
    public void onDestroy() {
        listener = null;
    }

    /**
     * Without a cached server domain this fails at once through onConfigUpdateFailed, and no
     * request is sent.
     */
    private void requestUpdate(final ConfigRes configRes) {
        if (TextUtils.isEmpty(ServerConfigCahce.getConfigUpdateServerDomain())) {
            if (listener != null) {
                listener.onConfigUpdateFailed(configRes.getResId());
            }
            return;
        }
        new ImeRequest().setServerDomain(ServerConfigCahce.getConfigUpdateServerDomain())
                .setServerInterface("/rulemanager/v1/resource/update")
                .setMethod(Method.GET)
                .addQueryParam("resid", configRes.getResId())
                .addQueryParam("version", String.valueOf(configRes.getVersion()))
                .asyncSend(ServerRes.class, new ICallback<ServerRes>() {
                    @Override
                    public void onSuccess(int i, ServerRes serverRes) {
                        // Stays false on each early return inside the try block (an invalid
                        // response or an unparsable version), so the finally block reports a
                        // failure for those cases; when no listener is set, that report is skipped
                        // as well.
                        boolean handlerSuccess = false;
                        Logger.logInfo(TAG, "requestUpdate onSuccess.");
                        try {
                            if (!isServerResValid(serverRes)) {
                                return;
                            }
                            UpdateRes updateRes = buildUpdateRes(configRes, serverRes);
                            if (updateRes == null) {
                                return;
                            }
                            if (listener != null) {
                                // once the result is handed to the listener, no failure is reported
                                handlerSuccess = true;
                                updateRes.setWifiNetwork(configRes.isWifiNetwork());
                                // Results of a single-resource request are always marked as forced
                                // and carry that request's Wi-Fi flag; the bulk path sets neither.
                                updateRes.setForceUpdate(true);
                                listener.onConfigUpdate(updateRes);
                            }
                        } finally {
                            if (!handlerSuccess) {
                                Logger.logError(TAG, "requestUpdate onSuccess response is invalid.");
                                if (listener != null) {
                                    listener.onConfigUpdateFailed(configRes.getResId());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Logger.logError(TAG, "requestUpdate onFail : " + errCode);
                        if (listener != null) {
                            listener.onConfigUpdateFailed(configRes.getResId());
                        }
                    }
                });
    }

    /**
     * Bulk checks need at least one registered resource and a cached server domain; unlike
     * requestUpdate, a refusal here is never reported to the listener.
     */
    private boolean canRequestUpdate() {
        if (Tools.isEmptyMap(registeredResMap)) {
            Logger.logError(TAG, "request registered res map is empty, ignore.");
            return false;
        }
        return !TextUtils.isEmpty(ServerConfigCahce.getConfigUpdateServerDomain());
    }

    private void requestUpdateAll() {
        if (!canRequestUpdate()) {
            return;
        }
        // For one resource "a" at version 3 this gives a body like
        // {"action":"checkupdate","resources":[{"resid":"a","version":3}]}; a JSONException yields
        // null, which the empty check below stops.
        String requestBody = buildCheckUpdateBody();
        if (TextUtils.isEmpty(requestBody)) {
            Logger.logError(TAG, "requestUpdateAll get request body is empty.");
            return;
        }
        new ImeRequest().setServerDomain(ServerConfigCahce.getConfigUpdateServerDomain())
                .setServerInterface("/rulemanager/v1/resources/_get")
                .setMethod(Method.POST)
                .setRequestBody(requestBody)
                .asyncSend(String.class, new ICallback<String>() {
                    @Override
                    public void onSuccess(int i, String res) {
                        Logger.logInfo(TAG, "requestUpdateAll onSuccess.");
                        Logger.logDebug(TAG, "requestUpdateAll onSuccess response : " + res);
                        // The response arrives as a raw string and is converted with a type token,
                        // because a generic List type cannot be given as a class literal.
                        List<ServerRes> responseList = GsonUtil.toBean(res, new ServerResListTypeToken().getType());
                        if (responseList == null) {
                            Logger.logInfo(TAG, "requestUpdateAll onSuccess response is empty.");
                            return;
                        }
                        if (listener == null) {
                            Logger.logError(TAG, "requestUpdateAll onSuccess config update listener is null.");
                            return;
                        }
                        // Entries are handled one by one: an invalid entry, an id that is not
                        // registered, or an unparsable version skips only that entry, and the rest
                        // are still delivered.
                        for (ServerRes serverRes : responseList) {
                            if (!isServerResValid(serverRes)) {
                                continue;
                            }
                            ConfigRes registerRes = registeredResMap.get(serverRes.getResId());
                            if (registerRes == null) {
                                Logger.logInfo(TAG, "requestUpdateAll onSuccess res id is not in registered res map.");
                                continue;
                            }
                            // The registered entry is looked up when the response arrives, so a
                            // resource registered again in the meantime supplies its newer version
                            // as the base version.
                            UpdateRes updateRes = buildUpdateRes(registerRes, serverRes);
                            if (updateRes == null) {
                                continue;
                            }
                            listener.onConfigUpdate(updateRes);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failed bulk request is only logged, and the listener receives no
                        // failure callback for any resource.
                        Logger.logInfo(TAG, "requestUpdateAll onFail : " + errCode);
                    }
                });
    }

    /**
     * Copies the server fields into a new UpdateRes and returns null when the server version is
     * not a plain integer: "12" becomes 12, while "1.2" or "12a" yields null.
     */
    @Nullable
    private UpdateRes buildUpdateRes(ConfigRes registedRes, ServerRes serverRes) {
        UpdateRes updateRes = new UpdateRes();
        try {
            updateRes.setVersion(Integer.parseInt(serverRes.getVersion()));
        } catch (NumberFormatException e) {
            Logger.logError(TAG, "getUpdateRes onSuccess NumberFormatException.");
            return null;
        }
        updateRes.setResId(serverRes.getResId());
        updateRes.setResUrl(serverRes.getUrl());
        updateRes.setSha256(serverRes.getZipSha256());
        updateRes.setBaseVersion(registedRes.getVersion());
        return updateRes;
    }

    private String buildCheckUpdateBody() {
        try {
            JSONArray jsonArray = new JSONArray();
            // HashMap iteration order is unspecified, so the order of the entries in the resources
            // array can differ between calls.
            for (ConfigRes configRes : registeredResMap.values()) {
                JSONObject childJson = new JSONObject();
                childJson.put("resid", configRes.getResId());
                childJson.put("version", configRes.getVersion());
                jsonArray.put(childJson);
            }
            JSONObject parentJson = new JSONObject();
            parentJson.put("action", "checkupdate");
            parentJson.put("resources", jsonArray);
            return parentJson.toString();
        } catch (JSONException e) {
            Logger.logError(TAG, "getCheckUpdateRequestBody JSONException.");
        }
        return null;
    }

    /**
     * A response is usable only when it exists and has a non-empty id, URL, version and SHA-256
     * value; the first missing field is logged and ends the check.
     */
    private boolean isServerResValid(ServerRes serverRes) {
        if (serverRes == null) {
            Logger.logInfo(TAG, "isServerResValid response is null.");
            return false;
        }
        if (TextUtils.isEmpty(serverRes.getResId())) {
            Logger.logInfo(TAG, "isServerResValid response res id is empty.");
            return false;
        }
        if (TextUtils.isEmpty(serverRes.getUrl())) {
            Logger.logInfo(TAG, "isServerResValid response url is empty.");
            return false;
        }
        if (TextUtils.isEmpty(serverRes.getVersion())) {
            Logger.logInfo(TAG, "isServerResValid response version is empty.");
            return false;
        }
        if (TextUtils.isEmpty(serverRes.getZipSha256())) {
            Logger.logInfo(TAG, "isServerResValid response sha256 is empty.");
            return false;
        }
        return true;
    }

    /**
     * Named subclass that keeps List<ServerRes> as a full generic type for Gson, which a plain
     * class literal would lose to erasure.
     */
    private static class ServerResListTypeToken extends TypeToken<List<ServerRes>> {
    }
}
