/*
 * Caches key colors, key text sizes and key drawables for the keyboard, all loaded by setTheme and
 * read through getters. Until setTheme runs with a non-null context, numeric getters return 0 and
 * drawable getters return null. getAppKeyBackground and getCurrentKeyBackground are the
 * exceptions: they ignore the cached fields and ask KeyBgProducer on every call, passing the
 * application and input-method singletons. Several getters share a field, so changing one resource
 * can change more than one key role.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.KeyBgProducer;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

public class CommonTheme {
    private int enFunctionTextSize;

    private int cnFunctionTextSize;

    private int enterKeyTextSize;

    private int spaceKeyTextSize;

    private int symbolKeyTextSize;

    private int tibetanKeyTextSize;

    private int defaultKeyFontSize;

    private int numKeyFontSize;

    private int primaryTextColor;

    private int keyTextColor;

    private int inverseTextColor;

    private int functionTextColor;

    private int backgroundColor;

    private Drawable keyBackground;

    private Drawable keyBackgroundSpecial;

    private Drawable searchIcon;

    private Drawable enterIcon;

    private Drawable shiftIcon;

    private Drawable shiftCapitalIcon;

    private Drawable shiftLockIcon;

    private Drawable underwordIcon;

    private Drawable underwordPressedIcon;

    private Drawable fullScreenIcon;

    private Drawable exitFullScreenIcon;

    /**
     * A null context logs an error and returns before any assignment, so earlier values stay. Each
     * successful call replaces every cached value and drawable reference.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("CommonTheme", "setTheme context is null.");
            return;
        }
        Resources resources = context.getResources();
        // Offset-based sizes drop fractional pixels; the space and special-symbol sizes below use
        // getDimensionPixelSize, which rounds.
        defaultKeyFontSize = resources.getDimensionPixelOffset(R.dimen.qwerty_default_key_font_size_t1);
        // primaryTextColor, keyTextColor and functionTextColor are all resolved from
        // textColorPrimary, so they hold one value after a load.
        primaryTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary); // primaryTextColor
        backgroundColor = context.getColor(R.color.keyboard_bg_color); // keyboardBackgroundColor
        // These two backgrounds are built once per setTheme, unlike the app and current key
        // backgrounds, which are built on each getter call.
        keyBackground = KeyBgProducer.getKeyBackground(context);
        keyBackgroundSpecial = KeyBgProducer.getSpecialKeyBackground(context);
        shiftIcon = context.getDrawable(R.drawable.ic_shift_t1); // iconShift
        shiftCapitalIcon = context.getDrawable(R.drawable.ic_shift_capital_t1);
        shiftLockIcon = context.getDrawable(R.drawable.ic_shift_lock_t1); // iconShiftLock
        underwordIcon = context.getDrawable(R.drawable.ic_underword_t1);
        underwordPressedIcon = context.getDrawable(R.drawable.ic_underword_pressed_t1);
        keyTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary); // keyTextColor
        inverseTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimaryInverse); // textColorPrimaryInverse
        functionTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        enFunctionTextSize = resources.getDimensionPixelOffset(R.dimen.function_key_en_text_size_t1);
        cnFunctionTextSize = resources.getDimensionPixelOffset(R.dimen.function_key_cn_text_size_t1);
        enterKeyTextSize = resources.getDimensionPixelOffset(R.dimen.function_key_enter_text_size_t1);
        symbolKeyTextSize = resources.getDimensionPixelOffset(R.dimen.function_key_symbol_text_size_t1);
        numKeyFontSize = resources.getDimensionPixelOffset(R.dimen.num_key_font_size);
        spaceKeyTextSize = resources.getDimensionPixelSize(R.dimen.space_key_text_size);
        tibetanKeyTextSize = resources.getDimensionPixelSize(R.dimen.tibetan_key_text_size);
        searchIcon = context.getDrawable(R.drawable.search_icon_selector);
        enterIcon = context.getDrawable(R.drawable.enter_icon_selector);
        fullScreenIcon = context.getDrawable(R.drawable.ic_input_full_screen);
        exitFullScreenIcon = context.getDrawable(R.drawable.ic_input_exit_full_screen);
    }

    public Drawable getUnderwordPressedIcon() {
        return underwordPressedIcon;
    }

    /**
     * Delegates to KeyBgProducer on every call instead of returning a cached field, passing the
     * application singleton as both arguments; no setTheme is needed first.
     */
    public Drawable getAppKeyBackground() {
        ChocolateApp app = ChocolateApp.getInstance();
        return KeyBgProducer.getAppKeyBackground(app, app);
    }

    public Drawable getKeyBackground() {
        return keyBackground;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getLetterTextSize() {
        return defaultKeyFontSize;
    }

    public int getPureKeyTextSize() {
        return numKeyFontSize;
    }

    public Drawable getEnterIcon() {
        return enterIcon;
    }

    /**
     * Built at call time from both the ChocolateApp and LatinIME singletons, independent of
     * anything setTheme stored.
     */
    public Drawable getCurrentKeyBackground() {
        return KeyBgProducer.getCurrentKeyBackground(ChocolateApp.getInstance(), LatinIME.getInstance());
    }

    public int getFunctionKeyTextColor() {
        return functionTextColor;
    }

    /**
     * getEnterKeyTextColor and getEnterTextColor both return the inverse primary text color, while
     * getEnterPressedTextColor returns the primary text color.
     */
    public int getEnterKeyTextColor() {
        return inverseTextColor;
    }

    public Drawable getSearchIcon() {
        return searchIcon;
    }

    public int getEnterTextSize() {
        return enterKeyTextSize;
    }

    public Drawable getFunctionKeyBackground() {
        return keyBackgroundSpecial;
    }

    /**
     * getFunctionTextSize and getSmallTextSize both return the cn function size;
     * getLargeFunctionTextSize returns the en function size.
     */
    public int getFunctionTextSize() {
        return cnFunctionTextSize;
    }

    public int getLargeFunctionTextSize() {
        return enFunctionTextSize;
    }

    public int getSymbolTextSize() {
        return symbolKeyTextSize;
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getExitFullScreenIcon() {
        return exitFullScreenIcon;
    }

    public Drawable getShiftIcon() {
        return shiftIcon;
    }

    public Drawable getShiftLockIcon() {
        return shiftLockIcon;
    }

    public Drawable getShiftCapitalIcon() {
        return shiftCapitalIcon;
    }

    public int getSpaceTextSize() {
        return spaceKeyTextSize;
    }

    /**
     * Returns the size read from the tibetan_key_text_size dimension, rounded by
     * getDimensionPixelSize.
     */
    public int getSpecialSymbolTextSize() {
        return tibetanKeyTextSize;
    }

    public Drawable getFullScreenIcon() {
        return fullScreenIcon;
    }

    public Drawable getUnderwordIcon() {
        return underwordIcon;
    }

    public int getEnterTextColor() {
        return inverseTextColor;
    }

    public int getEnterPressedTextColor() {
        return primaryTextColor;
    }

    public int getSmallTextSize() {
        return cnFunctionTextSize;
    }
}
