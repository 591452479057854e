package com.huawei.inputmethod.intelligent.model.out.location;

/**
 * ILocationListener
 *
 */
public interface ILocationListener {
    /**
     * onLocateComplete
     *
     * @param bSuccess is success
     * @param location location
     */
    void onLocateComplete(boolean bSuccess, ImeLocation location);
}
