/*
 * Gates HiAction requests on the user's privacy-protocol agreement read from ProtocolPref: until
 * it is agreed, both send forms return early and never reach the base Request.
 */
package com.huawei.inputmethod.intelligent.util;

import com.huawei.hiaction.httpclient.openapi.ICallback;
import com.huawei.hiaction.httpclient.openapi.Request;
import com.huawei.hiaction.httpclient.openapi.Response;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

/**
 * The class <code>ImeRequest</code> to deal invoking HiAction.
 */
public class ImeRequest extends Request {
    private static final String TAG = "IMERequest";

    private static final int HIACTION_PERMISSION_DENIED_CODE = -10;

    private boolean isPermissionDenied() {
        return !ProtocolPref.getInstance().isPrivacyProtocolAgreed();
    }

    @Override
    public <T> void asyncSend(Class<T> clazz, ICallback<T> callback) {
        // Without a callback there is nobody to report to, so the request is dropped silently.
        if (callback == null) {
            Logger.logInfo(TAG, "asyncSend callback is null.");
            return;
        }

        if (isPermissionDenied()) {
            Logger.logDebug(TAG, "asyncSend permission is denied.");
            // Denial is reported through the failure path with code -10 instead of sending.
            callback.onFail(HIACTION_PERMISSION_DENIED_CODE, "don't has phone permission");
            return;
        }

        super.asyncSend(clazz, callback);
    }

    @Override
    public <T> Response<T> syncSend(Class<T> clazz) {
        if (isPermissionDenied()) {
            Logger.logDebug(TAG, "syncSend permission is denied.");
            // Callers must treat null as failure, as HttpUtil does.
            return null;
        }

        return super.syncSend(clazz);
    }
}
