/*
 * A BaseUserWord with an added integer deleteType, read and set through plain accessors; it starts
 * at 0.
 */
package com.huawei.inputmethod.intelligent.model.bean;

public class DeleteUserWord extends BaseUserWord {
    private int deleteType;

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }
}
