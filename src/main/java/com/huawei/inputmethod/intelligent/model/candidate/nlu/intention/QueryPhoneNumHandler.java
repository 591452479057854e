/*
 * Supplies phone-number candidates from the user's profile. getProfileKeys names the
 * "CellphoneNumber" entry, and buildCandidates turns its results into candidates through
 * PhoneNumCandidate.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.PhoneNumCandidate;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;
import java.util.Map;

/**
 * QueryPhoneNumHandler.
 */
public class QueryPhoneNumHandler extends UserProfileBaseHandler {
    private static final String TAG = "QueryPhoneNumHandler";

    @Override
    String[] getProfileKeys() {
        return new String[]{"CellphoneNumber"};
    }

    @Override
    List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> profileMap) {
        Logger.logInfo(TAG, imeInfo, "parse query phone num intention.");

        List<CandidateWord> candidates = PhoneNumCandidate.getPhoneNumCandidateWords(
                profileMap.get("CellphoneNumber"));
        if (!Tools.isEmptyList(candidates)) {
            Logger.logDebug(TAG, imeInfo, "getCandidates phone num size : " + candidates.size());
            SeedUtil.reportSeed(221);
        } else {
            Logger.logInfo(TAG, imeInfo, "getCandidates phone num is empty.");
        }
        return candidates;
    }
}
