/*
 * Adds the code's supplier and type strings to the fields inherited from BaseEntity; both stay
 * null when absent.
 */
package com.huawei.inputmethod.intelligent.model.out.nlu.entity;

/**
 * 验证码：验证码文本（oriText）、提供方及类型
 *
 */
public class VerificationCodeEntity extends BaseEntity {
    private String supplier;
    private String type;

    /**
     * 获得验证码提供方
     *
     * @return the supplier
     */
    public String getSupplier() {
        return supplier;
    }

    /**
     * 获得验证码类型
     *
     * @return the type
     */
    public String getType() {
        return type;
    }
}
