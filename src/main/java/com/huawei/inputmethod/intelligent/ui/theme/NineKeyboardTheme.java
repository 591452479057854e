/*
 * Holds the label colors, text sizes and sub-text placement the nine-key keyboard draws with, all
 * read in one pass by setTheme from the context's theme attributes and dimension resources. Until
 * setTheme runs every value is 0, and a call with a null context keeps the earlier values. Several
 * fields are filled from one source, so callers get distinct names that share values: the number
 * and button colors, the small, participle and button sizes, and the number and digit sizes.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Nine keys keyboard label info: text sizes, text colors and sub text placement.
 */
public class NineKeyboardTheme {
    private int keyTextColor;

    private int numberTextColor;

    private int subTextColor;

    private int buttonTextColor;

    private int switchKeyTextColor;

    /**
     * Pixel end margin of the sub text, taken from a fraction passed through
     * CommonUtils.scaleHeight.
     */
    private int subTextMarginEnd;

    /**
     * Pixel shift of the sub text from the key center; a negative value moves it up.
     */
    private int subTextOffsetY;

    private float smallTextSize;

    private float numberTextSize;

    private float handwriteTextSize;

    private float landscapeTextSize;

    private float participleTextSize;

    private float enterTextSize;

    private float enterNextTextSize;

    private float buttonTextSize;

    private float digitTextSize;

    private float switchKeyTextSize;

    /**
     * A null context keeps all previous values.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("NineKeyboardTheme", "setTheme context is null.");
            return;
        }
        Resources resources = context.getResources();
        keyTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        // Number and button labels reuse the primary color; only the sub text and the switch key
        // get their own colors.
        numberTextColor = keyTextColor;
        buttonTextColor = keyTextColor;
        subTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorTertiary);
        switchKeyTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorSecondary);

        // getDimension gives a float pixel value already scaled for density and not rounded.
        smallTextSize = resources.getDimension(R.dimen.function_key_cn_text_size_t1);
        // Participle and button labels share the small function-key size.
        participleTextSize = smallTextSize;
        buttonTextSize = smallTextSize;
        // Read once and reused as the digit size below.
        numberTextSize = resources.getDimension(R.dimen.num_key_font_size);
        digitTextSize = numberTextSize;
        handwriteTextSize = resources.getDimension(R.dimen.key_text_size_for_character_t1);
        landscapeTextSize = resources.getDimension(R.dimen.landscape_qwerty_letter_key_text_size_t1);
        enterTextSize = resources.getDimension(R.dimen.function_key_enter_text_size_t1);
        enterNextTextSize = resources.getDimension(R.dimen.function_key_en_text_size_t1);
        switchKeyTextSize = resources.getDimension(R.dimen.function_key_symbol_text_size_t1);

        // the sub text (the letters of a digit key) sits at the right, above the key center
        subTextMarginEnd = CommonUtils.scaleHeight(
                resources.getFraction(R.fraction.qwerty_subtext_area_padding_right, 1, 1));
        // Derived from numberTextSize, so it must stay after that assignment. For example, a size
        // of 40.0 gives -20, and 41.0 gives -21 because Math.round(20.5) rounds up.
        subTextOffsetY = -Math.round(numberTextSize / 2);
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }

    public int getNumberTextColor() {
        return numberTextColor;
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getSwitchKeyTextColor() {
        return switchKeyTextColor;
    }

    public int getSubTextMarginEnd() {
        return subTextMarginEnd;
    }

    public int getSubTextOffsetY() {
        return subTextOffsetY;
    }

    public float getSmallTextSize() {
        return smallTextSize;
    }

    public float getNumberTextSize() {
        return numberTextSize;
    }

    public float getHandwriteTextSize() {
        return handwriteTextSize;
    }

    public float getLandscapeTextSize() {
        return landscapeTextSize;
    }

    public float getParticipleTextSize() {
        return participleTextSize;
    }

    public float getEnterTextSize() {
        return enterTextSize;
    }

    public float getEnterNextTextSize() {
        return enterNextTextSize;
    }

    public float getButtonTextSize() {
        return buttonTextSize;
    }

    public float getDigitTextSize() {
        return digitTextSize;
    }

    public float getSwitchKeyTextSize() {
        return switchKeyTextSize;
    }
}
