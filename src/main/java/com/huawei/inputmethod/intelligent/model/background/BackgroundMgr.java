/*
 * Coordinates the input method's background work through one eagerly created singleton.
 * registerReceivers and unregisterReceivers pair a system receiver on the Context with a local
 * receiver on LocalBroadcastManager, keeping both in fields so the same objects can be removed
 * later. startBackgroundTask debounces requests through a Handler message. When that message
 * arrives, doBackgroundTask is handed to the shared TaskExecutor, so the update work runs off the
 * handler's thread. loadDictionaries loads the engine's typed dictionaries and then queues the
 * same DictUpdater pass that the background task ends with.
 */
package com.huawei.inputmethod.intelligent.model.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.broadcast.ImeLocalReceiver;
import com.huawei.inputmethod.intelligent.broadcast.ImeSysBroadcastReceiver;
import com.huawei.inputmethod.intelligent.model.out.unionresource.ConfigManager;
import com.huawei.inputmethod.intelligent.model.out.unionresource.loader.GrsRouteHelper;
import com.huawei.inputmethod.intelligent.model.storage.TempDictManager;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

public class BackgroundMgr {
    private static BackgroundMgr instance = new BackgroundMgr();

    /**
     * Built with the no-argument Handler constructor in a field initializer, so it is bound to the
     * Looper of whichever thread first creates the singleton.
     */
    private BackgroundHandler handler = new BackgroundHandler(this);

    private BroadcastReceiver sysReceiver;

    private BroadcastReceiver localReceiver;

    /**
     * Static nested class that holds no manager reference; it reaches the manager through
     * getInstance only when the executor runs it.
     */
    private static class TaskExecutorRunnable implements Runnable {
        TaskExecutorRunnable() {
        }

        @Override
        public void run() {
            BackgroundMgr.getInstance().doBackgroundTask();
        }
    }

    private static class BackgroundHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the manager alive; if the manager has been
         * collected, handleMessage drops the message.
         */
        private final WeakReference<BackgroundMgr> mgrRef;

        BackgroundHandler(BackgroundMgr mgr) {
            mgrRef = new WeakReference<>(mgr);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundMgr mgr = mgrRef.get();
            if (mgr == null) {
                return;
            }

            Logger.logDebug("BackgroundMgr", "handleMessage");
            // The handler only schedules: the resource and dictionary work runs on the executor,
            // not on the looper thread. Every message that gets here triggers the same task,
            // whatever its what value.
            TaskExecutor.getInstance().submitTask(new TaskExecutorRunnable());
        }
    }

    public void registerReceivers(Context context) {
        if (context == null) {
            return;
        }

        // Both receivers are kept in fields because unregisterReceivers must pass these same
        // instances back.
        sysReceiver = new ImeSysBroadcastReceiver();
        context.registerReceiver(sysReceiver, ImeSysBroadcastReceiver.createIntentFilter());

        localReceiver = new ImeLocalReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(localReceiver, ImeLocalReceiver.createIntentFilter());
    }

    public void startBackgroundTask() {
        Logger.logDebug("BackgroundMgr", "startBackgroundTask");

        // Debounce: any pending run is cancelled and a new one is posted 5000 ms out, so only the
        // last call in a burst fires. Calls at 0 s and at 3 s leave a single run at 8 s.
        if (handler.hasMessages(1)) {
            Logger.logDebug("BackgroundMgr", "startBackgroundTask removeMessages");
            handler.removeMessages(1);
        }

        // run the background task after a 5 second delay
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Runs on an executor thread in a fixed order: config update, route pull, asynchronous
     * temp-dictionary clear, then DictUpdater. DictUpdater submits its own task and decides there
     * on charging, cooldown and screen state.
     */
    private void doBackgroundTask() {
        Logger.logDebug("BackgroundMgr", "doBackgroundTask start");

        // update resource
        ConfigManager.getInstance().startConfigUpdate();
        GrsRouteHelper.getInstance().pullRoute();

        TempDictManager.clearTempDictAsync();

        DictUpdater.updateDictInBackground();

        Logger.logDebug("BackgroundMgr", "doBackgroundTask end");
    }

    public static BackgroundMgr getInstance() {
        return instance;
    }

    public void unregisterReceivers(Context context) {
        if (context == null) {
            return;
        }

        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second call is logged instead of crashing.
        try {
            context.unregisterReceiver(sysReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.logError("BackgroundMgr", "unregister imeBroadcastReceiver IllegalArgumentException");
        }

        // This is a separate try, so a failure on the system receiver still lets the local one be
        // removed.
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(localReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.logError("BackgroundMgr", "unregister localReceiver IllegalArgumentException");
        }
    }

    /**
     * Loads fixed files into numbered engine slots. Slot 2, with the contacts file, is the one
     * ContactsTaskMgr frees and refills with the same load call.
     */
    public void loadDictionaries() {
        Engine engine = Engine.getInstance();

        // load dictionary
        engine.loadTypeDict("hot_bin_huaweiime.dat", 0, true);
        engine.loadTypeDict("hot_supplement_dict.dat", 4, true);
        engine.loadTypeDict("hysteria_bin_huaweiime.dat", 1, true);
        engine.loadTypeDictWithEcePolicy("contacts_dict.dat", 2, true);

        // Each temp file is deleted from the app files directory just before its loadTypeDict
        // call. These calls pass false, where the persistent dictionaries pass true.
        File weixinFile = new File(
                ChocolateApp.getInstance().getFilesDir() + File.separator + "temp_weixin_dict.dat");
        FileUtil.deleteFile(weixinFile, true);

        engine.loadTypeDict("temp_weixin_dict.dat", 3, false);

        File lastAppFile = new File(
                ChocolateApp.getInstance().getFilesDir() +
                        File.separator + "temp_last_app_dict.dat");
        FileUtil.deleteFile(lastAppFile, true);

        engine.loadTypeDict("temp_last_app_dict.dat", 6, false);

        // Only slot 6, the one just loaded under the last-app temp file name, is handed to
        // setPredictTypeDictIndex.
        engine.setPredictTypeDictIndex(
                new int[] {6});

        // Synchronous here, unlike the clearTempDictAsync used by doBackgroundTask.
        TempDictManager.clearTempDict();

        DictUpdater.updateDictInBackground();
    }
}
