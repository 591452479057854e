/*
 * Shows the slide delete tip over the delete key, with the circle sliding left and back to act out
 * the gesture. The next step button records the guide as seen.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;

/**
 * Slide delete guide: sliding left from the delete key clears the input
 */
public final class GuideSlideDelete extends KeyRelatedGuide {
    private static final int KEYCODE_DELETE = -5;

    private ObjectAnimator slideAnimator;

    @Override
    protected View createContentView() {
        return createKeyTipsView(R.string.guide_slide_delete_tips, new Runnable() {
            @Override
            public void run() {
                // Runs from the next step button, just before the guide is dismissed.
                GuidePref.getInstance().setSlideDeleteGuided();
            }
        });
    }

    @Override
    protected void updatePosition() {
        placeTipsOnKey(KEYCODE_DELETE);
    }

    @Override
    protected void startAnimation() {
        if (getTipsCircle() == null) {
            return;
        }
        // the circle slides from the delete key to the left, as the finger does
        slideAnimator = ObjectAnimator.ofFloat(getTipsCircle(), "translationX", 0f, -getPopupWidth() / 3f, 0f);
        slideAnimator.setDuration(2000);
        slideAnimator.start();
    }

    @Override
    protected void removeLayoutListener() {
        super.removeLayoutListener();
        // Also cancels a slide that is still running when the layout listener is removed.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }
}
