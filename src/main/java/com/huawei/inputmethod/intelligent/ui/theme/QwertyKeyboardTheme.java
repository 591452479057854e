/*
 * Holds the text sizes, sub-label colour, paddings and typeface styles used for qwerty key labels.
 * In both orientations setTheme resolves the colour and text sizes from the context and resets the
 * subtext offsets to 0. It then calls the landscape or portrait loader, which turns fraction
 * resources into int sizes through CommonUtils.scaleHeight and scaleWidth. Some getters share a
 * value: getSubTextAreaHeight and getSubIconCenterTop return one field, and each right padding is
 * copied into a matching inset field. Values stay as last loaded until setTheme runs again.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Qwerty Keyboard Label Info, Including text sizes, text color and padding.
 */
public class QwertyKeyboardTheme {
    private int upperCaseTextSize;

    private int lowerCaseTextSize;

    private int characterKeyTextSize;

    private int landscapeLetterKeyTextSize;

    /**
     * Both subtext offsets are reset to 0 on every setTheme and are never set to anything else.
     */
    private int subtextOffsetX;

    private int subtextOffsetY;

    /**
     * Both loaders assign this and subtextRightInset in one chained assignment, so the two always
     * hold the same value.
     */
    private int subtextRightPadding;

    private int tertiaryTextColor;

    private int subtextAreaWidth;

    private int subtextAreaHeight;

    private int subtextRightInset;

    private int subiconTopPadding;

    /**
     * Both loaders chain this with subiconVoiceRightInset the same way, so the two always match.
     */
    private int subiconVoiceRightPadding;

    private int subiconVoiceRightInset;

    /**
     * TypefaceManager style indexes: regular letters, light sub labels.
     */
    private int letterTypefaceStyle = 0;

    /**
     * Both typeface styles are fixed at construction; nothing in this class changes either one.
     */
    private int subTypefaceStyle = 2;

    /**
     * Converts portrait fraction resources into int sizes through the CommonUtils scale helpers;
     * the subicon top padding reads the same fraction resource as the landscape loader.
     */
    private void loadPortraitResources(Resources resources) {
        // getFraction(id, 1, 1) yields the raw fraction, e.g. 3% reads as 0.03, which the scale
        // helper then turns into an int.
        float subtextRightPaddingRatio =
                resources.getFraction(R.fraction.qwerty_subtext_area_padding_right, 1, 1);
        subtextRightInset = subtextRightPadding = CommonUtils.scaleHeight(subtextRightPaddingRatio);

        float subtextAreaHeightRatio = resources.getFraction(R.fraction.qwerty_subtext_area_height, 1, 1);
        subtextAreaHeight = CommonUtils.scaleWidth(subtextAreaHeightRatio);

        float subtextAreaWidthRatio = resources.getFraction(R.fraction.qwerty_subtext_area_width, 1, 1);
        subtextAreaWidth = CommonUtils.scaleHeight(subtextAreaWidthRatio);

        float subiconTopPaddingRatio =
                resources.getFraction(R.fraction.qwerty_subicon_top_padding_ratio, 1, 1);
        subiconTopPadding = CommonUtils.scaleWidth(subiconTopPaddingRatio);

        float subiconVoiceRightPaddingRatio =
                resources.getFraction(R.fraction.qwerty_subicon_voice_right_padding_ratio, 1, 1);
        subiconVoiceRightInset = subiconVoiceRightPadding = CommonUtils.scaleHeight(subiconVoiceRightPaddingRatio);
    }

