/*
 * Builds verification code candidates, each with a preview label, caches them under
 * "verificationCode" in the timed smart cache, then reads that cache back and hands the result to
 * the listener in the idle state. The user setting for automatic verification code filling gates
 * all of this: when it is off, the listener gets only the smart state with no candidates. A
 * non-empty read-back also sends a seed report. The dialogue supplies a fallback label source when
 * an entity has no supplier.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.entity;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.VerificationCodeEntity;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class VerificationCodeEntityHandler implements IEntityCandidateHandler {

    private DialogText.Dialogue dialogue;
    private List<VerificationCodeEntity> verificationCodeEntities;

    /**
     * The dialogue may be null. The entity list must not be null when handle runs with the setting
     * on, because its size is read before the loop.
     */
    public VerificationCodeEntityHandler(DialogText.Dialogue dialogue, List<VerificationCodeEntity> entities) {
        this.dialogue = dialogue;
        this.verificationCodeEntities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        // If the settings of smart verification code filling have been turned off,
        // the verification code candidate is not generated here.
        if (!Settings.getInstance().isVerificationCodeAutomaticFilling()) {
            Logger.logDebug("VerificationCodeEntityHandler", imeInfo, "verify code automatic filling is closed, ignore.");
            if (listener != null) {
                listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }
        List<CandidateWord> candidates = new ArrayList<>(verificationCodeEntities.size());
        StringBuilder previewInfo;
        for (VerificationCodeEntity entity : verificationCodeEntities) {
            // The preview is an optional source, then a space, then a type label. Example: with an
            // empty supplier, a dialogue number of "106 55" and an empty type, it becomes "10655 "
            // followed by the app's verification code string resource.
            previewInfo = new StringBuilder(10);
            if (!TextUtils.isEmpty(entity.getSupplier())) {
                previewInfo.append(entity.getSupplier());
            } else if (dialogue != null && !TextUtils.isEmpty(dialogue.getNumber())) {
                // replaceAll removes every space in the number, not just the leading and trailing
                // ones.
                previewInfo.append(dialogue.getNumber().replaceAll(" ", ""));
            } else {
                Logger.logInfo("VerificationCodeEntityHandler", "mDialogue or mDialogue isEmpty");
            }
            // TextUtils.isEmpty takes the builder as a CharSequence, so the separating space is
            // added only when a supplier or a number was appended.
            if (!TextUtils.isEmpty(previewInfo)) {
                previewInfo.append(" ");
            }
            if (!TextUtils.isEmpty(entity.getType())) {
                previewInfo.append(entity.getType());
            } else {
                previewInfo.append(
                        ChocolateApp.getInstance().getString(R.string.smart_word_verify_code));
            }
            // Each candidate holds the entity's original text and is stamped with the current time
            // as it is built.
            CandidateWord candidate = new CandidateWord(entity.getOriText(), 1);
            candidate.setPreview(previewInfo.toString());
            candidate.setTimestamp(System.currentTimeMillis());
            candidate.setMatchLength(202);
            candidates.add(candidate);
        }
        Logger.logDebug("VerificationCodeEntityHandler", imeInfo, "put verification code entity 2 cache : " + candidates.size());
        SmartCandidateCache.addTimedCandidates("verificationCode", candidates);
        // The listener receives the list read back from the cache rather than the local list, so
        // what it gets is whatever the cache holds for this key after the add.
        List<CandidateWord> cachedVerificationCodeCandidates = SmartCandidateCache
                .getTimedCandidates("verificationCode");
        // The seed report is sent only when that read-back list is not empty according to
        // Tools.isEmptyList.
        if (!Tools.isEmptyList(cachedVerificationCodeCandidates)) {
            SeedUtil.reportSeed(201);
        }
        // Unlike the other handlers, the enabled path notifies the listener only once, after
        // caching, with the idle state and the candidates attached.
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_IDLE, cachedVerificationCodeCandidates);
        }
    }
}
