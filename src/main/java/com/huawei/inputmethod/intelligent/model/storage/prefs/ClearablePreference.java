package com.huawei.inputmethod.intelligent.model.storage.prefs;

/**
 * ClearablePreference
 *  标识可清理的偏好存储类
 */
public interface ClearablePreference {
}
