/*
 * Supplies home-address candidates from the user's profile. getProfileKeys names the "HomeAddress"
 * entry, and buildCandidates hands its results to LocationCandidate.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.LocationCandidate;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * QueryHomeAddrHandler.
 */
public class QueryHomeAddrHandler extends UserProfileBaseHandler {
    @Override
    String[] getProfileKeys() {
        return new String[]{"HomeAddress"};
    }

    @Override
    List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> profileMap) {
        Logger.logInfo("QueryHomeAddrHandler", imeInfo, "parse query home addr intention.");

        List<CandidateWord> candidates = LocationCandidate
                .getHomeAddressCandidates(profileMap.get("HomeAddress"));
        Logger.logDebug("QueryHomeAddrHandler", imeInfo, "getCandidates home addr size : " + candidates.size());
        return candidates;
    }
}
