package com.huawei.inputmethod.intelligent.model.storage;

/**
 * Database contract: including db information and table column.
 */
public final class Contract {
    /**
     * Intelligent keyboard database information.
     */
    public static final class Intelligent {
        /**
         * The private constructors keep these holder classes from being instantiated; each has
         * only this constructor.
         */
        private Intelligent() {
        }
    }

    /**
     * User profile information.
     */
    public static final class UserProfile {
        private UserProfile() {
        }
    }

    /**
     * Calendar information.
     */
    public static final class Calendar {
        private Calendar() {
        }
    }
}
