/*
 * Guides the language key (code -120): an earth key image with the common gray key background is
 * placed with the KeyRelatedGuide helpers, and a tips text is positioned from the key's
 * coordinates. The next step button records the guide in GuidePref, dismisses it and, when a guide
 * id was set, reports that id to GuideController.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.ui.KeyBgProducer;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;

/**
 * the language key guide
 */
public final class GuideLanguageKey extends KeyRelatedGuide {
    /**
     * The TextView show in language key guide, inform user the function of this key
     */
    private TextView tipsText;

    private ImageView earthKeyImage;

    @Override
    protected void startAnimation() {
    }

    /**
     * Tips margins are left = key x - half the key width and top = (keyboardOffsetY + key y) / 2;
     * a key at x 300, width 80, y 250 with offset 150 gives 260 and 200. Without the key or the
     * tips view the guide is disabled.
     */
    private void calculatePosition() {
        Keyboard.Key languageKey = getInputView().getKeyboardView().getKeyByCode(-120);
        if (languageKey != null && tipsText != null) {
            RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
            int offsetX = languageKey.getX() - languageKey.getWidth() / 2;
            int offsetY = (getKeyboardOffsetY() + languageKey.getY()) / 2;

            paras.setMargins(offsetX, offsetY, 0, 0);
            if (tipsText != null) {
                tipsText.setLayoutParams(paras);
            }
        } else {
            // cannot show it when there are not language key.
            disableShow();
        }
    }

    @Override
    protected View createContentView() {
        if (this.getContext() == null) {
            return null;
        }

        View view = View.inflate(getContext(), R.layout.guide_language_key_layout, null);
        tipsText = (TextView) view.findViewById(R.id.tips);
        earthKeyImage = (ImageView) view.findViewById(R.id.earth_key);

        if (earthKeyImage != null) {
            earthKeyImage.setBackground(KeyBgProducer.getCommonGrayBg(getContext()));
        }

        view.findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuidePref.getInstance().setLanguageKeyGuided();
                dismiss();
                // The id stays -1 unless setGuideId was called; only then is the controller told
                // that the mode changed.
                if (getGuideId() != -1) {
                    GuideController.getInstance().onModeChanged(getGuideId());
                }
            }
        });

        updatePosition();
        return view;
    }

    @Override
    protected void updatePosition() {
        placeViewOnKey(earthKeyImage, -120);
        calculatePosition();
        updateLanguageIcon(earthKeyImage);
    }
}
