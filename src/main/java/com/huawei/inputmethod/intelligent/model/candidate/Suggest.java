/*
 * A lazily created singleton that asks the shared Engine for word candidates for the word being
 * edited. getSuggestions sets the engine's case mode from the word's mode and clears the score and
 * case-count arrays. When context is non-empty, it requests candidates and tops the list up with
 * getMoreCandidate when fewer than 15 came back. The flag set through setAssociateEnabled is
 * passed to both engine calls, so it must be set before getSuggestions for that request to use it.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.os.Trace;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.ime.EditWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests suggestions for the user's input from the engine.
 */
public class Suggest {
    private static final Object LOCK = new Object();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Suggest sInstance = null;
    private Engine mEngine = Engine.getInstance();
    private int[] mCaseCounts = new int[12];
    private int[] mScores = new int[1280];

    private boolean mAssociateEnabled = false;

    private Suggest() {
    }

    /**
     * get Suggest Instance
     *
     * @return Suggest
     */
    public static Suggest getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (null == sInstance) {
            synchronized (LOCK) {
                if (null == sInstance) {
                    sInstance = new Suggest();
                }
            }
        }
        return sInstance;
    }

    /**
     * get Scores
     *
     * @return int[]
     */
    public int[] getScores() {
        // Returns a copy, so callers cannot change the internal array; getSuggestions refills the
        // internal one with zeros on each call.
        return mScores.clone();
    }

    /**
     * is association enabled
     *
     * @return bool
     */
    public boolean isAssociateEnabled() {
        return mAssociateEnabled;
    }

    /**
     * Get a collection of valid Suggestions.
     *
     * @param context    input text
     * @param mainDict   word being edited
     * @param fuzzy      enable fuzzy input
     * @param prevWord   previous word
     * @param hasCloudAS has CloudAS
     * @return Suggestions List
     */
    public List<CandidateWord> getSuggestions(String context, EditWord mainDict, boolean fuzzy,
            String prevWord, boolean hasCloudAS) {
        if (null != mainDict && null != mEngine)
        {
            Trace.beginSection("getSuggestions");

            // Map the word's case to the engine's case mode
            int abcCase = mainDict.getMode();
            // Mode 2 maps to engine case 2 and mode 1 maps to engine case 4. Any other mode, for
            // example 0, maps to engine case 1.
            if (abcCase == 2)
            {
                mEngine.setCase(2);
            }
            else if (abcCase == 1)
            {
                mEngine.setCase(4);
            }
            else
            {
                mEngine.setCase(1);
            }

            // Both arrays are reset on every call, so their contents never carry over from the
            // previous request.
            Arrays.fill(mCaseCounts, 0);
            Arrays.fill(mScores, 0);
            List<CandidateWord> suggestList = new ArrayList<>(30);

            // A null or empty context still sets the engine case but returns an empty list.
            if(!TextUtils.isEmpty(context))
            {
                int number = mainDict.getLength();
                int[] sigs = mainDict.getQwertySignals();
                // String(int[], offset, count) treats each signal as a Unicode code point and
                // throws IllegalArgumentException for an invalid one. The 15 passed here is the
                // same value used as the top-up threshold below.
                List<CandidateWord> suggestion = mEngine.getCandidate(new String(sigs, 0, sigs.length), context, 0, number,
                        15, fuzzy, !mainDict.getSelectedParts().isEmpty(), prevWord, hasCloudAS, mAssociateEnabled);
                if (null != suggestion)
                {
                    suggestList.addAll(suggestion);
                }
                int resultSize = suggestList.size();
                // The top-up runs only for 1 to 14 results, and its results are appended without
                // trimming or removing duplicates. For example, 10 results plus 8 more gives a
                // list of 18; zero results gets no top-up.
                if (resultSize > 0 && resultSize < 15)
                {
                    LatinIME latinIme = LatinIME.getInstance();
                    if (null != latinIme)
                    {
                        suggestion = mEngine.getMoreCandidate(prevWord, latinIme.getImeState().getInputMode(), isAssociateEnabled(), !mainDict.getSelectedParts().isEmpty());
                        if (null != suggestion)
                        {
                            suggestList.addAll(suggestion);
                        }
                    }
                }
            }
            // Trace sections must end in reverse order on the same thread, so this inner section
            // is closed before the outer "getSuggestions" section opened earlier.
            Trace.beginSection("onSpecialEvent");
            // Ending marks
            Trace.endSection();
            Trace.endSection();
            return suggestList;
        }
        // A null word or engine gives an empty list, never null.
        Logger.info("Suggest", "getSuggestions word or mEngine is null.");
        return new ArrayList<>(30);
    }

    /**
     * set Associate Enabled
     *
     * @param associateEnabled enable Associate or not
     */
    public void setAssociateEnabled(boolean associateEnabled) {
        mAssociateEnabled = associateEnabled;
    }
}
