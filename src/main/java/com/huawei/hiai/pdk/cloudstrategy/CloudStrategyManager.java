/*
 * Has no members beyond a private constructor, so it cannot be instantiated.
 */
package com.huawei.hiai.pdk.cloudstrategy;

public class CloudStrategyManager {
    private CloudStrategyManager() {
    }
}
