/*
 * Sends a pinyin query as a JSON body over POST to a cloud word endpoint and reduces the reply to
 * a status code plus the first comma-separated word. One shared helper builds a single Request
 * lazily, once a server domain is cached, and reuses it for every call. updateServerDomain points
 * that same request at a newly cached domain. requestCandidate blocks until the reply arrives. Its
 * RequestResult keeps the code -1000 when no request could be built or no response came back.
 */
package com.huawei.inputmethod.intelligent.cloud;

import android.text.TextUtils;

import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiaction.httpclient.openapi.Response;
import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.util.ImeRequest;
import com.huawei.inputmethod.intelligent.util.Logger;

public class CloudCandidateRequestHelper {
    private static final String TAG = "CloudCandidateRequestHelper";

    /**
     * Marked volatile so that a thread passing the unlocked null check sees a fully built instance
     * under double-checked locking.
     */
    private static volatile CloudCandidateRequestHelper instance;
    /**
     * Guards both creating the singleton and lazily building the request.
     */
    private static final Object lock = new Object();

    /**
     * Stays null until a non-empty domain is cached; once built it is reused for every request.
     */
    private Request request;

    private CloudCandidateRequestHelper() {
    }

    public static CloudCandidateRequestHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CloudCandidateRequestHelper();
                }
            }
        }
        return instance;
    }

    private Request getRequest() {
        synchronized (lock) {
            if (request == null) {
                // With an empty domain nothing is stored, so the next call tries again.
                if (!TextUtils.isEmpty(ServerConfigCahce.getImeServerDomain())) {
                    request = new ImeRequest().setServerDomain(ServerConfigCahce.getImeServerDomain())
                            .setServerInterface("/input/cloudinput/v1/getword")
                            .setMethod(Method.POST);
                    Logger.logInfo(TAG, "init cloud candidate request.");
                }
            }
            return request;
        }
    }

    /**
     * Only retargets a request that already exists; a request built later reads the cached domain
     * itself.
     */
    public void updateServerDomain() {
        if (request != null && !TextUtils.isEmpty(ServerConfigCahce.getImeServerDomain())) {
            request.setServerDomain(ServerConfigCahce.getImeServerDomain());
        }
    }

    /**
     * request server to get cloud input word candidates
     *
     * @param requestBodyJson json body string of request
     * @return result
     */
    RequestResult requestCandidate(String requestBodyJson) {
        RequestResult result = new RequestResult();
        Request request = getRequest();
        if (request == null) {
            return result;
        }
        // The body is set on the shared request and sent synchronously, so the calling thread
        // waits for the reply.
        Response response = request.setRequestBody(requestBodyJson)
                .syncSend(RequestResultFromServer.class);
        if (response == null) {
            return result;
        }
        // The status is recorded even for failures, so callers can tell a server status apart from
        // the default -1000.
        result.setCode(response.getStatusCode());
        if (response.isSuccess()) {
            RequestResultFromServer requestResult = (RequestResultFromServer) response.getData();
            if (requestResult == null || TextUtils.isEmpty(requestResult.getWords())) {
                Logger.logError(TAG, "requestResult is null or candidate is null");
            } else {
                // For example, words "ab,cd,ef" gives word "ab"; a non-empty string always yields
                // at least one element, and a leading comma makes the first element empty.
                String[] candidates = requestResult.getWords().split(",");
                if (candidates.length > 0) {
                    result.setWord(candidates[0]);
                }
            }
        } else {
            Logger.logError(TAG, "error happened:" + response.getErrorCode());
        }
        return result;
    }

    public static class RequestResult {
        private String word;
        /**
         * Default used when no request was sent or no response was received.
         */
        private int code = -1000;

        public int getCode() {
            return code;
        }

        public String getWord() {
            return word;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }

    /**
     * Result from server by analysis.
     */
    @KeepNotProguard
    static class RequestResultFromServer {
        /**
         * Comma-separated word list from the reply; only the part before the first comma is used.
         */
        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
