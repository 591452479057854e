/*
 * Collects colors, text sizes and margins for the horizontal candidate bar, loaded by setTheme and
 * exposed through getters. Most values are resolved from the passed context. The background color
 * is resolved against the application singleton instead, and two sizes go through
 * CommonUtils.getPixelOffsetForDimen, which takes no context. getScaledTextSize derives a
 * font-scaled size from baseTextSize on each call. Until setTheme succeeds, numeric fields stay 0
 * and pressedBackground stays null.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;

/**
 * Horizontal candidate theme
 *
 */
public class HorizontalCandidateTheme {
    private int gray7Color;

    private int textSize;

    private int primaryTextColor;

    private int textColor;

    private int secondaryTextColor;

    private int backgroundColor;

    private Drawable pressedBackground;

    private int gray3Color;

    private int accentColor;

    private int baseTextSize;

    private int detailsTextSize;

    private int queryTextSize;

    private float subTextSize;

    private float subTextSizeAlt;

    private float subTextMarginTop;

    private float textMarginStart;

    private float singleSmartWordMaxWidth;

    private float multiSmartWordMaxWidth;

    private int detailsTextPadding;

    private int queryResultIconPadding;

    /**
     * A null context logs an error and returns with nothing assigned. Landscape or portrait is
     * checked once during this call, so the start margin reflects the orientation of the last
     * successful call.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("HorizontalCandidateTheme", "setTheme context is null.");
            return;
        }
        // Resolved from the application instance, not the passed context, then OR-ed with
        // 0xff000000 to force a fully opaque alpha byte; a theme color 0x00202020 becomes
        // 0xff202020, while an already opaque color is unchanged.
        backgroundColor = CommonUtils
            .getThemeColor(ChocolateApp.getInstance(), android.R.attr.colorBackground) | 0xff000000; // themeColorBackground
        // textSize and baseTextSize read the same dimension, so they start equal; only
        // baseTextSize feeds getScaledTextSize.
        textSize = CommonUtils.getPixelOffsetForDimen(R.dimen.horiz_candidate_text_size_t1); // mTextSize
        pressedBackground = context.getDrawable(R.drawable.candidate_pressed_bk); // pressedBackground
        primaryTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary); // textColorPrimary
        gray3Color = context.getColor(R.color.emui_color_gray_3);
        // On Android Q or later a numeric attribute id is resolved instead of
        // android.R.attr.colorAccent.
        accentColor = CommonUtils.getThemeColor(context,
            CommonUtils.isAndroidQOrLater() ? 33620227 : android.R.attr.colorAccent); // colorAccent
        Resources resources = context.getResources();
        baseTextSize = CommonUtils.getPixelOffsetForDimen(R.dimen.horiz_candidate_text_size_t1); // baseTextSize
        // subTextSize and subTextSizeAlt come from the identical call, so they hold the same
        // value; the int pixel offset is stored in a float field.
        subTextSize = CommonUtils.getPixelOffsetOrDefault(context, 33620202, R.dimen.horizontal_candidate_sub_text_size_t1); // subTextSize
        subTextSizeAlt = CommonUtils.getPixelOffsetOrDefault(context, 33620202, R.dimen.horizontal_candidate_sub_text_size_t1); // subTextSizeAlt
        textColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary); // mTextColor
        secondaryTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorSecondary); // mSecondaryTextColor
        // getDimension keeps fractional pixels, unlike the offset and size readers used for the
        // int fields in this method.
        subTextMarginTop = resources.getDimension(R.dimen.horizontal_candidate_sub_text_margin_top_t1); // subTextMargin
        singleSmartWordMaxWidth = resources
            .getDimension(R.dimen.horizontal_candidate_single_smart_word_max_text_width_t1);
        multiSmartWordMaxWidth = resources
            .getDimension(R.dimen.horizontal_candidate_multi_smart_word_max_text_width_t1);
        // Only this margin depends on orientation; a rotation needs another setTheme call before
        // it switches.
        if (CommonUtils.isLandscape()) {
            textMarginStart = resources.getDimension(R.dimen.horizontal_candidate_text_margin_start_landscape_t1);
        } else {
            textMarginStart = resources.getDimension(R.dimen.horizontal_candidate_text_margin_start_t1); // textMargin
        }
        queryTextSize = resources.getDimensionPixelSize(R.dimen.horiz_candidate_query_text_size_t1);
        gray7Color = context.getColor(R.color.emui_color_gray_7);
        detailsTextSize = resources.getDimensionPixelOffset(R.dimen.horiz_candidate_details_text_size_t1);
        detailsTextPadding = resources.getDimensionPixelOffset(R.dimen.horiz_candidate_details_text_padding_t1);
        queryResultIconPadding = resources.getDimensionPixelOffset(R.dimen.horiz_candidate_query_result_icon_padding_t1);
    }

    public int getGray7Color() {
        return gray7Color;
    }

    public int getDetailsTextPadding() {
        return detailsTextPadding;
    }

    public int getDetailsTextSize() {
        return detailsTextSize;
    }

    public int getGray3Color() {
        return gray3Color;
    }

    public float getMultiSmartWordMaxWidth() {
        return multiSmartWordMaxWidth;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public Drawable getPressedBackground() {
        return pressedBackground;
    }

    public int getQueryTextSize() {
        return queryTextSize;
    }

    public int getQueryResultIconPadding() {
        return queryResultIconPadding;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public float getSingleSmartWordMaxWidth() {
        return singleSmartWordMaxWidth;
    }

    /**
     * get the color of text
     *
     * @return color value
     */
    public int getTextColor() {
        return textColor;
    }

    public float getSubTextSize() {
        return subTextSize;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public float getSubTextMarginTop() {
        return subTextMarginTop;
    }

    public float getSubTextSizeAlt() {
        return subTextSizeAlt;
    }

    public float getTextMarginStart() {
        return textMarginStart;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Caps the original font scale at 1.3 before multiplying. With a base of 20px, a scale of 1.5
     * gives 20 * 1.3 = 26px and a scale of 0.9 gives 18px; scales below 1 pass through. The result
     * is 0 before setTheme.
     */
    public float getScaledTextSize() {
        float scale = NumberUtil.min(ChocolateApp.getInstance().getOriginalFontScale(), 1.3f);
        return baseTextSize * scale;
    }

    public int getBaseTextSize() {
        return baseTextSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The candidate bar background: the keyboard background color resource.
     */
    public int getBackgroundResId() {
        // Returns a fixed color resource id, so it works without setTheme and is not affected by
        // the opaque-alpha step applied to backgroundColor.
        return R.color.keyboard_bg_color;
    }
}
