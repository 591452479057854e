/*
 * Supplies candidates for an express-delivery address query from the user's profile.
 * getProfileKeys names the "ExpressAddress" entry, and buildCandidates turns the results stored
 * under that key into autofill candidates.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.AutoFillCandidate;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QueryExpressAddressIntentionHandler.
 */
public class QueryExpressAddressIntentionHandler extends UserProfileBaseHandler {
    private static final String TAG = "QueryExpressAddressIntentionHandler";

    @Override
    String[] getProfileKeys() {
        return new String[]{"ExpressAddress"};
    }

    @Override
    List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> profileMap) {
        Logger.logInfo(TAG, imeInfo, "parse query express address intention.");

        List<UserProfileResult> expressAddrList = profileMap.get("ExpressAddress");
        if (Tools.isEmptyList(expressAddrList)) {
            Logger.logInfo(TAG, imeInfo, "getCandidates express address is empty.");
            return null;
        }

        List<String> expressAddrs = new ArrayList<>(10);
        for (UserProfileResult result : expressAddrList) {
            expressAddrs.addAll(result.getValues());
        }

        List<CandidateWord> candidates = new ArrayList<>(10);
        AutoFillCandidate.addExpressAddresses(expressAddrs, candidates);
        Logger.logDebug(TAG, imeInfo, "getCandidates express address size : " + candidates.size());
        return candidates;
    }
}
