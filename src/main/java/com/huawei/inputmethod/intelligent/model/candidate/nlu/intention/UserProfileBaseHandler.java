/*
 * Gives profile-based intentions a shared parse. It queries one profile list for each key the
 * subclass names, hands the resulting map to the subclass to build candidates, and reports them to
 * the listener at once. Subclasses supply only the keys and the builder.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileDbHelper;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the intentions answered from the user profile: parse reads the subclass's profile
 * fields and offers the words the subclass builds from them.
 */
public abstract class UserProfileBaseHandler implements IIntentionCandidateHandler {
    /**
     * Must not return null, because parse reads its length. An empty array gives an empty map.
     */
    abstract String[] getProfileKeys();

    abstract List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> profileMap);

    @Override
    public void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        String[] keys = getProfileKeys();
        Map<String, List<UserProfileResult>> profileMap = new HashMap<>(keys.length);
        // Keys are queried one at a time. A duplicate key is queried again and replaces the
        // earlier entry in the map.
        for (String key : keys) {
            profileMap.put(key, UserProfileDbHelper.getInstance().queryProfiles(ChocolateApp.getInstance(), key));
        }
        List<CandidateWord> candidates = buildCandidates(imeInfo, profileMap);
        // The subclass result is passed on unchanged, even when it is null or empty.
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, candidates);
        }
    }

    /**
     * Profile words are final answers, so a pick needs no follow-up query.
     */
    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {
    }
}
