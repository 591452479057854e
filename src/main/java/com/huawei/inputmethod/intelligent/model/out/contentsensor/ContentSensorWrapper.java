/*
 * Connects the keyboard to the ContentSensor system service through a bound AIDL interface and
 * passes dialogue text from it to one registered listener. All state is static. bindContentSensor
 * starts an asynchronous bind. onServiceConnected then stores the service proxy and registers
 * imeListener. onInputText parses the incoming JSON into a DialogText and hands it to the current
 * IContentSensorListener. registerListener and queryLastTask use the proxy when it is connected;
 * otherwise they start a bind and answer with null at once.
 */
package com.huawei.inputmethod.intelligent.model.out.contentsensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.contentsensor.IImeListener;
import com.huawei.contentsensor.IImeService;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Wrapper for ContentSensor SDK.
 *
 */
public class ContentSensorWrapper {
    private static final String TAG = "ContentSensorWrapper";

    /**
     * One shared instance, because unbindService must receive the same connection object that was
     * passed to bindService.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.logInfo(TAG, "IImeService onServiceConnected.");
            imeService = IImeService.Stub.asInterface(service);
            try {
                if (imeService != null) {
                    Logger.logInfo(TAG, "registerImeCallback.");
                    // Registering on every connect is what makes the service call onInputText;
                    // after a reconnect the fresh proxy is registered again.
                    imeService.registerListener(imeListener);
                }
            } catch (RemoteException e) {
                Logger.logError(TAG, "registerImeCallback RemoteException");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            imeService = null;
            Logger.logInfo(TAG, "IImeService onServiceDisconnected.");
        }
    };

    private static IImeListener imeListener = new IImeListener.Stub() {
        @Override
        public void onInputText(String result) {
            Logger.logInfo(TAG, "content sensor result callback");
            // Listeners must already cope with a null DialogText, since registerListener also
            // dispatches null.
            DialogText dialogText = GsonUtil.toBean(result, DialogText.class);
            dispatchDialogText(dialogText);
        }

        @Override
        public void onImeEvent() {
        }
    };

    private static IImeService imeService;
    private static IContentSensorListener listener;

    private ContentSensorWrapper() {
    }

    /**
     * unbind ContentSensor service.
     */
    public static void unbindContentSensor(Context context) {
        if (context == null) {
            Logger.logError(TAG, "unbindService context is null");
            return;
        }
        context.unbindService(serviceConnection);
        // Android does not call onServiceDisconnected after an explicit unbind, so the proxy is
        // cleared here; later calls then rebind instead of using a stale binder.
        imeService = null;
    }

    /**
     * bind ContentSensor service.
     */
    public static void bindContentSensor(Context context) {
        // Without the ContentSensor bind permission, no bind is attempted and imeService stays
        // null, so callers keep getting null results.
        if (context == null || context.checkSelfPermission(
                "com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION") != PackageManager.PERMISSION_GRANTED) {
            Logger.logError(TAG, "bindService context is null or contentsensor permission is denied.");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("huawei.intent.action.IME_SERVICE");
        intent.setPackage("com.huawei.contentsensor");

        // The bind completes later in onServiceConnected, and imeService stays null until then;
        // the returned flag is only logged.
        boolean isSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.logDebug(TAG, "bindService isSuccess = " + isSuccess);
    }

    private static void dispatchDialogText(DialogText dialogText) {
        // The field is read once so that the null check and the call use the same reference, even
        // if registerListener replaces it in between.
        IContentSensorListener currentListener = listener;
        if (currentListener == null) {
            Logger.logError(TAG, "content sensor listener is null.");
            return;
        }
        currentListener.onDialogText(dialogText);
    }

    /**
     * request by keyboard.
     */
    public static void registerListener(IContentSensorListener iContentSensorListener) {
        if (iContentSensorListener == null) {
            return;
        }
        // Only one listener is held, so a new registration replaces the previous one.
        listener = iContentSensorListener;
        IImeService service = imeService;
        if (service == null) {
            bindContentSensor(ChocolateApp.getInstance());
            // With no connection yet, the listener gets null at once as the answer to this
            // request; a later registration after the bind completes reaches the service.
            dispatchDialogText(null);
            return;
        }

        try {
            // A successful call delivers nothing here; any text arrives later through
            // imeListener.onInputText.
            service.setInputMode(0);
        } catch (RemoteException e) {
            Logger.logError(TAG, "requestContent RemoteException");
            dispatchDialogText(null);
        }
    }

    /**
     * query last task by keyboard.
     */
    public static LastTaskText queryLastTask(String data) {
        IImeService service = imeService;
        if (service == null) {
            bindContentSensor(ChocolateApp.getInstance());
            return null;
        }

        try {
            // This is a blocking binder call that returns a string, which is then parsed into a
            // LastTaskText.
            return GsonUtil.toBean(service.queryString(data), LastTaskText.class);
        } catch (RemoteException e) {
            Logger.logError(TAG, "requestContent RemoteException");
            return null;
        }
    }

    /**
     * Callback for ContentSensor.
     */
    public interface IContentSensorListener {
        /**
         * callback when matched dialog context.
         */
        void onDialogText(DialogText contentText);
    }
}
