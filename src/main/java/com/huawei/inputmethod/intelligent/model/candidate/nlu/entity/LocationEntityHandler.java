/*
 * Splits location entities by their type into two candidate lists and stores each through
 * addHourlyCandidates, one under "restaurant" and one under "scenic". handle first moves the
 * listener to the smart state with no candidates. Entities matching neither type are logged and
 * dropped.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.entity;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LocationEntityHandler implements IEntityCandidateHandler {

    private List<LocationEntity> locationEntities;

    public LocationEntityHandler(List<LocationEntity> locationEntities) {
        this.locationEntities = locationEntities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
        if (locationEntities != null) {
            // Both lists are sized to the full entity count, since either one could receive every
            // entity.
            int size = locationEntities.size();
            List<CandidateWord> restaurantCandidates = new ArrayList<>(size);
            List<CandidateWord> scenicCandidates = new ArrayList<>(size);
            for (LocationEntity entity : locationEntities) {
                // String.contains is a substring test on the literal, so a type matches when it is
                // any part of "nspBA", including the empty string, and a null type makes contains
                // throw a NullPointerException. Because this test runs first, a type that is a
                // substring of both literals, such as "nsp", goes only to the restaurant list.
                if ("nspBA".contains(entity.getType())) {
                    Tools.addCandidate(new CandidateWord(entity.getOriText()), restaurantCandidates);
                } else if ("nspHA".contains(entity.getType())) {
                    Tools.addCandidate(new CandidateWord(entity.getOriText()), scenicCandidates);
                } else {
                    Logger.logInfo("LocationEntityHandler", "RESTAURANT_TYPE and SCENIC_TYPE not contains location type!");
                }
            }
            // Both keys are written on every call with a non-null list, even when one of the lists
            // is empty.
            Logger.logDebug("LocationEntityHandler", imeInfo, "put restaurant entity 2 cache : " + restaurantCandidates.size());
            SmartCandidateCache.addHourlyCandidates("restaurant", restaurantCandidates);
            Logger.logDebug("LocationEntityHandler", imeInfo, "put scenic entity 2 cache : " + scenicCandidates.size());
            SmartCandidateCache.addHourlyCandidates("scenic", scenicCandidates);
        }
    }
}
