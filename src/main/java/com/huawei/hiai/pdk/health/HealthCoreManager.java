/*
 * Has only a private constructor, so no outside code can create it.
 */
package com.huawei.hiai.pdk.health;

public class HealthCoreManager {
    private HealthCoreManager() {
    }
}
