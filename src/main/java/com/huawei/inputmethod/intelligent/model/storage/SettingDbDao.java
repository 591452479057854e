package com.huawei.inputmethod.intelligent.model.storage;

/**
 * Setting dao interface.
 */
public interface SettingDbDao {
}
