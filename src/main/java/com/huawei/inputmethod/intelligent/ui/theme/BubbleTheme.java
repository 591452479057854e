/*
 * Holds the pixel sizes, theme colors and drawable resource ids used to draw key-press bubbles,
 * all filled in by setTheme and read back through plain getters. setTheme stores the context and
 * calls loadTheme. loadTheme resolves colors through that stored context, assigns the drawable
 * ids, reads one of two orientation-specific dimension sets, then calls loadDimens for the sizes
 * shared by both orientations. Until setTheme succeeds with a non-null context, getters return the
 * initial values from the field initializers and the constructor: -1 for drawable ids, icon ids
 * and item sizes, 0 for the rest. The getters at the end expose the same fields under a second set
 * of names, and several of those return one shared field.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Text bubble theme
 *
 */
public class BubbleTheme {
    /**
     * After a load, primaryTextColor and textColor hold the same value, because loadTheme reads
     * both from the theme attribute textColorPrimary.
     */
    private int primaryTextColor;

    private int textColor;

    /**
     * Read from textColorPrimaryInverse; getSelectedTextColor returns it.
     */
    private int inverseTextColor;

    /**
     * Assigned only by setTheme, just before loadTheme runs. loadTheme and loadDimens read colors
     * and skbItemText through this field instead of through their Resources argument, so it must
     * be set before either one runs.
     */
    private Context context;

    /**
     * Text sizes come from getDimensionPixelSize, which rounds and keeps any non-zero size at
     * least one pixel; getSingleCharTextSize and getMultiCharTextSize widen them to float.
     */
    private int singleTextSize;

    private int multiTextSize;

    /**
     * Starts at 0 in the constructor and is the only size loaded through
     * CommonUtils.getPixelOffsetOrDefault; skbItemTextSmall next to it is read straight from
     * Resources.
     */
    private int skbItemText;

    private int skbItemTextSmall;

    /**
     * textWidth and textHeight use one resource each for both orientations; getBubbleTextWidth
     * returns textWidth again under another name.
     */
    private int textWidth;

    private int textHeight;

    /**
     * The width comes from the portrait or landscape dimension picked when loadTheme last ran,
     * while slideWindowHeight uses a single resource read by loadDimens.
     */
    private int slideWindowWidth;

    private int slideWindowHeight;

    /**
     * Orientation-specific offset; getSlideBottomPadding returns it as the slide bubble's bottom
     * padding.
     */
    private int yShadowOffset;

    /**
     * Heights are orientation-specific. getSingleCharBubbleHeight returns singleBgHeight;
     * getQwertyBubbleHeight and getNineKeyBubbleHeight both return multiBgHeight.
     */
    private int singleBgHeight;

    private int multiBgHeight;

    /**
     * Read by loadDimens and returned by both getTextMargin and getBubbleMarginEnd.
     */
    private int textMarginValue;

    private int singleEdgeWidth;

    private int singleTextMarginTop;

    private int multiEdgeWidth;

    /**
     * getBubbleMarginNumStart returns shadowSmallWidth and getBubbleMarginStart returns
     * shadowNormalWidth, so these widths serve as start margins.
     */
    private int shadowSmallWidth;

    private int shadowNormalWidth;

    private int spacingWidth;

    private int skbItemTextPaddingBottom;

    private int skbItemTextMarginTop;

    /**
     * These ratios come from Resources.getFraction with base and parent base both 1, so the stored
     * value is the fraction itself: a resource written as 40% gives 0.4f.
     */
    private float nineMultiMiddleKey;

    /**
     * Only loadLandDimens assigns this ratio; see loadPortDimens for what it holds in portrait.
     */
    private float nineMultiNumMiddleKey;

    private int nineMultiTextMarginTop;

    private int nineMultiLandBgWidth;

    /**
     * Item width, height and gap start at -1 and become real pixel values only after loadDimens
     * runs.
     */
    private int skbItemWidth;

    private int skbItemHeight;

    private int skbItemGap;

