package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;

/**
 * Slide delete guide: sliding left from the delete key clears the input
 */
public final class GuideSlideDelete extends KeyRelatedGuide {
    private static final int KEYCODE_DELETE = -5;

    private ImageView circleImage;

    private View tipsText;

    private ObjectAnimator slideAnimator;

    @Override
    protected View createContentView() {
        if (getContext() == null) {
            return null;
        }
        View view = buildTipsView(getContext(), "\u4ece\u5220\u9664\u952e\u5411\u5de6\u6ed1\u52a8\uff0c"
                + "\u53ef\u6e05\u7a7a\u8f93\u5165", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuidePref.getInstance().setSlideDeleteGuided();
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
        placeImageOnKey(circleImage, KEYCODE_DELETE);
        placeTipsAboveKey(tipsText, KEYCODE_DELETE);
    }

    @Override
    protected void startAnimation() {
        if (circleImage == null) {
            return;
        }
        // the circle slides from the delete key to the left, as the finger does
        slideAnimator = ObjectAnimator.ofFloat(circleImage, "translationX", 0f, -getPopupWidth() / 3f, 0f);
        slideAnimator.setDuration(2000);
        slideAnimator.start();
    }

    @Override
    protected void removeLayoutListener() {
        super.removeLayoutListener();
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }
}
