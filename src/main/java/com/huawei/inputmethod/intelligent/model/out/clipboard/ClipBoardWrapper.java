/*
 * Keeps one process-wide copy of the latest non-empty clipboard text by registering as the system
 * primary-clip listener in init and unregistering in destroy. Each new clip stores the text and a
 * timestamp, forwards the text to the optional OnClipDataChangedListener, and resets the shown
 * flag. getClipData returns the text, optionally only once per clip, and drops it after five
 * minutes. init must run first, because the change callback reads the manager that init stores.
 */
package com.huawei.inputmethod.intelligent.model.out.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * ClipBoardWrapper
 *
 */
public class ClipBoardWrapper implements ClipboardManager.OnPrimaryClipChangedListener {
    // 单例
    private static volatile ClipBoardWrapper instance = null;

    // 加锁对象
    private static final Object lock = new Object();

    // TAG
    private static final String TAG = "ClipBoardWrapper";

    // 最大过期时间设定
    private static final long MAX_EXPIRED_TIME = 5 * 60 * 1000L;

    // 系统剪切板
    private ClipboardManager clipboardManager = null;

    // 上一次的clip
    private String mLastClipText = null;

    // 上一次的时间
    private long mLastClipTime = 0L;

    // 已经展示过了
    private boolean clipShown = false;

    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnClipDataChangedListener clipDataListener = null;

    /**
     * 剪切板数据变更
     */
    public interface OnClipDataChangedListener {
        void onClipDataChanged(String clipData);
    }

    private ClipBoardWrapper() {
    }

    /**
     * Double-checked locking: volatile lets the unlocked check see a fully built instance, and the
     * second check inside the lock stops two threads that both saw null from creating two.
     */
    public static ClipBoardWrapper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ClipBoardWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化函数
     *
     * @param context context
     */
    public void init(Context context) {
        if (context == null) {
            Logger.logError(TAG, "init failed, context is null.");
            return;
        }
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            Logger.logError(TAG, "init failed, get null clipboard service.");
            return;
        }
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        Logger.logDebug(TAG, "onPrimaryClipChanged.");
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            Logger.logError(TAG, "onPrimaryClipChanged clip data is null.");
            // A null clip drops the cached text but leaves clipShown and the timestamp unchanged.
            mLastClipText = null;
            return;
        }
        // Only the first item's text is used; a clip without text clears the cache below.
        CharSequence charSequence = clipData.getItemAt(0).getText();
        if (TextUtils.isEmpty(charSequence)) {
            mLastClipText = null;
        } else {
            String clipText = charSequence.toString();
            // Copying the same text again keeps the old timestamp, so expiry is not extended and
            // the shown flag is not reset.
            if (TextUtils.equals(clipText, mLastClipText)) {
                Logger.logInfo(TAG, "onPrimaryClipChanged clip text is same with last one, ignore.");
                return;
            }
            mLastClipText = clipText;
            // 记录上次的时间
            mLastClipTime = System.currentTimeMillis();
            if (clipDataListener != null) {
                clipDataListener.onClipDataChanged(mLastClipText);
            }
        }
        clipShown = false;
    }

    /**
     * 释放资源的接口
     */
    public void destroy() {
        if (clipboardManager == null) {
            Logger.logError(TAG, "destroy failed, null clipboard service.");
            return;
        }
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    /**
     * 更新剪贴板数据状态
     *
     * @param isShow isShow
     */
    public void updateClipDataStatus(boolean isShow) {
        Logger.logError(TAG, "updateClipDataStatus : " + isShow);
        clipShown = isShow;
    }

    /**
     * 获取剪切板的内容
     *
     * @return ClipBoard
     */
    public String getClipData(boolean needControl) {
        if (TextUtils.isEmpty(mLastClipText)) {
            Logger.logDebug(TAG, "getClipData clip data is empty.");
            return null;
        }
        // With needControl, each clip is returned at most once until a new clip arrives or
        // updateClipDataStatus(false) is called; the flag is set before the expiry check, so an
        // expired clip also counts as shown.
        if (needControl) {
            if (clipShown) {
                Logger.logDebug(TAG, "getClipData clip data is shown already.");
                return null;
            }
            // 表示已经显示过了
            clipShown = true;
        }
        long startCompareTime = System.currentTimeMillis();
        long endCompareTime = mLastClipTime + MAX_EXPIRED_TIME;
        // 如果超过了五分钟就清空数据
        if (startCompareTime > endCompareTime) {
            Logger.logDebug(TAG, "out date clipboard data.");
            mLastClipText = null;
        }
        return mLastClipText;
    }

    /**
     * 设置监听器的方法
     *
     * @param listener listener
     */
    public void setClipDataListener(OnClipDataChangedListener listener) {
        clipDataListener = listener;
    }
}
