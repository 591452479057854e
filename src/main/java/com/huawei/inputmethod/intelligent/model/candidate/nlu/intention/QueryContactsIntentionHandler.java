/*
 * Resolves a contact-query intention into up to three matching contacts from the local contacts
 * database and reports them within parse. getContactName pulls the spoken name out of the first
 * name entity of the first attribute. parse searches by that text and, when nothing matches,
 * retries once with its pinyin from the native engine. It then reports the result and records a
 * seed only if contacts were found.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.contacts.ContactsDbHelper;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.BaseEntity;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.QueryContactsAttribute;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.lm.intelligent.ImeCHSEngine;

import java.util.List;

public class QueryContactsIntentionHandler implements IIntentionCandidateHandler {
    private static final String TAG = "QueryContactsIntentionHandler";

    /**
     * Upper bound passed to each contacts search, so each attempt yields at most this many
     * candidates.
     */
    private static final int MAX_RETURN_CONTACTS = 3;

    @Override
    public void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        Logger.logInfo(TAG, imeInfo, "parse query contacts intention.");
        String contactName = getContactName(imeInfo, intention);
        // Both null and the empty string from getContactName end here. The listener is used
        // without a null check, so it must be non-null for this handler.
        if (TextUtils.isEmpty(contactName)) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            return;
        }
        List<CandidateWord> candidateWords = ContactsDbHelper.searchContactsByKeyword(ChocolateApp.getInstance(),
                contactName, MAX_RETURN_CONTACTS);
        if (Tools.isEmptyList(candidateWords)) {
            // 匹配不到联系人时，尝试带音节去获取一次
            String pyName = ImeCHSEngine.nativeImGetPyByHz(contactName);
            Logger.logInfo(TAG, imeInfo, "search contact by pinyin.");
            candidateWords = ContactsDbHelper.searchContactsByKeyword(ChocolateApp.getInstance(),
                    pyName, MAX_RETURN_CONTACTS);
        }
        // The listener is updated even when both searches failed, passing their null or empty
        // result.
        listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, candidateWords);

        // The seed is recorded after the listener update, and only when at least one contact was
        // found.
        if (!Tools.isEmptyList(candidateWords)) {
            SeedUtil.reportSeed(205);
        }
    }

    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {

    }

    /**
     * Returns null for a null intention, missing attributes, an undecodable attribute, no names or
     * a blank name, and an empty string for a null first entity; parse treats all of these the
     * same. Only the first attribute and its first name entity are considered.
     */
    private String getContactName(ImeInfo imeInfo, Intention intention) {
        if (intention == null) {
            return null;
        }
        List<JsonElement> attributes = intention.getAttributes();
        if (Tools.isEmptyList(attributes)) {
            Logger.logInfo(TAG, imeInfo, "getContactName query contacts attributes is empty.");
            return null;
        }
        QueryContactsAttribute attribute = GsonUtil.toBean(attributes.get(0), QueryContactsAttribute.class);
        if (attribute == null) {
            Logger.logInfo(TAG, imeInfo, "getContactName query contacts attribute is null.");
            return null;
        }
        List<BaseEntity> baseEntities = attribute.getNames();
        if (Tools.isEmptyList(baseEntities)) {
            Logger.logInfo(TAG, imeInfo, "getContactName names is empty.");
            return null;
        }
        BaseEntity entity = baseEntities.get(0);
        if (entity == null) {
            Logger.logInfo(TAG, imeInfo, "getContactName name entity is null.");
            return "";
        }
        String name = entity.getOriText();
        if (TextUtils.isEmpty(name)) {
            Logger.logInfo(TAG, imeInfo, "getContactName name is empty.");
            return null;
        }
        return name;
    }
}
