/*
 * Loads the text sizes, colours and drawables for the vertical candidate list from a Context and
 * exposes them through getters that return the stored values. Each time setTheme runs with a
 * non-null context it resolves everything in one pass and replaces every field, each Drawable
 * included. A null context logs and leaves the fields as they were.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.KeyBgProducer;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Vertical Candidate Info, Including text sizes, colors and backgrounds.
 */
public class VerticalCandidateTheme {
    private int verticalTextSize;

    private int verticalPinyinTextSize;

    private Drawable keyBackground;

    private int textColor;

    private int accentColor;

    private Drawable pressedKeyBackground;

    private Drawable stripDivider;

    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("VerticalCandidateTheme", "setTheme context is null.");
            return;
        }
        Resources resources = context.getResources();

        verticalTextSize =
                resources.getDimensionPixelOffset(R.dimen.candidate_vertical_text_size_t1);
        verticalPinyinTextSize =
                resources.getDimensionPixelOffset(R.dimen.candidate_vertical_pinyin_text_size_t1);
        keyBackground =
                KeyBgProducer.getCommonWhiteBg(context);
        // The pressed and divider drawables come from fixed app resources, while the normal
        // background comes from KeyBgProducer.
        pressedKeyBackground =
                context.getDrawable(R.drawable.btn_input_26key_bg_pressed);
        stripDivider =
                context.getDrawable(R.drawable.keyboard_suggest_strip_divider_horz);

        textColor =
                CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary);

        // 33620227 is a platform theme attribute id
        accentColor =
                CommonUtils.getThemeColor(context, CommonUtils.isAndroidQOrLater() ? 33620227
                        : android.R.attr.colorAccent);
    }

    public Drawable getHighlightDrawable() {
        return pressedKeyBackground;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getVerticalPinyinTextSize() {
        return verticalPinyinTextSize;
    }

    public int getVerticalTextSize() {
        return verticalTextSize;
    }

    public Drawable getKeyBackground() {
        return keyBackground;
    }

    public Drawable getSeparatorDrawable() {
        return stripDivider;
    }

    /**
     * Returns accentColor, the same value as getAccentColor, so selected text and the accent
     * always share one colour.
     */
    public int getSelectedTextColor() {
        return accentColor;
    }
}
