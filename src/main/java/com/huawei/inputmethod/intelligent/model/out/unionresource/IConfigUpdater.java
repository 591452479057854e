package com.huawei.inputmethod.intelligent.model.out.unionresource;

import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.ConfigRes;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.UpdateRes;

/**
 * 配置更新器
 */
public interface IConfigUpdater {
    /**
     * 注册资源
     *
     * @param cr 资源
     */
    void registerRes(ConfigRes cr);

    /**
     * 注销资源
     *
     * @param cr 资源
     */
    void unregisterRes(ConfigRes cr);

    /**
     * 更新注册信息
     *
     * @param cr 资源
     */
    void updateRegisterInfo(ConfigRes cr);

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    void setUpdateListener(OnConfigUpdateListener listener);

    /**
     * 开始更新
     *
     * @param cr    资源
     * @param start 更新标志
     */
    void startUpdate(ConfigRes cr, boolean start);

    /**
     * 查找更新资源
     *
     * @param resId 资源ID
     * @return 更新资源
     */
    UpdateRes findUpdateRes(String resId);

    /**
     * onDestroy
     */
    void onDestroy();
}
