package com.huawei.hiai.nlu;

/**
 * Nlu resource
 *
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131623944;

        private string() {
        }
    }
}
