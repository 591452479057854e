/*
 * Process-wide client for a remote service. init stores the context and a listener and starts
 * binding; each query method then calls ensureBound and forwards the text to the service
 * interface. Binding is asynchronous, so the service field is filled only in onServiceConnected,
 * and until then ensureBound returns false and the queries return null, or -1 from systemInit.
 * Each result arrives twice: as the String the remote call returns and, when a listener is given,
 * as a ResponseResult parsed from JSON the service later sends to the callback. The init listener
 * hears 0 on connection and -1 on bind failure.
 */
package com.huawei.hiai.nlu.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

/**
 * SDK 本地服务调用接口
 */
public class NLUAPILocalService {

    private static final String TAG = "NLUAPILocalService";

    /**
     * Null until init receives a non-null context; ensureBound refuses to bind without it.
     */
    private Context context = null;

    private OnResultListener<Integer> resultListener = null;

    /**
     * When true, onServiceConnected calls systemInit as soon as the connection is made, and the
     * status it returns is discarded there.
     */
    private boolean systemInitPending = false;

    private static NLUAPILocalService instance = new NLUAPILocalService();

    /**
     * Set and cleared only by the connection callbacks and unbind; null means the next call must
     * go through binding again.
     */
    private INLUService service;

    private NLUAPILocalService() {
    }

    /**
     * 单例模式
     */
    public final static NLUAPILocalService getInstance() {
        return instance;
    }

    /**
     * 通知服务连接状况
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logInfo(TAG, "onServiceConnected...");
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in this process.
            NLUAPILocalService.this.service = INLUService.Stub.asInterface(service);

            if (instance != null) {
                if (instance.systemInitPending) {
                    systemInit();
                }

                if (instance.resultListener != null) {
                    // Tells the init listener that the service is ready; bind failures report -1
                    // instead.
                    resultListener.onResult(0);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logInfo(TAG, "onServiceDisconnected...");
            // After a disconnect, the next query calls ensureBound, which asks to bind again.
            NLUAPILocalService.this.service = null;
        }
    };

    /**
     * 绑定服务
     *
     * @return true 绑定成功 false 绑定失败
     */
    private boolean ensureBound() {
        if (context == null) {
            LogUtil.logError(TAG, "local service not init.");
            return false;
        }

        // bindService returns before the connection exists, so right after a successful bind
        // isServiceBound still reports false and that call gets no result.
        if (service == null) {
            try {
                LogUtil.logInfo(TAG, "start bind NLPAPILocalService.");
                boolean ret = bindRemoteService();
                LogUtil.logInfo(TAG, "bind service ret : " + ret);
            } catch (SecurityException e) {
                LogUtil.logErrorWithThrowable(TAG, "bindService err SecurityException", e);
                // Exceptions from binding are reported to the init listener as -1 and otherwise
                // swallowed, so the method just returns false.
                if (resultListener != null) {
                    resultListener.onResult(-1);
                }
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable(TAG, "bindService err", e);
                if (resultListener != null) {
                    resultListener.onResult(-1);
                }
            }
        } else {
            LogUtil.logInfo(TAG, "service is already binded.");
        }

        return isServiceBound();
    }

    /**
     * service是否被绑定
     */
    private boolean isServiceBound() {
        if (service != null) {
            return true;
        } else {
            LogUtil.logInfo(TAG, "NLPAPILocalService is not binded.");
            return false;
        }
    }

    /**
     * 绑定服务
     */
    private boolean bindRemoteService() {
        final String service = "com.huawei.hiai.nlu.service.INLUService";
        final String server = "com.huawei.hiai";

        // The action names the service interface, and setPackage makes the intent explicit, which
        // bindService requires; BIND_AUTO_CREATE starts the service if it is not running.
        Intent intent = new Intent(service);
        intent.setPackage(server);
        boolean res = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!res && resultListener != null) {
            resultListener.onResult(-1);
        }

