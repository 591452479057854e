package com.huawei.inputmethod.intelligent.model.out.unionresource;

import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.UpdateRes;

/**
 * 更新监听
 */
public interface OnConfigUpdateListener {
    /**
     * 更新器初始化完毕
     */
    void onUpdaterInit();

    /**
     * 收到资源更新
     *
     * @param ur 资源
     */
    void onConfigUpdate(UpdateRes ur);

    /**
     * 更新失败
     *
     * @param resId 资源ID
     */
    void onConfigUpdateFailed(String resId);
}
