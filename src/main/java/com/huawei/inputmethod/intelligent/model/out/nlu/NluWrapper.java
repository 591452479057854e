/*
 * Static gateway to an NLU service. Each request is serialized to JSON, sent through
 * NLUAPIService, and the raw JSON reply is parsed back into a response object. A three-state bind
 * status guarded by LOCK tracks initialization; init starts binding asynchronously, and its
 * callback sets the status and releases the serviceReady latch. Before each request,
 * ensureServiceBound starts init if the service is unbound and, unless it is bound, waits up to
 * two seconds on the latch, then proceeds either way. Service calls also run under LOCK, so
 * requests are serialized.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.OnResultListener;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * class NluWrapper
 *
 */
public class NluWrapper {
    private NluWrapper() {
    }

    /**
     * init
     *
     * @param context context
     */
    public static void init(Context context) {
        if (context == null) {
            Logger.logError(TAG, "init context is null");
            return;
        }

        // A latch already released by an earlier init or destroy is replaced, so the next waiters
        // block until this bind finishes.
        if (serviceReady.getCount() <= 0L) {
            Logger.logInfo(TAG, "reset count down latch.");
            serviceReady = new CountDownLatch(1);
        }

        synchronized (LOCK) {
            // Only an unbound service starts a bind. While the status is BINDING or BOUND, repeat
            // calls do nothing, so at most one init is outstanding.
            if (bindStatus == NluBindStatus.UNBOUND) {
                Logger.logInfo(TAG, "init nlu service");
                bindStatus = NluBindStatus.BINDING;
                NLUAPIService.getInstance().init(context, new OnResultListener<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        Logger.logInfo(TAG, "init nlu service onResult : " + result);
                        synchronized (LOCK) {
                            // Code 0 means bound. Any other code returns the status to UNBOUND, so
                            // the next request tries binding again.
                            if (result == 0) {
                                bindStatus = NluBindStatus.BOUND;
                            } else {
                                bindStatus = NluBindStatus.UNBOUND;
                            }
                        }
                        Logger.logInfo(TAG, "new nlu bind status: " + getBindStatus());
                        // Counting down on both outcomes wakes the waiters, which then proceed
                        // whether the status is BOUND or UNBOUND.
                        serviceReady.countDown();
                    }
                }, true);
            }
        }
    }

    /**
     * destroy
     *
     */
    public static void destroy() {
        Logger.logInfo(TAG, "nlu service destroy.");
        // Releasing the latch first wakes any thread blocked in ensureServiceBound before the
        // service is torn down.
        serviceReady.countDown();
        synchronized (LOCK) {
            // Only a bound service is destroyed. A bind still in progress is left alone, and its
            // callback can later set BOUND.
            if (bindStatus == NluBindStatus.BOUND) {
                NLUAPIService.getInstance().destroy();
                bindStatus = NluBindStatus.UNBOUND;
            } else {
                Logger.logDebug(TAG, "nlu service don't have to be destroyed with status : " + bindStatus);
            }
        }
    }

    /**
     * 获取后台实体信息
     *
     * @param request getNlpEntityInput
     * @return getNlpEntityOutput
     */
    public static NluResponse getNlpEntity(NluGetEntityRequest request) {
        Logger.logDebug(TAG, "get nlp entity.");
        // An empty serialization aborts before the service is touched.
        String requestStr = GsonUtil.toJson(request);

        if (TextUtils.isEmpty(requestStr)) {
            return null;
        }

        // NLU服务是否可用
        ensureServiceBound();

        ResponseResult responseResult;
        synchronized (LOCK) {
            // Unlike the other requests, no result code is checked here; any non-null reply is
            // parsed.
            responseResult = NLUAPIService.getInstance().getEntity(requestStr, 0);
        }

        // 如果返回结果有异常
        if (null == responseResult) {
            return null;
        }
        return GsonUtil.toBean(responseResult.getRawJson(), NluResponse.class);
    }

    /**
     * 获取Chat云侧返回
     *
     * @param request NluRequest
     * @return getNlpResponse
     */
    public static NluResponse getChatNlpResult(NluRequest request) {
        Logger.logDebug(TAG, "get chat nlp result.");
        String requestStr = GsonUtil.toJson(request);

        if (TextUtils.isEmpty(requestStr)) {
            Logger.logError(TAG, "getChatNlpResult request is empty.");
            return null;
        }

        // NLU服务是否可用
        ensureServiceBound();

        ResponseResult result;
        synchronized (LOCK) {
            result = NLUAPIService.getInstance().getChatNlpResult(requestStr, 0);
        }

        if (null == result) {
            Logger.logInfo(TAG, "getChatNlpResult response result is empty.");
            return null;
        }

        Logger.logInfo(TAG, "getChatNlpResult response result code : " + result.getCode());
        // Only code 0 is parsed; any other code returns null.
        if (result.getCode() == 0) {
            return GsonUtil.toBean(result.getRawJson(), NluResponse.class);
        }
        return null;
    }

    /**
     * 获取App云侧返回
     *
     * @param request NluRequest
     * @return NluResponse
     */
    public static NluResponse getAppNlpResult(NluRequest request) {
        Logger.logDebug(TAG, "get app nlp result.");
        String requestStr = GsonUtil.toJson(request);

        if (TextUtils.isEmpty(requestStr)) {
            return null;
        }

        ensureServiceBound();

        ResponseResult result;
        synchronized (LOCK) {
            result = NLUAPIService.getInstance().getAppNlpResult(requestStr, 0);
        }
        if (null == result) {
            Logger.logError(TAG, "getAppNlpResult null response result.");
            return null;
        }

        // 成功
        if (result.getCode() == 0) {
            return GsonUtil.toBean(result.getRawJson(), NluResponse.class);
        }

        Logger.logError(TAG, "getAppNlpResult ret code : " + result.getCode());
        return null;
    }

    /**
     * 分词接口,返回list
     *
     * @param request WordSegmentRequest
     * @return word list
     */
    public static List<String> getWordSegment(WordSegmentRequest request) {
        Logger.logDebug(TAG, "get word segment.");
        String requestStr = GsonUtil.toJson(request);

        if (TextUtils.isEmpty(requestStr)) {
            return null;
        }

        ensureServiceBound();

        ResponseResult result;
        synchronized (LOCK) {
            result = NLUAPIService.getInstance().getWordSegment(requestStr, 0);
        }

        if (null == result) {
            Logger.logError(TAG, "getWordSegment null response result.");
            return null;
        }

        // 失败
        if (result.getCode() != 0) {
            Logger.logError(TAG, "getWordSegment ret code : " + result.getCode());
            return null;
        }

        // The reply is parsed as a WordSegmentResponse and only its word list is returned.
        WordSegmentResponse response = GsonUtil.toBean(result.getRawJson(), WordSegmentResponse.class);
        if (null == response) {
            Logger.logError(TAG, "getWordSegment null word segment response.");
            return null;
        }
        return response.getWords();
    }

    private static NluBindStatus getBindStatus() {
        synchronized (LOCK) {
            return bindStatus;
        }
    }

    private static void ensureServiceBound() {
        // A BINDING status skips init but still waits below; a BOUND status returns at once.
        if (getBindStatus() == NluBindStatus.UNBOUND) {
            Logger.logInfo(TAG, "nlu service is unbound, bind service.");
            init(ChocolateApp.getInstance());
        }

        if (getBindStatus() != NluBindStatus.BOUND) {

            try {
                // 等待服务初始化完成
                Logger.logInfo(TAG, "nlu service is unbound, wait for it.");
                // The await result is only logged. After two seconds or an interrupt, the caller
                // goes on to call the service whatever the bind status.
                boolean isCountDown = serviceReady.await(SERVICE_WAIT_TIME, TimeUnit.MILLISECONDS);

                Logger.logInfo(TAG, "the wait is over, go on with ret : " + isCountDown);
            } catch (InterruptedException e) {
                Logger.logError(TAG, "checkNluBindStatus InterruptedException :" + e);
            }
        }
    }

    /**
     * class NluBindStatus
     *
     */
    private enum NluBindStatus {
        /**
         * UNBOUND
         */
        UNBOUND,
        /**
         * BINDING
         */
        BINDING,
        /**
         * BOUND
         */
        BOUND
    }

    private static final String TAG = "NluWrapper";
    /**
     * Volatile so that a latch replaced in init is seen by threads waiting in ensureServiceBound.
     */
    private static volatile CountDownLatch serviceReady = new CountDownLatch(1);
    private static final Object LOCK = new Object();
    private static final int SERVICE_WAIT_TIME = 2000;
    /**
     * Read and written only under LOCK.
     */
    private static NluBindStatus bindStatus = NluBindStatus.UNBOUND;
}
