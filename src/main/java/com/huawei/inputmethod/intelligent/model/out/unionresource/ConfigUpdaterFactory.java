/*
 * Supplies the IConfigUpdater used by ConfigManager.init; create returns a new LocalConfigUpdater
 * on each call.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource;

import com.huawei.inputmethod.intelligent.model.out.unionresource.local.LocalConfigUpdater;

/**
 * 文件更新器工厂。
 */
public class ConfigUpdaterFactory {

    private ConfigUpdaterFactory() {
        // empty
    }

    /**
     * 创建更新器
     *
     * @return 更新器
     */
    public static IConfigUpdater create() {
        return new LocalConfigUpdater();
    }
}
