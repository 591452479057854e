/*
 * Builds the smart candidate tip as a BaseGuide subclass. createContentView inflates the shared
 * tips layout through KeyRelatedGuide, hides its circle and keeps the tips view, which
 * updatePosition and startAnimation then move and fade. Tapping the tip records in GuidePref that
 * the guide was shown and dismisses it.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;

/**
 * Smart candidate guide: points at the candidate bar, where smart candidates show; dismissed
 * as soon as the bar gets new words
 */
public final class SmartCandidateWordGuide extends BaseGuide {
    /**
     * Null until createContentView runs; both overrides below do nothing while it is null.
     */
    private View tipsText;

    @Override
    protected View createContentView() {
        // With no context nothing can be inflated, so no content view is returned.
        if (getContext() == null) {
            return null;
        }
        View view = KeyRelatedGuide.inflateTipsView(getContext(), R.string.guide_smart_candidate_tips,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuidePref.getInstance().setSmartCandidateWordGuided();
                        dismiss();
                    }
                });
        view.findViewById(R.id.circle).setVisibility(View.GONE);
        // Kept before updatePosition is called, since updatePosition reads this field and would
        // skip the margin otherwise.
        tipsText = view.findViewById(R.id.tips);
        updatePosition();
        return view;
    }

    @Override
    protected void updatePosition() {
        if (tipsText != null && tipsText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // just below the candidate bar, at the top of the keyboard
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
            // Only the top margin is set, to the keyboard offset; left, right and bottom go back
            // to 0.
            params.setMargins(0, getKeyboardOffsetY(), 0, 0);
            tipsText.setLayoutParams(params);
        }
    }

    @Override
    protected void startAnimation() {
        if (tipsText != null) {
            // Fades the tip from transparent to opaque over 500 ms.
            ObjectAnimator.ofFloat(tipsText, "alpha", 0f, 1f).setDuration(500).start();
        }
    }
}
