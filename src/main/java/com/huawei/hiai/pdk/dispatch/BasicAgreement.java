/*
 * Class with no members, kept uninstantiable by its private constructor.
 */
package com.huawei.hiai.pdk.dispatch;

public class BasicAgreement {
    private BasicAgreement() {
    }
}
