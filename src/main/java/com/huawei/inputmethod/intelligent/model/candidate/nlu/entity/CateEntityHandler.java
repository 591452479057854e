/*
 * Turns the cate entities of a language-understanding result into candidate words and adds them
 * through addHourlyCandidates under the key "cate". handle first moves the listener to the smart
 * state with no candidates, then builds and stores the list held since construction.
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

public class CateEntityHandler implements IEntityCandidateHandler {

    private List<BaseEntity> entities;

    public CateEntityHandler(List<BaseEntity> entities) {
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
        // A null list skips caching entirely, while an empty list still stores an empty candidate
        // list under the key.
        if (entities != null) {
            List<CandidateWord> candidates = new ArrayList<>(entities.size());
            for (BaseEntity entity : entities) {
                Tools.addCandidate(new CandidateWord(entity.getOriText()), candidates);
            }
            Logger.logDebug("CateEntityHandler", imeInfo, "put cate entity 2 cache : " + candidates.size());
            // Unlike the app handler, this goes to the store behind addHourlyCandidates rather
            // than the timed one.
            SmartCandidateCache.addHourlyCandidates("cate", candidates);
        }
    }
}
