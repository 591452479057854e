/*
 * Runs cloud candidate lookups for typed pinyin on one background thread and posts the outcomes to
 * a caller-supplied handler as message 1023. arg1 carries a status code: 1 with a bundle of pinyin
 * and word, 4 for failure or no word, 6 for invalid input. query validates input, records the
 * latest pinyin and replaces any pending query, so only the newest one waits. The worker answers a
 * repeat of the last shown query from lastQuery or asks CloudCandidateRequestHelper synchronously.
 * A network reply is shown only if its pinyin still equals currentPinyin, which drops stale
 * answers.
 */
package com.huawei.inputmethod.intelligent.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCandidatesController {
    private static final Object lock = new Object();

    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * May be null, in which case sendResult discards every outcome.
     */
    private Handler resultHandler;
    /**
     * Loaded at construction and again on onSettingChanged; it is read only through isEnabled, and
     * query does not consult it.
     */
    private boolean predictionEnabled = false;
    /**
     * Written under the lock on the caller's thread and compared on the worker thread when a reply
     * arrives.
     */
    private String currentPinyin;
    /**
     * Read and written only on the worker thread; it holds the last query whose word was shown.
     */
    private QueryInfo lastQuery;

    public CloudCandidatesController(Handler resultHandler) {
        this.resultHandler = resultHandler;
        loadSettings();
        startThread();
        // Each construction removes this database from the application's storage.
        ChocolateApp.getInstance().deleteDatabase("LbInputMethod.db");
    }

    private void startThread() {
        synchronized (lock) {
            thread = new HandlerThread("cloud-candidate");
            thread.start();
            // Bound to the worker's looper, so handleMessage and the network call it makes run off
            // the caller's thread; the runnable is executed inline rather than posted.
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        QueryInfo query = (QueryInfo) msg.obj;
                        if (query != null) {
                            new QueryCloudCandidateRunnable(query).run();
                        }
                    }
                }
            };
        }
    }

    private void loadSettings() {
        this.predictionEnabled = Settings.getInstance().isCloudCandidate();
    }

    public void stop() {
        synchronized (lock) {
            if (handler != null) {
                // Drops queued queries first, so quitSafely only lets work already in progress
                // finish.
                handler.removeMessages(1);
            }
            if (thread != null) {
                thread.quitSafely();
            }
        }
    }

    private void sendResult(int code, Bundle bundle) {
        if (resultHandler != null) {
            Message msg = Message.obtain();
            // Receivers identify cloud results by this value; the bundle is null for failure
            // codes.
            msg.what = 1023;
            msg.arg1 = code;
            msg.setData(bundle);
            resultHandler.sendMessage(msg);
        }
    }

    public boolean isEnabled() {
        return predictionEnabled;
    }

    public void query(int pinyinType, String pinyin, String packageName) {
        synchronized (lock) {
            if (!isValidPinyin(pinyinType, pinyin)) {
                // Rejected input never reaches the worker and does not update currentPinyin.
                sendResult(6, null);
                Logger.logDebug("CloudCandidatesController", "Invalid pinyin:"
                        .concat("Pinyin type: ").concat(String.valueOf(pinyinType)));
                return;
            }
            QueryInfo info = new QueryInfo(pinyinType, pinyin, packageName);
            currentPinyin = pinyin;
            if (handler != null) {
                // Removing before sending keeps at most one query waiting; a query already running
                // still finishes, and the currentPinyin check filters its result.
                handler.removeMessages(1);
                Message message = handler.obtainMessage(1, info);
                handler.sendMessage(message);
            }
        }
    }

    private boolean isValidPinyin(int pinyinType, String pinyin) {
        if (pinyin == null) {
            return false;
        }
        boolean result = false;
        if (pinyinType == 2) {
            // Type 2 needs a leading digit followed by digits or apostrophes, so "94'664" passes
            // and "'94" fails. Type 1 needs lowercase letters only, so "nihao" passes and "NiHao"
            // fails. Any other type is rejected.
            result = pinyin.matches("^[\\d][\\d']*");
        } else if (pinyinType == 1) {
            result = pinyin.matches("^[a-z]+");
        }
        if (!result) {
            Logger.logDebug("CloudCandidatesController", "pinyin is invalid");
        }
        return result;
    }

    public void onSettingChanged(String prefName) {
        Logger.logDebug("CloudCandidatesController", "setting changed:" + prefName);
        loadSettings();
    }

    private static class QueryInfo {
        /**
         * result holds the first candidate shown; response holds the trimmed word from the server.
         */
        private String result = null;
        private String response = null;
        private String pinyin;
        private int type;
        private String packageName;

        QueryInfo(int type, String pinyin, String packageName) {
            this.type = type;
            this.pinyin = pinyin;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return "PinyinType:" + type + ";"
                    + "Pinyin:" + pinyin + ";"
                    + "result:" + result + ";"
                    + "Response:" + response;
        }
    }

    private class QueryCloudCandidateRunnable implements Runnable {
        private QueryInfo info;

        QueryCloudCandidateRunnable(QueryInfo info) {
            this.info = info;
        }

        private String buildRequestJson(QueryInfo info) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pinyin", info.pinyin);
                jsonObject.put("package", info.packageName);
            } catch (JSONException e) {
                Logger.logError("CloudCandidatesController", "QueryCloudCandidateRunnable JSONException");
            }
            return jsonObject.toString();
        }

        /**
         * Storing info as lastQuery makes every shown result the cache for the next identical
         * query.
         */
        private void showCachedResult(QueryInfo info) {
            Bundle bundle = new Bundle();
            bundle.putString("pinyin", info.pinyin);
            bundle.putString("word", info.result);
            lastQuery = info;
            sendResult(1, bundle);
        }

        void queryCandidates(QueryInfo info) {
            if (info == null
                    || info.type == 0
                    || TextUtils.isEmpty(info.pinyin)) {
                sendResult(4, null);
                Logger.logInfo("CloudCandidatesController",
                        "pinyin is null or invalid pinyin type, do not query");
                return;
            }

            // same pinyin, same package name, use local candidates
            if (lastQuery != null
                    && info.pinyin.equals(lastQuery.pinyin)
                    && TextUtils.equals(info.packageName, lastQuery.packageName)
                    && !TextUtils.isEmpty(lastQuery.result)) {
                showCachedResult(lastQuery);
                return;
            }
            // do query
            CloudCandidateRequestHelper.RequestResult result =
                    CloudCandidateRequestHelper.getInstance().requestCandidate(buildRequestJson(info));
            handleResult(result);
        }

        @Override
        public void run() {
            queryCandidates(info);
        }

        private void handleResult(CloudCandidateRequestHelper.RequestResult result) {
            if (result == null) {
                Logger.logWarn("CloudCandidatesController", "Result is null.");
                return;
            }
            Logger.logDebug("CloudCandidatesController", "Result:Code = " + result.getCode());

            // The -1000 default for no request or no response also ends here, with status 4.
            if (result.getCode() != 200) {
                sendResult(4, null);
                Logger.logDebug("CloudCandidatesController", "Request failed!");
                return;
            }
            String response = result.getWord();
            if (!TextUtils.isEmpty(response)) {
                response = response.trim();
            }
            // Only response's pinyin is equal to the current pinyin, do update main ui.
            if (info != null && !TextUtils.isEmpty(response)
                    && !TextUtils.isEmpty(currentPinyin) && currentPinyin.equals(info.pinyin)) {
                info.response = response;
                info.result = this.firstCandidate(info.response);
                showCachedResult(info);
                Logger.logDebug("CloudCandidatesController", "Request CloudCandidateRequestHelper IME success");
            } else {
                sendResult(4, null);
                Logger.logDebug("CloudCandidatesController", "Result.message is none.");
            }
        }

        /**
         * Returns the text before the first comma, such as "ab" for "ab,cd". A leading comma or no
         * comma returns the whole string. The helper already cuts at the first comma, so its words
         * arrive without one and come back unchanged.
         */
        private String firstCandidate(@NonNull String response) {
            int scd = response.indexOf(",");
            if (scd != -1 && scd != 0) {
                return response.substring(0, scd);
            }

            return response;
        }
    }

    public static class PinyinType {
    }
}