        return res;
    }

    /**
     * 设置上下文
     *
     * @param context              Context
     * @param resultListener       OnResultListener
     * @param systemInitPending    Boolean
     */
    public void init(Context context, OnResultListener<Integer> resultListener, boolean systemInitPending) {
        // The flag and listener are replaced on every call, even with a null context, but binding
        // starts only when the context is non-null.
        this.systemInitPending = systemInitPending;
        this.resultListener = resultListener;
        if (context != null) {
            this.context = context;
            ensureBound();
        }
    }

    /**
     * 解绑服务
     */
    public void unbind() {
        if (context != null) {
            context.unbindService(serviceConnection);
        }
        // Cleared here because onServiceDisconnected is not called for a deliberate unbind; the
        // next query binds again.
        service = null;
    }

    /**
     * 创建回调对象
     */
    private INLUCallback createCallback(final OnResultListener<ResponseResult> listener) {
        // A null listener sends a null callback to the service, so only the returned String
        // carries the result.
        if (listener == null) {
            return null;
        }

        INLUCallback nluCallback = new INLUCallback.Stub() {
            @Override
            public void onResult(String json) {
                // Runs when the remote side calls back, on a binder thread rather than the main
                // thread; a null or invalid JSON reply becomes a ResponseResult with code 4.
                ResponseResult result = ResponseResult.parse(json);
                listener.onResult(result);
            }
        };
        return nluCallback;
    }

    /**
     * 词法分析
     *
     * @param query 分析文本
     */
    public String getWordSegment(String query, OnResultListener<ResponseResult> callback) {
        try {
            if (ensureBound()) {
                INLUCallback nluCallback = createCallback(callback);
                String result = service.getWordSegment(query, nluCallback);
                LogUtil.logDebug(TAG, "getWordSegment :" + result);
                return result;
            }
        } catch (RemoteException e) {
            LogUtil.logErrorWithThrowable(TAG, "getWordSegment err:", e);
        }
        return null;
    }

    /**
     * 词性标注
     *
     * @param query 分析文本
     */
    public String getEntity(String query, OnResultListener<ResponseResult> callback) {
        try {
            if (ensureBound()) {
                INLUCallback nluCallback = createCallback(callback);
                String result = service.getEntity(query, nluCallback);
                LogUtil.logDebug(TAG, "getEntity :" + result);
                return result;
            }
        } catch (RemoteException e) {
            LogUtil.logErrorWithThrowable(TAG, "getEntity err:", e);
        }
        return null;
    }

    /**
     * 词元和词性
     *
     * @param query 分析文本
     */
    public String getWordPos(String query, OnResultListener<ResponseResult> callback) {
        if (ensureBound()) {
            String result = service.getWordPos(query, createCallback(callback));
            LogUtil.logDebug(TAG, "getWordPos :" + result);
            return result;
        }
        return null;
    }

    /**
     * 用户意图
     *
     * @param query 分析文本
     */
    public String getIntent(String query, OnResultListener<ResponseResult> callback) {
        if (ensureBound()) {
            String result = service.getIntent(query, createCallback(callback));
            LogUtil.logDebug(TAG, "getIntent :" + result);
            return result;
        }
        return null;
    }

    /**
     * 闲聊会话层相关的nlp分析
     *
     * @param query 分析文本
     */
    public String getChatNlpResult(String query, OnResultListener<ResponseResult> callback) {
        try {
            if (ensureBound()) {
                INLUCallback nluCallback = createCallback(callback);
                // The chat query is forwarded to the service's getNamedEntity method.
                String result = service.getNamedEntity(query, nluCallback);
                LogUtil.logDebug(TAG, "getChatNlpResult :" + result);
                return result;
            }
        } catch (RemoteException e) {
            LogUtil.logErrorWithThrowable(TAG, "getChatNlpResult err:", e);
        }
        return null;
    }

    /**
     * 查询服务状态
     *
     */
    public int systemInit() {
        try {
            if (ensureBound()) {
                // Returns the service's own status code; -1 comes back when binding is not ready
                // or the remote call fails.
                int result = service.getStatus();
                LogUtil.logDebug(TAG, "systemInit :" + result);
                return result;
            } else {
                LogUtil.logError(TAG, "systemInit bindService err:");
            }
        } catch (RemoteException e) {
            LogUtil.logErrorWithThrowable(TAG, "systemInit err:", e);
        }
        return -1;
    }

    /**
     * 执行词法分析
     *
     * @param query    String
     * @param callback OnResultListener
     * @return String
     */
    public String getAppNlpResult(final String query, OnResultListener<ResponseResult> callback) {
        try {
            if (ensureBound()) {
                INLUCallback nluCallback = createCallback(callback);
                // The query is forwarded to the service's segment method.
                String result = service.segment(query, nluCallback);
                LogUtil.logDebug(TAG, "getAppNlpResult :" + result);
                return result;
            }
        } catch (RemoteException e) {
            LogUtil.logErrorWithThrowable(TAG, "getAppNlpResult err:", e);
        }

        return null;
    }
}
