/*
 * Contains only a private constructor, so it cannot be instantiated.
 */
package com.huawei.hiai.pdk.health;

public class UnifiedNote {
    private UnifiedNote() {
    }
}