    private int hintContainerPaddingBottom;

    /**
     * Icon ids stay -1 until loadTheme assigns the icon drawables.
     */
    private int iconEn;

    private int iconBo;

    private int iconHandwriting;

    private int iconNineKey;

    private int iconPhonetic;

    private int iconSetting;

    private int iconStroke;

    private int iconEmotion;

    /**
     * Each bubble background id stays -1 until loadTheme runs, so reading these before setTheme
     * yields -1 rather than a drawable id.
     */
    private int midLeftBackground = -1;

    private int midRightBackground = -1;

    private int midMidBackground = -1;

    private int leftLeftBackground = -1;

    private int leftRightBackground = -1;

    private int leftMidBackground = -1;

    private int upPopupBackground = -1;

    private int rightLeftBackground = -1;

    private int rightRightBackground = -1;

    private int rightMidBackground = -1;

    private int midLeftHoldBackground = -1;

    private int midRightHoldBackground = -1;

    private int midMidHoldBackground = -1;

    private int leftLeftHoldBackground = -1;

    private int leftRightHoldBackground = -1;

    private int leftMidAltBackground = -1;

    private int midLeftHoldAltBackground = -1;

    private int rightRightHoldBackground = -1;

    private int rightMidAltBackground = -1;

    private int popupBackground = -1;

    /**
     * A drawable id, not a color, despite being set beside the colors; getSelectedTextBg and
     * getSelectedBackgroundId both return it.
     */
    private int selectBgTint = -1;

    /**
     * Construction, initialized values
     */
    public BubbleTheme() {
        // Sets the initial values not given by field initializers: -1 for item sizes and icon ids,
        // 0 for text metrics, margins and the two ratios. setTheme later overwrites every one of
        // them.
        nineMultiTextMarginTop = 0;
        nineMultiLandBgWidth = 0;
        skbItemWidth = -1;
        skbItemHeight = -1;
        skbItemGap = -1;
        hintContainerPaddingBottom = -1;
        iconEn = -1;
        iconBo = -1;
        iconHandwriting = -1;

        iconNineKey = -1;
        iconPhonetic = -1;
        iconSetting = -1;
        iconStroke = -1;
        iconEmotion = -1;
        skbItemText = 0;
        skbItemTextSmall = 0;
        skbItemTextPaddingBottom = 0;
        skbItemTextMarginTop = 0;
        nineMultiMiddleKey = 0f;
        nineMultiNumMiddleKey = 0f;
    }

    /**
     * Requires the context field to be set already, because the three colors are resolved from it
     * and not from res. Colors and drawable ids come first, then exactly one orientation loader,
     * then loadDimens. The orientation loaders and loadDimens write disjoint fields, so running
     * them in the other order would give the same result.
     */
    private void loadTheme(Resources res) {
        primaryTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary); // textColorPrimary

        textColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary); // textColorPrimary

        inverseTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimaryInverse); // textColorPrimaryInverse

        // Several fields share a drawable: leftMidAlt matches leftMid, midLeftHoldAlt matches
        // midLeftHold, rightMidAlt matches rightMid. rightRightBackground and
        // rightRightHoldBackground share one resource, as do leftLeftBackground and
        // leftLeftHoldBackground.
        midLeftBackground = R.drawable.btn_input_click_mid_left; // iconMidLeftBackground

        midRightBackground = R.drawable.btn_input_click_mid_right; // iconMidRightBackground

        midMidBackground = R.drawable.btn_input_click_mid_mid; // iconMidMidBackground

        rightLeftBackground = R.drawable.btn_input_click_right_left; // iconRightLeftBackground

        rightRightBackground = R.drawable.btn_input_26key_hold_right_right; // iconRightRightBackground

        rightMidBackground = R.drawable.btn_input_click_right_mid;

        leftLeftBackground = R.drawable.btn_input_26key_hold_left_left;

        leftRightBackground = R.drawable.btn_input_click_left_right; // iconLeftRightBackground

        leftMidBackground = R.drawable.btn_input_click_left_mid;

        midLeftHoldBackground = R.drawable.btn_input_26key_hold_mid_left;

        midRightHoldBackground = R.drawable.btn_input_26key_hold_mid_right;

        midMidHoldBackground = R.drawable.btn_input_26key_hold_mid_mid;

        leftLeftHoldBackground = R.drawable.btn_input_26key_hold_left_left;

        leftRightHoldBackground = R.drawable.btn_input_26key_hold_left_right;

        leftMidAltBackground = R.drawable.btn_input_click_left_mid;

        midLeftHoldAltBackground = R.drawable.btn_input_26key_hold_mid_left;

        rightRightHoldBackground = R.drawable.btn_input_26key_hold_right_right;

        rightMidAltBackground = R.drawable.btn_input_click_right_mid;

        // popupBackground and upPopupBackground get the same drawable; getSlideMiddleBg returns
        // the first and getNineKeyMiddleBg the second.
        popupBackground = R.drawable.bg_nine_key_up_popup;

        upPopupBackground = R.drawable.bg_nine_key_up_popup; // iconUpPopupBackground

        selectBgTint = R.drawable.bubble_select_bg_tint; // iconSelectBgTint

        iconEn = R.drawable.icon_en; // iconEn

        iconBo = R.drawable.icon_bo; // iconBo

        iconHandwriting = R.drawable.icon_handwriting; // iconHandwriting

        iconNineKey = R.drawable.icon_nine_key; // iconNineKey

        iconPhonetic = R.drawable.icon_phonetic; // iconPhonetic

        iconSetting = R.drawable.icon_setting; // iconSetting

        iconStroke = R.drawable.icon_stroke; // iconStroke

        iconEmotion = R.drawable.icon_emotion;

        // Orientation is sampled once, here. The chosen set stays until setTheme runs again, so
        // after a rotation the old dimensions remain until the theme is reloaded.
        if (CommonUtils.isPortrait()) {
            loadPortDimens(res);
        } else {
            loadLandDimens(res);
        }

        // Runs after the orientation branch and reads only orientation-independent resources, plus
        // one value through the stored context.
        loadDimens(res);
    }

    /**
     * Writes the same fields as loadPortDimens, using landscape resources. It also assigns
     * nineMultiNumMiddleKey, which the portrait loader leaves alone.
     */
    private void loadLandDimens(Resources res) {
        singleBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_single_bg_height_land); // bgHeight

        multiBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_multi_bg_height_land); // bgHeight

        singleTextMarginTop = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_land_single_text_edge_margintop); // singleTextMarginTop

        slideWindowWidth = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_slide_window_width_land); // totalWidthLand

        yShadowOffset = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_y_shadow_offset_land); // yCompLand

        nineMultiMiddleKey = res.getFraction(R.fraction.nine_multi_land_middle_key, 1, 1); // nineMultiMiddleKeyLand

        nineMultiNumMiddleKey = res.getFraction(R.fraction.nine_multi_num_land_middle_key, 1, 1); // nineMultiNumMiddleKeyLand

        singleEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_single_edge_width_land); // singleEdgeWidth

        multiEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_multi_edge_width_land); // multiEdgeWidth
    }

    /**
     * Writes no value for nineMultiNumMiddleKey. In portrait that ratio, and with it
     * getNineKeyLeftSeparationRatio, keeps 0f from the constructor, or the landscape value if an
     * earlier setTheme ran in landscape.
     */
    private void loadPortDimens(Resources res) {
        singleBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_single_bg_height); // bgHeight

        multiBgHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_multi_bg_height); // bgHeight

        singleTextMarginTop = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_single_text_edge_margintop); // singleTextMarginTop

        slideWindowWidth = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_slide_window_width);

        yShadowOffset = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_y_shadow_offset);

        nineMultiMiddleKey = res.getFraction(R.fraction.nine_multi_port_middle_key, 1, 1);

        singleEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_single_edge_width); // singleEdgeWidth

        multiEdgeWidth = res.getDimensionPixelOffset(R.dimen.bubble_multi_edge_width); // multiEdgeWidth
    }

    /**
     * get selectBgTint
     *
     * @return value
     */
    public int getSelectBgTint() {
        return selectBgTint;
    }

    public int getMidLeftHoldAltBackground() {
        return midLeftHoldAltBackground;
    }

    public int getRightMidAltBackground() {
        return rightMidAltBackground;
    }

    public int getRightRightHoldBackground() {
        return rightRightHoldBackground;
    }

    public float getNineMultiMiddleKey() {
        return nineMultiMiddleKey;
    }

    public int getNineMultiLandBgWidth() {
        return nineMultiLandBgWidth;
    }

    /**
     * get popupBackground
     *
     * @return value
     */
    public int getPopupBackground() {
        return popupBackground;
    }

    public int getNineMultiTextMarginTop() {
        return nineMultiTextMarginTop;
    }

    public float getNineMultiNumMiddleKey() {
        return nineMultiNumMiddleKey;
    }

    /**
     * get primaryTextColor
     *
     * @return number
     */
    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    /**
     * get leftLeftBackground
     *
     * @return value
     */
    public int getLeftLeftBackground() {
        return leftLeftBackground;
    }

    /**
     * get leftMidBackground
     *
     * @return value
     */
    public int getLeftMidBackground() {
        return leftMidBackground;
    }

    /**
     * get leftRightBackground
     *
     * @return value
     */
    public int getLeftRightBackground() {
        return leftRightBackground;
    }

    /**
     * get rightLeftBackground
     *
     * @return value
     */
    public int getRightLeftBackground() {
        return rightLeftBackground;
    }

    /**
     * get rightMidBackground
     *
     * @return value
     */
    public int getRightMidBackground() {
        return rightMidBackground;
    }

    /**
     * get rightRightBackground
     *
     * @return value
     */
    public int getRightRightBackground() {
        return rightRightBackground;
    }

    /**
     * get upPopupBackground
     *
     * @return value
     */
    public int getUpPopupBackground() {
        return upPopupBackground;
    }

    public int getHintContainerPaddingBottom() {
        return hintContainerPaddingBottom;
    }

    /**
     * get iconBo
     *
     * @return value
     */
    public int getIconBo() {
        return iconBo;
    }

    /**
     * get iconEmotion
     *
     * @return value
     */
    public int getIconEmotion() {
        return iconEmotion;
    }

    /**
     * get iconEn
     *
     * @return value
     */
    public int getIconEn() {
        return iconEn;
    }

    public int getSkbItemGap() {
        return skbItemGap;
    }

    /**
     * get iconHandwriting
     *
     * @return value
     */
    public int getIconHandwriting() {
        return iconHandwriting;
    }

    public int getSkbItemHeight() {
        return skbItemHeight;
    }

    /**
     * get iconNineKey
     *
     * @return value
     */
    public int getIconNineKey() {
        return iconNineKey;
    }

    /**
     * With a null context it logs an error and returns before assigning anything, so every field
     * keeps its previous or initial value. Otherwise it stores the context first, because the
     * loaders read through the field, then reloads every value. Calling it again re-reads the
     * orientation-specific sizes.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("BubbleTheme", "setTheme context is null.");
            return;
        }
        this.context = context;
        loadTheme(context.getResources());
    }

    public int getIconPhonetic() {
        return iconPhonetic;
    }

    /**
     * get iconSetting
     *
     * @return value
     */
    public int getIconSetting() {
        return iconSetting;
    }

    /**
     * get iconStroke
     *
     * @return value
     */
    public int getIconStroke() {
        return iconStroke;
    }

    /**
     * get skbItemWidth
     *
     * @return value
     */
    public int getSkbItemWidth() {
        return skbItemWidth;
    }

    public int getLeftLeftHoldBackground() {
        return leftLeftHoldBackground;
    }

    public int getSkbItemTextMarginTop() {
        return skbItemTextMarginTop;
    }

    /**
     * get item text padding bottom
     *
     * @return value
     */
    public int getSkbItemTextPaddingBottom() {
        return skbItemTextPaddingBottom;
    }

    /**
     * get item text size
     *
     * @return value
     */
    public int getSkbItemText() {
        return skbItemText;
    }

    /**
     * get small item text size
     *
     * @return value
     */
    public int getSkbItemTextSmall() {
        return skbItemTextSmall;
    }

    /**
     * mEdgeWidthMulti
     *
     * @return mEdgeWidthMulti
     */
    public int getMultiEdgeWidth() {
        return multiEdgeWidth;
    }

    /**
     * mBaseTextSizeMulti
     *
     * @return mBaseTextSizeMulti
     */
    public int getMultiTextSize() {
        return multiTextSize;
    }

    /**
     * mShadowNormalWidth
     *
     * @return mShadowNormalWidth
     */
    public int getShadowNormalWidth() {
        return shadowNormalWidth;
    }

    /**
     * mShadowSmallWidth
     *
     * @return mShadowSmallWidth
     */
    public int getShadowSmallWidth() {
        return shadowSmallWidth;
    }

    /**
     * mBgHeightSingle
     *
     * @return mBgHeightSingle
     */
    public int getSingleBgHeight() {
        return singleBgHeight;
    }

    /**
     * get midLeftBackground
     *
     * @return value
     */
    public int getMidLeftBackground() {
        return midLeftBackground;
    }

    /**
     * get midMidBackground
     *
     * @return midMidBackground
     */
    public int getMidMidBackground() {
        return midMidBackground;
    }

    /**
     * get midRightBackground
     *
     * @return value
     */
    public int getMidRightBackground() {
        return midRightBackground;
    }

    /**
     * mEdgeWidthSingle
     *
     * @return mEdgeWidthSingle
     */
    public int getSingleEdgeWidth() {
        return singleEdgeWidth;
    }

    /**
     * mSingleTextMarginTop
     *
     * @return mSingleTextMarginTop
     */
    public int getSingleTextMarginTop() {
        return singleTextMarginTop;
    }

    /**
     * mBaseTextSizeSingle
     *
     * @return mBaseTextSizeSingle
     */
    public int getSingleTextSize() {
        return singleTextSize;
    }

    /**
     * get yShadowOffset
     *
     * @return yShadowOffset
     */
    public int getYShadowOffset() {
        return yShadowOffset;
    }

    /**
     * slideWindowHeight
     *
     * @return slideWindowHeight
     */
    public int getSlideWindowHeight() {
        return slideWindowHeight;
    }

    /**
     * slideWindowWidth
     *
     * @return slideWindowWidth
     */
    public int getSlideWindowWidth() {
        return slideWindowWidth;
    }

    /**
     * get textColor
     *
     * @return value of textColor
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * get textWidth
     *
     * @return textWidth
     */
    public int getTextWidth() {
        return textWidth;
    }

    /**
     * get textHeight
     *
     * @return textHeight
     */
    public int getTextHeight() {
        return textHeight;
    }

    public int getInverseTextColor() {
        return inverseTextColor;
    }

    public int getMidLeftHoldBackground() {
        return midLeftHoldBackground;
    }

    public int getMidMidHoldBackground() {
        return midMidHoldBackground;
    }

    public int getMidRightHoldBackground() {
        return midRightHoldBackground;
    }

    public int getLeftMidAltBackground() {
        return leftMidAltBackground;
    }

    public int getLeftRightHoldBackground() {
        return leftRightHoldBackground;
    }

    /**
     * get textMarginValue
     *
     * @return value of textMarginValue
     */
    public int getTextMargin() {
        return textMarginValue;
    }

    /**
     * mBgHeightMulti
     *
     * @return mBgHeightMulti
     */
    public int getMultiBgHeight() {
        return multiBgHeight;
    }

    /**
     * mSpacingWidth
     *
     * @return mSpacingWidth
     */
    public int getSpacingWidth() {
        return spacingWidth;
    }

    /**
     * Glyph sizes use getDimensionPixelSize, which rounds (10.6px gives 11), while layout lengths
     * use getDimensionPixelOffset, which truncates (10.6px gives 10).
     */
    private void loadDimens(Resources res) {
        singleTextSize = // mBaseTextSizeSingle
                res.getDimensionPixelSize(R.dimen.qwerty_single_bubble_text_size);

        multiTextSize = // mBaseTextSizeMulti
                res.getDimensionPixelSize(R.dimen.qwerty_multi_bubble_text_size);

        // Resolved through the stored context by CommonUtils.getPixelOffsetOrDefault with a
        // numeric id and R.dimen.skb_item_text, not read from res like the other sizes, so context
        // must be non-null here.
        skbItemText = // mDimensions.SkbItemText
                CommonUtils.getPixelOffsetOrDefault(context, 33620203, R.dimen.skb_item_text);

        skbItemTextSmall = // mDimensions.SkbItemTextSmall
                res.getDimensionPixelSize(R.dimen.skb_item_text_small);

        skbItemTextPaddingBottom = // mDimensions.PaddingBottom
                res.getDimensionPixelSize(R.dimen.skb_item_text_padding_bottom);

        skbItemTextMarginTop = res.getDimensionPixelSize(R.dimen.skb_item_text_margin_top);

        textWidth = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_text_width);

        textHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_text_height);

        slideWindowHeight = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_slide_window_height);

        textMarginValue = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_text_margin); // textMarginValue

        // Read here for both orientations, so it does not change when the orientation branch in
        // loadTheme changes.
        nineMultiLandBgWidth = res.getDimensionPixelOffset(R.dimen.nine_multi_land_bg_width);

        nineMultiTextMarginTop = res.getDimensionPixelOffset(R.dimen.nine_multi_text_margin_top);

        skbItemWidth = res.getDimensionPixelOffset(R.dimen.skb_item_width);

        skbItemHeight = res.getDimensionPixelOffset(R.dimen.skb_item_height);

        skbItemGap = res.getDimensionPixelOffset(R.dimen.skb_item_gap);

        hintContainerPaddingBottom = res.getDimensionPixelOffset(R.dimen.skb_bubble_hint_container_padding_bottom);

        shadowSmallWidth = res.getDimensionPixelOffset(R.dimen.bubble_shadow_small_width); // mShadowSmallWidth

        shadowNormalWidth = res.getDimensionPixelOffset(R.dimen.bubble_shadow_normal_width); // mShadowNormalWidth

        spacingWidth = res.getDimensionPixelOffset(R.dimen.bubble_spacing_width); // mSpacingWidth
    }

    // Names under which the bubble views read the values loaded above.
    public int getBubbleMarginStart() {
        // The start margin is the normal shadow width, while getBubbleMarginNumStart below uses
        // the small shadow width.
        return shadowNormalWidth;
    }

    public int getBubbleMarginNumStart() {
        return shadowSmallWidth;
    }

    public int getBubbleMarginEnd() {
        return textMarginValue;
    }

    public int getBubbleTextWidth() {
        return textWidth;
    }

    /**
     * This container margin follows the orientation-specific singleTextMarginTop, while the
     * nine-key variant below uses nineMultiTextMarginTop from loadDimens.
     */
    public int getContainerMarginTop() {
        return singleTextMarginTop;
    }

    public int getNineKeyContainerMarginTop() {
        return nineMultiTextMarginTop;
    }

    /**
     * The int pixel size is only widened to float; no font scaling is applied, unlike
     * HorizontalCandidateTheme.getScaledTextSize.
     */
    public float getTitleTextSize() {
        return skbItemText;
    }

    public float getLongTitleTextSize() {
        return skbItemTextSmall;
    }

    public int getSingleCharTextPadding() {
        return singleEdgeWidth;
    }

    public int getMultiCharTextPadding() {
        return multiEdgeWidth;
    }

    public float getSingleCharTextSize() {
        return singleTextSize;
    }

    public float getMultiCharTextSize() {
        return multiTextSize;
    }

    public int getSingleCharTextColor() {
        return primaryTextColor;
    }

    public int getSelectedTextColor() {
        return inverseTextColor;
    }

    /**
     * getSelectedTextBg and getSelectedBackgroundId return the same selectBgTint drawable id.
     */
    public int getSelectedTextBg() {
        return selectBgTint;
    }

    public int getSelectedBackgroundId() {
        return selectBgTint;
    }

    public int getSingleCharBubbleHeight() {
        return singleBgHeight;
    }

    /**
     * The qwerty and nine-key bubble heights share multiBgHeight, so changing that field changes
     * both.
     */
    public int getQwertyBubbleHeight() {
        return multiBgHeight;
    }

    public int getNineKeyBubbleHeight() {
        return multiBgHeight;
    }

    /**
     * Both are unscaled fractions from getFraction; the left ratio is assigned only under
     * landscape loading.
     */
    public float getNineKeySeparationRatio() {
        return nineMultiMiddleKey;
    }

    public float getNineKeyLeftSeparationRatio() {
        return nineMultiNumMiddleKey;
    }

    /**
     * Returns upPopupBackground, which loadTheme sets to the same drawable as popupBackground
     * returned by getSlideMiddleBg.
     */
    public int getNineKeyMiddleBg() {
        return upPopupBackground;
    }

    public int getSlideBubbleWidth() {
        return slideWindowWidth;
    }

    public int getSlideBubbleHeight() {
        return slideWindowHeight;
    }

    public int getSlideBottomPadding() {
        return yShadowOffset;
    }

    public int getSlideMiddleBg() {
        return popupBackground;
    }

    /**
     * Multi-character bubbles draw from the non-hold fields, mapped as center, left-edge and
     * right-edge pieces; the left-edge left and right-edge right pieces resolve to hold drawables.
     */
    public int getMultiCenterLeftBg() {
        return midLeftBackground;
    }

    public int getMultiCenterMiddleBg() {
        return midMidBackground;
    }

    public int getMultiCenterRightBg() {
        return midRightBackground;
    }

    public int getMultiLeftEdgeLeftBg() {
        return leftLeftBackground;
    }

    public int getMultiLeftEdgeMiddleBg() {
        return leftMidBackground;
    }

    public int getMultiLeftEdgeRightBg() {
        return leftRightBackground;
    }

    public int getMultiRightEdgeLeftBg() {
        return rightLeftBackground;
    }

    public int getMultiRightEdgeMiddleBg() {
        return rightMidBackground;
    }

    public int getMultiRightEdgeRightBg() {
        return rightRightBackground;
    }

    /**
     * Single-character bubbles draw from the Hold and Alt fields; the left-edge middle piece
     * resolves to the click drawable through leftMidAltBackground.
     */
    public int getSingleCenterLeftBg() {
        return midLeftHoldBackground;
    }

    public int getSingleCenterMiddleBg() {
        return midMidHoldBackground;
    }

    public int getSingleCenterRightBg() {
        return midRightHoldBackground;
    }

    public int getSingleLeftEdgeLeftBg() {
        return leftLeftHoldBackground;
    }

    public int getSingleLeftEdgeMiddleBg() {
        return leftMidAltBackground;
    }

    public int getSingleLeftEdgeRightBg() {
        return leftRightHoldBackground;
    }

    /**
     * Returns midLeftHoldAltBackground, which holds the mid-left hold drawable, as the left piece
     * of the right-edge bubble.
     */
    public int getSingleRightEdgeLeftBg() {
        return midLeftHoldAltBackground;
    }

    public int getSingleRightEdgeMiddleBg() {
        return rightMidAltBackground;
    }

    public int getSingleRightEdgeRightBg() {
        return rightRightHoldBackground;
    }
}
