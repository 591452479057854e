package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;

/**
 * Symbol lock guide: the lock key keeps the symbol panel open after a symbol is chosen
 */
public final class GuideSymbolLock extends KeyRelatedGuide {
    private static final int KEYCODE_SYMBOL_LOCK = -114;

    private ImageView circleImage;

    private View tipsText;

    @Override
    protected View createContentView() {
        if (getContext() == null) {
            return null;
        }
        View view = buildTipsView(getContext(), "\u70b9\u51fb\u9501\u5b9a\u952e\uff0c\u8f93\u5165\u7b26\u53f7"
                + "\u540e\u4e0d\u8fd4\u56de\u952e\u76d8", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuidePref.getInstance().setSymbolLockGuided();
                        dismiss();
                    }
                });
        circleImage = (ImageView) view.findViewById(R.id.circle);
        tipsText = view.findViewById(R.id.tips);
        updatePosition();
        return view;
    }

    @Override
    protected void updatePosition() {
        placeImageOnKey(circleImage, KEYCODE_SYMBOL_LOCK);
        placeTipsAboveKey(tipsText, KEYCODE_SYMBOL_LOCK);
    }

    @Override
    protected void startAnimation() {
        if (circleImage != null) {
            ObjectAnimator blink = ObjectAnimator.ofFloat(circleImage, "alpha", 1f, 0.2f, 1f);
            blink.setDuration(1000);
            blink.setRepeatCount(2);
            blink.start();
        }
    }
}
