/*
 * Finds and toggles parts of the candidate bar row: it toggles the right button by id, and it
 * finds the horizontal candidate view now showing. The lookup walks the children depth first and
 * takes the first visible HorizontalCandidateView. Only when none is visible does it fall back to
 * the view with id recommend. It returns null if that view is absent or is not a candidate view.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.inputmethod.intelligent.R;

/**
 * The candidate bar row of the input view: holds the horizontal candidate views and the right
 * (candidate mode toggle) button
 */
public class CandidateViewContainer extends LinearLayout {
    public CandidateViewContainer(Context context) {
        super(context);
    }

    public CandidateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the right button of the bar
     *
     * @param visibility View.VISIBLE, INVISIBLE or GONE
     */
    public void setRightBtnVisibility(int visibility) {
        // Looked up on every call, so a bar without the button simply ignores the request.
        View rightButton = findViewById(R.id.toggle_btn);
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    /**
     * The horizontal candidate view now shown in the bar (the recommend view when none is shown)
     *
     * @return the view, or null when the bar holds none
     */
    public HorizontalCandidateView getCurrentShowCandidateView() {
        HorizontalCandidateView shown = findShown(this);
        if (shown != null) {
            return shown;
        }
        View recommend = findViewById(R.id.recommend);
        return recommend instanceof HorizontalCandidateView ? (HorizontalCandidateView) recommend : null;
    }

    /**
     * Searches depth first in child order. A child that is not VISIBLE is skipped with everything
     * under it, so a candidate view inside a GONE group is never found, even if its own visibility
     * is VISIBLE.
     */
    private static HorizontalCandidateView findShown(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child instanceof HorizontalCandidateView) {
                return (HorizontalCandidateView) child;
            }
            if (child instanceof ViewGroup) {
                HorizontalCandidateView found = findShown((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
