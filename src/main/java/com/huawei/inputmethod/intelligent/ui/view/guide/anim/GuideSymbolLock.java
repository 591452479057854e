/*
 * Shows the symbol lock tip over the lock key and blinks its circle. The next step button records
 * the guide as seen.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;

/**
 * Symbol lock guide: the lock key keeps the symbol panel open after a symbol is chosen
 */
public final class GuideSymbolLock extends KeyRelatedGuide {
    private static final int KEYCODE_SYMBOL_LOCK = -114;

    @Override
    protected View createContentView() {
        return createKeyTipsView(R.string.guide_symbol_lock_tips, new Runnable() {
            @Override
            public void run() {
                GuidePref.getInstance().setSymbolLockGuided();
            }
        });
    }

    @Override
    protected void updatePosition() {
        placeTipsOnKey(KEYCODE_SYMBOL_LOCK);
    }

    @Override
    protected void startAnimation() {
        if (getTipsCircle() != null) {
            // Fades to 0.2 and back in one second; two repeats follow the first run, so it blinks
            // three times in all.
            ObjectAnimator blink = ObjectAnimator.ofFloat(getTipsCircle(), "alpha", 1f, 0.2f, 1f);
            blink.setDuration(1000);
            blink.setRepeatCount(2);
            blink.start();
        }
    }
}
