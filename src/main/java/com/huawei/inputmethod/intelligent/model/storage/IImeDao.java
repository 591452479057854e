package com.huawei.inputmethod.intelligent.model.storage;

/**
 * Ime dao interface.
 */
public interface IImeDao {

}
