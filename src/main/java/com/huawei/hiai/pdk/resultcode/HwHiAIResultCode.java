/*
 * Non-instantiable holder class, because the private constructor allows no instances.
 */
package com.huawei.hiai.pdk.resultcode;

public final class HwHiAIResultCode {
    private HwHiAIResultCode() {
    }
}
