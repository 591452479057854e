/*
 * Declares SettingBean as an empty class with no fields, methods or behavior.
 */
package com.huawei.inputmethod.intelligent.model.bean;

public class SettingBean {
}