    /**
     * Package-private; ThemeManager.updateThemeResource calls it. A null context logs and returns
     * with every field unchanged.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("QwertyKeyboardTheme", "setTheme context is null.");
            return;
        }
        Resources resources = context.getResources();
        tertiaryTextColor =
                CommonUtils.getThemeColor(context, android.R.attr.textColorTertiary);

        // The text sizes are read in both orientations from pixel-offset dimens and truncated to
        // whole pixels; the landscape letter size is loaded in portrait as well.
        lowerCaseTextSize =
                resources.getDimensionPixelOffset(R.dimen.qwerty_letter_key_lower_case_text_size_t1);
        upperCaseTextSize =
                resources.getDimensionPixelOffset(R.dimen.qwerty_letter_key_upper_case_text_size_t1);
        landscapeLetterKeyTextSize =
                resources.getDimensionPixelOffset(R.dimen.landscape_qwerty_letter_key_text_size_t1);
        characterKeyTextSize = resources.getDimensionPixelOffset(R.dimen.key_text_size_for_character_t1);

        // Reset on every call so no offset from an earlier load survives; neither loader below
        // sets them.
        subtextOffsetX = 0;
        subtextOffsetY = 0;

        // The loaders only write the padding and area fields, which the shared reads above never
        // touch, so running them last does not change the result.
        if (CommonUtils.isLandscape()) {
            loadLandscapeResources(resources);
        } else {
            loadPortraitResources(resources);
        }
    }

    public int getSubtextOffsetX() {
        return subtextOffsetX;
    }

    public int getUpperCaseTextSize() {
        return upperCaseTextSize;
    }

    public int getSubIconTop() {
        return subiconTopPadding;
    }

    public int getSubTextAreaHeight() {
        return subtextAreaHeight;
    }

    /**
     * Backed by subtextAreaWidth; there is no separate spacing field.
     */
    public int getSubTextSpacing() {
        return subtextAreaWidth;
    }

    public int getSubTextColor() {
        return tertiaryTextColor;
    }

    public int getSubTextMarginEnd() {
        return subtextRightPadding;
    }

    /**
     * Backed by characterKeyTextSize, read from the key_text_size_for_character dimen.
     */
    public int getSubTextSize() {
        return characterKeyTextSize;
    }

    public int getSubtextRightInset() {
        return subtextRightInset;
    }

    public int getSubTextOffsetY() {
        return subtextOffsetY;
    }

    public int getSubIconMarginEnd() {
        return subiconVoiceRightPadding;
    }

    public int getSubiconVoiceRightInset() {
        return subiconVoiceRightInset;
    }

    public int getLowerCaseTextSize() {
        return lowerCaseTextSize;
    }

    /**
     * Landscape counterpart of loadPortraitResources; it reads a landscape fraction variant for
     * every value except the subicon top padding.
     */
    private void loadLandscapeResources(Resources resources) {
        float subtextRightPaddingRatio =
                resources.getFraction(R.fraction.qwerty_subtext_right_padding_landscape_ratio, 1,
                        1);
        subtextRightInset = subtextRightPadding = CommonUtils.scaleHeight(subtextRightPaddingRatio);

        float subtextAreaHeightRatio =
                resources.getFraction(R.fraction.qwerty_subtext_area_height_landscape, 1, 1);
        subtextAreaHeight = CommonUtils.scaleWidth(subtextAreaHeightRatio);

        float subtextAreaWidthRatio =
                resources.getFraction(R.fraction.qwerty_subtext_area_width_landscape, 1, 1);
        subtextAreaWidth = CommonUtils.scaleHeight(subtextAreaWidthRatio);

        float subiconTopPaddingRatio =
                resources.getFraction(R.fraction.qwerty_subicon_top_padding_ratio, 1, 1);
        subiconTopPadding = CommonUtils.scaleWidth(subiconTopPaddingRatio);

        float subiconVoiceRightPaddingRatio =
                resources.getFraction(R.fraction.qwerty_subicon_voice_right_padding_landscape_ratio, 1,
                        1);
        subiconVoiceRightInset = subiconVoiceRightPadding = CommonUtils.scaleHeight(subiconVoiceRightPaddingRatio);
    }

    public int getLandscapeTextSize() {
        return landscapeLetterKeyTextSize;
    }

    /**
     * Returns subtextAreaHeight, the same field that getSubTextAreaHeight returns.
     */
    public int getSubIconCenterTop() {
        return subtextAreaHeight;
    }

    public int getLetterTypefaceStyle() {
        return letterTypefaceStyle;
    }

    public int getSubTypefaceStyle() {
        return subTypefaceStyle;
    }
}
