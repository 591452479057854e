/*
 * Turns the app entities of a language-understanding result into candidate words and adds them to
 * the timed smart candidate cache under the key "app". The list is kept from construction and read
 * only in handle, which first moves the listener to the smart state with no candidates and then
 * builds and stores the list.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.entity;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.BaseEntity;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class AppEntityHandler implements IEntityCandidateHandler {

    private List<BaseEntity> entities;

    public AppEntityHandler(List<BaseEntity> entities) {
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        // This state change is sent before any caching, and also when the entity list is null; a
        // null listener is skipped.
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
        if (this.entities != null) {
            List<CandidateWord> candidates = new ArrayList<>(this.entities.size());
            for (BaseEntity entity : this.entities) {
                // Each candidate holds only the entity's original text.
                Tools.addCandidate(new CandidateWord(entity.getOriText()), candidates);
            }
            Logger.logDebug("AppEntityHandler", imeInfo, "put app entity 2 cache : " + candidates.size());
            SmartCandidateCache.addTimedCandidates("app", candidates);
        }
    }
}
