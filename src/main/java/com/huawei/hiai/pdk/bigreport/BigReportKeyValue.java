/*
 * Holds no members; its private constructor keeps it from being instantiated.
 */
package com.huawei.hiai.pdk.bigreport;

public class BigReportKeyValue {
    private BigReportKeyValue() {
    }
}
