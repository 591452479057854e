/*
 * Holds no members; the private constructor blocks creating instances.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

public final class Constants {
    private Constants() {
    }
}
