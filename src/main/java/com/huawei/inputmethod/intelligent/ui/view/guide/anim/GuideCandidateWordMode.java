/*
 * Guides the user to the candidate word mode toggle: the popup content holds a switch image laid
 * over the toggle button at the same size, whose drawable is started once the popup is up if it is
 * Animatable. The guide is refused whenever the toggle button is missing or not visible, and the
 * next step button records the guide in GuidePref and dismisses it.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;

/**
 * Candidate word mode switch guide
 */
public final class GuideCandidateWordMode extends BaseGuide {

    /**
     * Switch candidate word mode button
     */
    private ImageView switchImage;

    /**
     * Disabling here before super.showPopup makes reInit rebuild the popup; the rebuilt content
     * runs updatePosition, which repeats the toggle check, so a hidden button still ends in the
     * base retry path.
     */
    @Override
    protected void showPopup(boolean hasShownWord) {
        View inputView = getInputView();
        if (inputView != null) {
            View toggleButton = inputView.findViewById(R.id.toggle_btn);
            if (toggleButton == null || toggleButton.getVisibility() != View.VISIBLE) {
                disableShow();
            }
        } else {
            disableShow();
        }
        super.showPopup(hasShownWord);
    }

    @Override
    protected void startAnimation() {
        // Reached only from the delayed start message, which is posted after a show with a
        // non-null content view, by which time createContentView has assigned switchImage.
        Drawable drawable = switchImage.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected View createContentView() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        View view = View.inflate(context, R.layout.guide_candidate_word_mode_layout, null);
        switchImage = (ImageView) view.findViewById(R.id.switch_btn);

        View nextStep = view.findViewById(R.id.next_step);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuidePref.getInstance().setSwitchCandidateWordModeGuided();
                dismiss();
            }
        });

        // Places the switch image before the view is returned; a disableShow from here is what
        // showPopup sees after init.
        updatePosition();
        return view;
    }

    /**
     * Each failed lookup disables the guide instead of placing the image, so canShow ends false
     * whenever the toggle button, the service or the candidate container is missing.
     */
    @Override
    protected void updatePosition() {
        View inputView = getInputView();
        if (inputView == null) {
            disableShow();
            return;
        }

        View toggleButton = inputView.findViewById(R.id.toggle_btn);
        if (toggleButton == null || toggleButton.getVisibility() != View.VISIBLE) {
            // cannot show when the toggle button in invisible or missed
            disableShow();
            return;
        }

        int[] btnLocation = new int[2];
        toggleButton.getLocationInWindow(btnLocation);

        LatinIME latinIME = LatinIME.getInstance();
        // cannot show when missed service, return
        if (latinIME == null) {
            disableShow();
            return;
        }

        LinearLayout linearLayout = latinIME.getCandidateViewContainer();
        // cannot show when missed service view, return
        if (linearLayout == null) {
            disableShow();
            return;
        }
        int[] containerLocation = new int[2];
        linearLayout.getLocationInWindow(containerLocation);

        if (switchImage != null) {
            ViewGroup.LayoutParams layoutParams = switchImage.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                // The top margin is the toggle button's y offset from the candidate container,
                // e.g. a button at window y 130 and a container at y 100 give 30 px, and the image
                // takes the button's measured width and height.
                RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) layoutParams;
                // align to the toggle button
                paras.setMargins(0, btnLocation[1] - containerLocation[1], 0, 0);
                // keep the same width and height with the toggle button
                paras.width = toggleButton.getMeasuredWidth();
                paras.height = toggleButton.getMeasuredHeight();
                switchImage.setLayoutParams(paras);
            }
        }
    }
}
