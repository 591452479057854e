/*
 * Non-instantiable constant holder whose nested InvalidKeySet lists the digit key names left out
 * of key reports.
 */
package com.huawei.inputmethod.intelligent.report;

/**
 * Report constants
 */
public final class ReportConstant {
    private ReportConstant() {
    }

    /**
     * Keys not reported on the nine-key pinyin and stroke keyboards: there the digit-named keys
     * carry the typed letters or strokes, so counting them would record the input.
     */
    public static final class InvalidKeySet {
        public static final String[] INVALID_KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        private InvalidKeySet() {
        }
    }
}
