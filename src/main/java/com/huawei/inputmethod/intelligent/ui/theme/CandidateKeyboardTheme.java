/*
 * Holds two candidate icon drawable ids, which stay 0 until loadIcons assigns them from fixed
 * resources.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import com.huawei.inputmethod.intelligent.R;

/**
 * CandidateKeyboardTheme
 *
 */
public class CandidateKeyboardTheme {
    private int singleCandidatesIcon;

    private int totalCandidatesIcon;

    public int getSingleCandidatesIcon() {
        return singleCandidatesIcon;
    }

    public int getTotalCandidatesIcon() {
        return totalCandidatesIcon;
    }

    void loadIcons() {
        singleCandidatesIcon = R.drawable.ic_single_candidates;
        totalCandidatesIcon = R.drawable.ic_total_candidates;
    }
}
