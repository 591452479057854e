/*
 * Holds shared constants: four nested classes that declare no members, and the boxed Float 2.0 as
 * FLOAT_TWO. The private constructor prevents instances.
 */
package com.huawei.inputmethod.intelligent.model.constant;

/**
 * 常量定义
 */
public final class Constant {

    private Constant() {
    }

    /**
     * 词典常量
     */
    public static final class Dict {

    }

    /**
     * 触摸模型常量
     */
    public static final class TouchModel {

    }

    /**
     * iFly静默服务状态常量
     */
    public static final class IflyServiceStates {

    }

    /**
     * 语言识别常量
     */
    public static final class Language {

    }

    /**
     * Float FLOAT_TWO
     */
    public static final Float FLOAT_TWO = 2.0f;
}
