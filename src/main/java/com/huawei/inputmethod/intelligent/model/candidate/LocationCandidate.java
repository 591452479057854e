/*
 * Offers the user's home address as a candidate when the recent text ends with a phrase like
 * "我住在". The profile store is queried for "HomeAddress", and its first value is sent to the NLU
 * entity service to derive a location name. addHomeAddressCandidate then builds up to two
 * candidates, each carrying the other string as its single child. getHomeAddressCandidates is
 * public and static, so it can also turn profile results obtained elsewhere into candidates.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluGetEntityRequest;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluResponse;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileDbHelper;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LocationCandidate implements ICandidate {
    /**
     * Matches "我住在", "我目前住在" or "我现在住在" only at the very end of the text; the empty alternative
     * allows the plain form.
     */
    private static final Pattern HOME_ADDRESS_PATTERN = Pattern.compile("我(?:目前|现在|)住在$");

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWordList,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null) {
            return false;
        }
        String inputText = imeInfo.getTextBeforeCursor();
        if (TextUtils.isEmpty(inputText)) {
            return false;
        }
        // Only the last 50 characters are searched, which bounds the regex work on long input.
        inputText = TextUtil.getLastChars(inputText, 50);

        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }

        if (HOME_ADDRESS_PATTERN.matcher(inputText).find()) {
            List<UserProfileResult> results = UserProfileDbHelper.getInstance().queryProfiles(ChocolateApp.getContext(),
                    "HomeAddress");
            List<CandidateWord> homeCandidates = getHomeAddressCandidates(results);
            if (!Tools.isEmpty(homeCandidates)) {
                // Candidates go straight into the caller's list here.
                candidateWordList.addAll(homeCandidates);
            }
        }

        // Returns false in every path, including after home candidates were appended above.
        return false;
    }

    /**
     * With both strings present, the list holds the address with the name as its child, followed
     * by the name with the address as its child. If the NLU lookup yields nothing, only the
     * address entry remains. If the address is empty, the list is empty and no seed is recorded.
     */
    public static List<CandidateWord> getHomeAddressCandidates(List<UserProfileResult> results) {
        String homeAddress = UserProfileDbHelper.getInstance().getFirstValue(results);
        String homeName = getHomeName(homeAddress);

        List<CandidateWord> candidateWordList = new ArrayList<>(2);

        addHomeAddressCandidate(homeAddress, homeName, candidateWordList);
        addHomeAddressCandidate(homeName, homeAddress, candidateWordList);

        if (!candidateWordList.isEmpty()) {
            SeedUtil.record(221);
        }
        return candidateWordList;
    }

    private static String getHomeName(String homeAddress) {
        if (TextUtils.isEmpty(homeAddress)) {
            return null;
        }
        // Asks the NLU service for "location" entities found inside the address string.
        NluGetEntityRequest request = new NluGetEntityRequest(homeAddress, "location");
        NluResponse nluResponse = NluWrapper.getNlpEntity(request);
        if (nluResponse == null) {
            Logger.info("LocationCandidate", "getHomeName nluResponse is null.");
            return null;
        }
        if (nluResponse.getCode() != 0) {
            Logger.info("LocationCandidate", "getHomeName nluResponse res code : " + nluResponse.getCode());
            return null;
        }
        Entity entity = nluResponse.getEntity();
        if (entity == null) {
            Logger.info("LocationCandidate", "getHomeName nluResponse entity is null.");
            return null;
        }
        List<LocationEntity> locationEntities = entity.getLocations();
        if (Tools.isEmpty(locationEntities)) {
            Logger.info("LocationCandidate", "getHomeName nluResponse location entity is null.");
            return null;
        }
        // Only the first location entity is used, and its type must equal "nspIB" or no name is
        // returned.
        LocationEntity locationEntity = locationEntities.get(0);

        if (!TextUtils.equals("nspIB", locationEntity.getType())) {
            Logger.debug("LocationCandidate",
                    "getHomeName nluResponse location entity type is invalid : " + locationEntity.getType());
            return null;
        }
        return NluParser.getLocationName(locationEntities.get(0));
    }

    private static void addHomeAddressCandidate(String address, String addition, List<CandidateWord> list) {
        if (TextUtils.isEmpty(address)) {
            Logger.info("LocationCandidate", "getHomeAddressCandidateWord home text is empty.");
            return;
        }
        // The main word and its optional child are built with identical type and seed type values.
        CandidateWord mainWord = new CandidateWord(address, 51);
        mainWord.setSeedType(222);
        if (!TextUtils.isEmpty(addition)) {
            List<CandidateWord> candidateWords = new ArrayList<>(1);
            CandidateWord option = new CandidateWord(addition, 51);
            option.setSeedType(222);
            candidateWords.add(option);
            mainWord.setChildren(candidateWords);
        }
        list.add(mainWord);
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {

    }

    @Override
    public boolean onSelect(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }
}
