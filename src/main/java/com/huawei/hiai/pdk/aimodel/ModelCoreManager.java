/*
 * Has no members and, with only a private constructor, cannot be created by other classes.
 */
package com.huawei.hiai.pdk.aimodel;

public class ModelCoreManager {
    private ModelCoreManager() {
    }
}
