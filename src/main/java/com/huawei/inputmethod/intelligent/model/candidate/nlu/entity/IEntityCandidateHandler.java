/*
 * Common contract: each handler turns its entities into candidates and reports state to a listener
 * that may be null.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.entity;

import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;

public interface IEntityCandidateHandler {

    void handle(ImeInfo imeInfo, ICandidateListener listener);
}
