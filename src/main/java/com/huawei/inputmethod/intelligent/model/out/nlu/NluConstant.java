package com.huawei.inputmethod.intelligent.model.out.nlu;

/**
 * NluConstant
 *
 */
public final class NluConstant {
    /**
     * class EntityType
     *
     */
    public static final class EntityType {
    }

    /**
     * class IntentionType
     *
     */
    public static final class IntentionType {
    }

    /**
     * class LocationType
     *
     */
    public static final class LocationType {
    }

}
