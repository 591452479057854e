/*
 * Owns the handwriting recognition engine and one background HandlerThread through a lazily
 * created shared instance. init starts the thread and its AsyncHandWriteHandler, loads the engine
 * from dictionaries in the app's files directory and sets engine parameters. uninit releases the
 * script, the engine and, when asked, the thread. Script operations are posted to that handler as
 * messages 1 to 4 and are dropped while the thread is not running. startRecognize hands
 * StrokeMgr's strokes to the engine, whose text output an inner callback turns into CandidateWord
 * lists for the registered HandWriteResultCallBack.
 */
package com.velvalia.jFreeStylus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.handwrite.AsyncHandWriteHandler;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.velvalia.hwrfuncs.jtScriptPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HandWriteManager {
    public static final int ALPHA_MASK = 16777215;
    private static final int BRUSH_WIDTH = 8;
    public static final int DEFAULT_SCRIPT_SPEED = 100;
    public static final int OFFSET = 100;
    private static final int PENCIL_WIDTH = 4;
    private static final int PEN_WIDTH = 7;
    private static final String TAG = "HandWriteManager";
    private static final Object S_LOCK = new Object();
    /**
     * volatile, so the double-checked locking in getInstance does not hand another thread a partly
     * constructed instance.
     */
    private static volatile HandWriteManager sInstance = null;
    private HandlerThread mHandWriteThread = null;
    private AsyncHandWriteHandler mAsyncHandWriteHandler = null;
    private HandWriteResultCallBack handWriteResultCallBack = null;

    public interface HandWriteResultCallBack {
        void onHandWriteResult(List<CandidateWord> list);
    }

    private HandWriteManager() {
    }

    public static HandWriteManager getInstance() {
        // Checked again inside the lock because two threads can both see null before either enters
        // it.
        if (sInstance == null) {
            synchronized (S_LOCK) {
                if (sInstance == null) {
                    sInstance = new HandWriteManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // A null context starts nothing: no thread, no engine and no parameters.
        if (context == null) {
            return;
        }
        // The thread and handler exist before any script message can be posted, and parameters are
        // set only after jFW_InitByFilePath has been called.
        initHandWriteThread();
        initHandWriteEngine(context);
        setHandWritingParams();
    }

    public void uninit(boolean z) {
        Logger.logDebug("HandWriteManager", "uninit");
        // The script release is posted to the handler thread, while the engine is released
        // synchronously on the caller's thread.
        uninitScript();
        uninitHandWriteEngine();
        // With false, the thread and handler stay alive and the next init reuses them. With true,
        // they are discarded and the next init creates new ones.
        if (z) {
            interruptHandWriteThread();
        }
    }

    public void setCallBack(HandWriteResultCallBack handWriteResultCallBack) {
        this.handWriteResultCallBack = handWriteResultCallBack;
    }

    public void initNewScript(int i, int i2, HandWriteView.NewScriptCallback callback) {
        Logger.logDebug(TAG, "initNewScript");
        Handler asyncHandWriteHandler = getAsyncHandWriteHandler();
        if (asyncHandWriteHandler == null) {
            return;
        }
        // Message 2 carries the callback as obj and the size under width and height in its data
        // Bundle; getData creates an empty Bundle when the message has none.
        Message obtainMessage = asyncHandWriteHandler.obtainMessage(2, callback);
        Bundle data = obtainMessage.getData();
        data.putInt("width", i);
        data.putInt("height", i2);
        obtainMessage.setData(data);
        obtainMessage.sendToTarget();
    }

    public void uninitScript() {
        Logger.logDebug(TAG, "uninitScript");
        Handler asyncHandWriteHandler = getAsyncHandWriteHandler();
        if (asyncHandWriteHandler == null) {
            return;
        }
        asyncHandWriteHandler.obtainMessage(4).sendToTarget();
    }

    public void initScript(HandWriteView.ScriptCallback callback) {
        Logger.logDebug(TAG, "initScript");
        Handler asyncHandWriteHandler = getAsyncHandWriteHandler();
        if (asyncHandWriteHandler == null) {
            return;
        }
        asyncHandWriteHandler.obtainMessage(1, callback).sendToTarget();
    }

    public void getScript(int i, int i2) {
        Logger.logDebug(TAG, "getScript");
        Handler asyncHandWriteHandler = getAsyncHandWriteHandler();
        if (asyncHandWriteHandler == null) {
            return;
        }
        jtScriptPoint point = new jtScriptPoint();
        point.setX(i);
        point.setY(i2);
        asyncHandWriteHandler.obtainMessage(3, point).sendToTarget();
    }

    /**
     * Maps the handwriting shape setting to the HWRFuncsJNI5 mode constants: 0 gives pen (1), 2
     * gives new brush (3), and any other value gives pencil (0).
     */
    public int getScriptType() {
        int j = Settings.getInstance().getHandwritingShape();
        if (j != 0) {
            return j != 2 ? 0 : 3;
        }
        return 1;
    }

    /**
     * Uses the same mapping as getScriptType: 0 gives PEN_WIDTH 7, 2 gives BRUSH_WIDTH 8, and any
     * other value gives PENCIL_WIDTH 4.
     */
    public int getScriptWidth() {
        int j = Settings.getInstance().getHandwritingShape();
        if (j != 0) {
            return j != 2 ? 4 : 8;
        }
        return 7;
    }

    private void initHandWriteThread() {
        // Each piece is created only if missing, so repeated init calls reuse the running thread
        // and handler.
        if (this.mHandWriteThread == null) {
            this.mHandWriteThread = new HandlerThread("HandWriteHandlerThread");
            this.mHandWriteThread.start();
        }
        if (this.mAsyncHandWriteHandler == null) {
            // HandlerThread.getLooper waits for a started thread to create its looper and returns
            // null only if the thread is not alive. In that case no handler is made and later
            // posts find none.
            if (this.mHandWriteThread.getLooper() == null) {
                Logger.logError(TAG, "mHandWriteThread Looper is null");
            } else {
                this.mAsyncHandWriteHandler = new AsyncHandWriteHandler(this.mHandWriteThread.getLooper());
            }
        }
    }

    private void interruptHandWriteThread() {
        Logger.logDebug(TAG, "interruptHandWriteThread");
        Handler asyncHandWriteHandler = getAsyncHandWriteHandler();
        if (asyncHandWriteHandler == null) {
            return;
        }
        // The thread is quit and dereferenced here; the next init starts a new one.
        asyncHandWriteHandler.removeCallbacksAndMessages(null);
        this.mHandWriteThread.quit();
        this.mHandWriteThread = null;
        this.mAsyncHandWriteHandler = null;
    }

    private class HandWriteRecognizeResultCallback implements jFWResultCB {
        private static final String HAND_WRITE_RESULT_SEPARATOR = " ";

        private HandWriteRecognizeResultCallback() {
        }

        /**
         * Only chars is used; the two counts are only logged. Nothing reaches the listener when no
         * callback is set, when chars is null, or when the text yields no words.
         */
        @Override // com.velvalia.jFreeStylus.jFWResultCB
        public void callBackProc(int i, int i2, char[] chars) {
            Logger.logDebug(HandWriteManager.TAG, "callBackProc result num : " + i + ", finished : " + i2);
            if (HandWriteManager.this.handWriteResultCallBack == null) {
                Logger.logError(HandWriteManager.TAG, "callBackProc hand write result callback is null.");
                return;
            }
            if (chars == null) {
                Logger.logError(HandWriteManager.TAG, "callBackProc hand write result is null.");
                return;
            }
            String[] handWriteWords = getHandWriteWords(new String(chars));
            if (handWriteWords.length == 0) {
                Logger.logError(HandWriteManager.TAG, "callBackProc hand write result is invalid.");
            } else {
                HandWriteManager.this.handWriteResultCallBack.onHandWriteResult(getCandidateWords(handWriteWords));
            }
        }

        private String[] getHandWriteWords(String str) {
            // Double spaces collapse to one before splitting, so "ab  cd ef" becomes "ab cd ef"
            // and yields three words. Text with no space at all, such as a single word, counts as
            // no result.
            String replace = str.replace("  ", HAND_WRITE_RESULT_SEPARATOR);
            if (!replace.contains(HAND_WRITE_RESULT_SEPARATOR)) {
                return new String[0];
            }
            String[] split = replace.split(HAND_WRITE_RESULT_SEPARATOR);
            return split.length == 0 ? new String[0] : split;
        }

        private List<CandidateWord> getCandidateWords(String[] words) {
            ArrayList arrayList = new ArrayList(10);
            // Full-width yen signs become the regular yen sign. Any word for which
            // Tools.containsSpecialSymbol is true is left out, so the list can be shorter than the
            // input or even empty.
            for (String str : words) {
                if (TextUtils.equals("￥", str)) {
                    str = "¥";
                }
                if (!Tools.containsSpecialSymbol(str)) {
                    arrayList.add(new CandidateWord(str));
                }
            }
            return arrayList;
        }
    }

    /**
     * Returns null when the thread was never started, has been quit or has died, and every public
     * script method then returns without posting.
     */
    private Handler getAsyncHandWriteHandler() {
        HandlerThread handlerThread = this.mHandWriteThread;
        if (handlerThread == null || !handlerThread.isAlive()) {
            Logger.logError(TAG, "hand write thread is dead.");
            return null;
        }
        return this.mAsyncHandWriteHandler;
    }

    private void initHandWriteEngine(Context context) {
        // All three dictionaries are read directly from the app's files directory. The engine's
        // return code is only logged, so init still sets parameters when loading fails.
        String str = context.getFilesDir().getAbsolutePath() + File.separator;
        String str2 = str + "cn_gbk.fwlib.dic";
        String str3 = str + "cn_gbk.letter.dic";
        String str4 = str + "wwlib.dic";
        Logger.logDebug(TAG, "initHandWriteEngine()fwlibPath=" + str2);
        Logger.logDebug(TAG, "initHandWriteEngine()errCode: " + jFreeStylusJNI.jFW_InitByFilePath(str2, str3, str4, 32, new HandWriteRecognizeResultCallback()));
    }

    private void uninitHandWriteEngine() {
        Logger.logDebug(TAG, "uninitHandWriteEngine ret : " + jFreeStylusJNI.jFW_Uninit());
    }

    private void setDefaultHandWritingParames() {
        jFreeStylusJNI.jFW_SetParam(9, 0);
        jFreeStylusJNI.jFW_SetParam(0, 0);
        jFreeStylusJNI.jFW_SetParam(7, 0);
        jFreeStylusJNI.jFW_SetParam(3, 524063);
        // Full-screen mode is read only here, so switching it has effect only after parameters are
        // set again by init.
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite()) {
            jFreeStylusJNI.jFW_SetParam(4, 2);
        } else {
            jFreeStylusJNI.jFW_SetParam(4, 1);
        }
    }

    private void setHandWriteRecognitionType0() {
        // Handwriting mode 0 sets parameter 10 to 2 and mode 1 sets it to 3; any other mode leaves
        // parameter 10 as it was.
        int i = Settings.getInstance().getHandwritingMode();
        if (i == 0) {
            jFreeStylusJNI.jFW_SetParam(10, 2);
        } else if (i == 1) {
            jFreeStylusJNI.jFW_SetParam(10, 3);
        }
    }

    private void setHandWritingParams() {
        setDefaultHandWritingParames();
        setHandWriteRecognitionType0();
    }

    public void startRecognize() {
        // setDefaultHandWritingParames sets parameter 3 to a nonzero value, and reading 0 here
        // skips recognition. The return code is only logged; candidates come back through the
        // callback object given to the engine at init.
        if (jFreeStylusJNI.jFW_GetParam(3) == 0) {
            Logger.logError(TAG, "startRecognize range is invalid.");
        } else {
            Logger.logDebug(TAG, "startRecognize ret :" + jFreeStylusJNI.jFW_MultipleRecognize(StrokeMgr.getInstance().getStroke(), StrokeMgr.getInstance().getStrokeCount(), null, null));
        }
    }
}
