/*
 * Runs handwriting script setup, capture and teardown on the Looper the handler is built with,
 * choosing the action by Message.what. Value 1 initialises a script from a ScriptCallback, 2
 * initialises a new script from a NewScriptCallback plus width and height data, 3 fills a
 * jtScriptPoint, and 4 uninitialises; any other value is ignored. The initialized flag records
 * whether the last init call returned 0. Capture and uninit are refused while the flag is false,
 * and uninit clears it. The flag is touched only from handleMessage, so only the looper thread
 * reads or writes it.
 */
package com.huawei.inputmethod.intelligent.model.handwrite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.velvalia.hwrfuncs.HWRFuncsJNI5;
import com.velvalia.hwrfuncs.jtScriptPoint;
import com.velvalia.jFreeStylus.HandWriteManager;
import com.velvalia.jFreeStylus.HandWriteView;

/**
 * 异步初始化手写handler
 *
 */
public class AsyncHandWriteHandler extends Handler {
    /**
     * Set only when a native init call returns 0; cleared by a failed init or by uninitScript.
     */
    private boolean initialized = false;

    /**
     * AsyncHandler构造函数
     *
     * @param looper 绑定的looper对象
     */
    public AsyncHandWriteHandler(Looper looper) {
        super(looper);
    }

    /**
     * The native return value is only logged, and the point object in msg.obj is passed directly
     * to the native call.
     */
    private void getScript(Message msg) {
        if (!initialized) {
            Logger.logError("AsyncHandWriteHandler", "getScript script is not init?");
            return;
        }

        Object obj = msg.obj;
        if (obj instanceof jtScriptPoint) {
            jtScriptPoint scriptPoint = (jtScriptPoint) obj;
            int ret = HWRFuncsJNI5.jtScript_GetScript(scriptPoint);
            Logger.logDebug("AsyncHandWriteHandler", "getScript ret : " + ret);
        } else {
            Logger.logError("AsyncHandWriteHandler", "getScript msg obj is invalid.");
        }
    }

    private void initNewScript(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof HandWriteView.NewScriptCallback) {
            HandWriteView.NewScriptCallback callback = (HandWriteView.NewScriptCallback) obj;
            // peekData returns null when the sender attached no Bundle. Missing width or height
            // keys read as 0.
            Bundle bundle = msg.peekData();
            if (bundle == null) {
                Logger.logError("AsyncHandWriteHandler", "initNewScript msg data is null.");
                return;
            }

            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            Logger.logDebug("AsyncHandWriteHandler", "initNewScript width : " + width + ", height : " + height);
            // The mask keeps the low 24 bits and drops alpha, so the default 0xff000000 becomes
            // 0x000000. initScript passes the colour unmasked.
            int color = 0xffffff & Settings.getInstance()
                    .getHandWritePenColor(ChocolateApp.getInstance(), 0xff000000);
            // Width and height are each enlarged by 100, so 720 by 400 is passed as 820 by 500.
            int ret = HWRFuncsJNI5.jtScript_InitNewScript(HandWriteManager.getInstance()
                    .getScriptType(), color, HandWriteManager.getInstance().getScriptWidth(),
                    width + 100, height + 100, callback);
            Logger.logInfo("AsyncHandWriteHandler", "initNewScript ret : " + ret);
            // Any non-zero result clears the flag, even if an earlier init had succeeded.
            if (ret == 0) {
                initialized = true;
            } else {
                initialized = false;
            }
        } else {
            Logger.logError("AsyncHandWriteHandler", "initNewScript msg obj is invalid.");
        }
    }

    private void initScript(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof HandWriteView.ScriptCallback) {
            HandWriteView.ScriptCallback callback = (HandWriteView.ScriptCallback) obj;
            int color = Settings.getInstance()
                    .getHandWritePenColor(ChocolateApp.getInstance(), 0xff000000);
            int ret = HWRFuncsJNI5.jtScript_InitScript(HandWriteManager.getInstance().getScriptType(), color,
                    HandWriteManager.getInstance().getScriptWidth(), 100, callback);
            Logger.logInfo("AsyncHandWriteHandler", "initScript ret : " + ret);
            if (ret == 0) {
                initialized = true;
            } else {
                initialized = false;
            }
        } else {
            Logger.logError("AsyncHandWriteHandler", "initScript msg obj is invalid.");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The null check runs only after the base handler has been called.
        super.handleMessage(msg);
        if (msg == null) {
            Logger.logError("AsyncHandWriteHandler", "handleMessage msg is null.");
            return;
        }
        Logger.logDebug("AsyncHandWriteHandler", "handleMessage msg : " + msg.what);
        switch (msg.what) {
            case 1:
                initScript(msg);
                break;

            case 2:
                initNewScript(msg);
                break;

            case 3:
                getScript(msg);
                break;

            case 4:
                uninitScript();
                break;

            default:
                break;
        }
    }

    private void uninitScript() {
        if (!initialized) {
            Logger.logError("AsyncHandWriteHandler", "uninitScript script is not init?");
            return;
        }
        // The flag is cleared whatever the native call returns.
        int ret = HWRFuncsJNI5.jtScript_UninitScript();
        Logger.logInfo("AsyncHandWriteHandler", "uninitScript ret : " + ret);
        initialized = false;
    }
}
