/*
 * Holds the keyboard layout XML ids and the sizes for keyboards, candidate strips, vertical and
 * matrix candidate views and handwriting, loaded from resources in one pass. setTheme takes a
 * Context and passes its Resources to loadResources. loadResources first runs the landscape or
 * portrait loader, as CommonUtils.isLandscape decides, and then reads the values shared by both
 * orientations. Until setTheme runs with a non-null context every field is 0, and the getters only
 * return stored values. After a load the values stay as they are until setTheme runs again, so an
 * orientation change needs a reload to get matching ids and sizes.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Keyboard dimension info, including layout xml ids, heights, margins and gaps.
 */
public class KeyboardDimenInfo {

    /**
     * Layout XML resource id; both orientation loaders set each of these id fields, to a portrait
     * or a landscape variant.
     */
    private int qwertyChsXml;

    /**
     * Both loaders set this to the same resource id as qwertyChsXml.
     */
    private int qwertyChsAltXml;

    private int qwertyXml;

    private int digitXml;

    private int digitTibetanXml;

    private int nineKeysChsXml;

    private int nineKeysStrokeXml;

    private int tibetanXml;

    private int symbolSetXml;

    private int symbolCnXml;

    private int symbolCnMoreXml;

    private int symbolEnXml;

    private int symbolEnMoreXml;

    /**
     * Read with getFraction(id, 1, 1), so it holds the raw fraction rather than pixels, e.g. a 40%
     * resource gives 0.4; every float field below is read the same way except
     * portraitKeyboardHeight and landscapeKeyboardHeight.
     */
    private float qwertyKeyboardHeight;

    private float candidateStripHeight;

    /**
     * Read in both orientations with getDimension, so this keeps sub-pixel precision. It is given
     * for a 1080 px reference width, which ThemeManager.setWindowDimension rescales.
     */
    private float portraitKeyboardHeight;

    /**
     * Paired with portraitKeyboardHeight: both are loaded on every setTheme whatever the
     * orientation, and setWindowDimension picks this one in landscape.
     */
    private float landscapeKeyboardHeight;

    /**
     * Pixel offset from getDimensionPixelOffset, which truncates, e.g. 12.7 px becomes 12; this
     * and the margins and gaps below it are loaded from one resource in both orientations, except
     * defaultNumCandidateGap and symbolCandidateXGap.
     */
    private int firstCandidateLeftMargin;

    private int normalCandidateXGap;

    /**
     * Comes from an orientation-specific dimen, a separate _land resource in landscape;
     * symbolCandidateXGap works the same way.
     */
    private int defaultNumCandidateGap;

    private int firstSmartCandidateLeftMargin;

    private int singleSmartCandidateRightMargin;

    private int smartCandidateXGap;

    private int queryCandidateXGap;

    private int symbolCandidateXGap;

    private float candidateVertWidth;

    /**
     * Only loadLandscapeResources sets this, so in portrait it keeps the value from the last
     * landscape load, or 0 if none ran; candidateVertNumkeyboardLeftMargin follows the same rule.
     */
    private float candidateVertNumkeyboardWidth;

    private float nineKeyboardCandidateVertViewHeight;

    private float candidateVertLeftMargin;

    private float candidateVertNumkeyboardLeftMargin;

    private float candidateVertBottomMargin;

    private float candidateVertItemHeight;

    /**
     * Loaded from one resource whatever the orientation, as is candidateMatrixItemVerticalSpacing.
     */
    private float candidateMatrixWidth;

    private float candidateMatrixHeight;

    private float candidateMatrixItemVerticalSpacing;

    /**
     * Exposed through getHorizonSpacingScale, not a getter named after the field.
     */
    private float candidateMatrixItemSpacing;

    private float candidateMatrixItemHeight;

    private float handWriteHeight;

    private float handWriteHeightFull;

    private int handWriteXml;

    /**
     * Read from the same fraction resource in both orientations during loadResources.
     */
    private float pressedBgWidthHeight;

    public float getPortraitKeyboardHeight() {
        return portraitKeyboardHeight;
    }

    public int getQueryCandidateXGap() {
        return queryCandidateXGap;
    }

    public int getQwertyChsAltXml() {
        return qwertyChsAltXml;
    }

    public int getQwertyChsXml() {
        return qwertyChsXml;
    }

    public int getQwertyXml() {
        return qwertyXml;
    }

    public int getFirstSmartCandidateLeftMargin() {
        return firstSmartCandidateLeftMargin;
    }

    public int getSmartCandidateXGap() {
        return smartCandidateXGap;
    }

    public int getSingleSmartCandidateRightMargin() {
        return singleSmartCandidateRightMargin;
    }

    public int getNineKeysStrokeXml() {
        return nineKeysStrokeXml;
    }

    public int getSymbolCnMoreXml() {
        return symbolCnMoreXml;
    }

    public int getSymbolCnXml() {
        return symbolCnXml;
    }

    public int getSymbolEnMoreXml() {
        return symbolEnMoreXml;
    }

    public int getSymbolEnXml() {
        return symbolEnXml;
    }

    public int getDigitTibetanXml() {
        return digitTibetanXml;
    }

    public int getTibetanXml() {
        return tibetanXml;
    }

    /**
     * Package-private; ThemeManager.updateThemeResource calls it before any other theme loads. A
     * null context only logs and returns, leaving every field at its previous value.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("KeyboardDimenInfo", "setTheme context is null.");
            return;
        }
        loadResources(context.getResources());
    }

    public float getCandidateMatrixHeight() {
        return candidateMatrixHeight;
    }

    /**
     * Returns candidateMatrixItemSpacing, a raw fraction rather than a pixel size.
     */
    public float getHorizonSpacingScale() {
        return candidateMatrixItemSpacing;
    }

    public float getCandidateMatrixItemHeight() {
        return candidateMatrixItemHeight;
    }

    public float getCandidateMatrixItemVerticalSpacing() {
        return candidateMatrixItemVerticalSpacing;
    }

    public float getCandidateMatrixWidth() {
        return candidateMatrixWidth;
    }

    public float getCandidateVertItemHeight() {
        return candidateVertItemHeight;
    }

    public float getCandidateVertBottomMargin() {
        return candidateVertBottomMargin;
    }

    public float getNineKeyboardCandidateVertViewHeight() {
        return nineKeyboardCandidateVertViewHeight;
    }

    public float getCandidateVertLeftMargin() {
        return candidateVertLeftMargin;
    }

    public float getCandidateVertNumkeyboardLeftMargin() {
        return candidateVertNumkeyboardLeftMargin;
    }

    public float getCandidateVertNumkeyboardWidth() {
        return candidateVertNumkeyboardWidth;
    }

    public float getCandidateVertWidth() {
        return candidateVertWidth;
    }

    public int getDefaultNumCandidateGap() {
        return defaultNumCandidateGap;
    }

    public int getDigitXml() {
        return digitXml;
    }

    public float getHandWriteHeight() {
        return handWriteHeight;
    }

    public float getHandWriteHeightFull() {
        return handWriteHeightFull;
    }

    public int getHandWriteXml() {
        return handWriteXml;
    }

    public float getQwertyKeyboardHeight() {
        return qwertyKeyboardHeight;
    }

    public float getLandscapeKeyboardHeight() {
        return landscapeKeyboardHeight;
    }

    public int getNineKeysChsXml() {
        return nineKeysChsXml;
    }

    public int getSymbolSetXml() {
        return symbolSetXml;
    }

    public int getFirstCandidateLeftMargin() {
        return firstCandidateLeftMargin;
    }

    public int getNormalCandidateXGap() {
        return normalCandidateXGap;
    }

    /**
     * Sets the portrait layout ids and the orientation-specific sizes; it never writes the
     * numeric-keyboard vertical candidate width or left margin.
     */
    private void loadPortraitResources(Resources resources) {
        qwertyChsXml = R.xml.kbd_qwerty_chs_t1;
        qwertyChsAltXml = R.xml.kbd_qwerty_chs_t1;
        qwertyXml = R.xml.kbd_qwerty_t1;
        digitXml = R.xml.kbd_digit_t1;
        digitTibetanXml = R.xml.kbd_digit_tibetan_t1;
        nineKeysChsXml = R.xml.kbd_9keys_chs_t1;
        nineKeysStrokeXml = R.xml.kbd_9keys_stroke_t1;
        symbolSetXml = R.xml.kbd_symbol_set_t1;
        handWriteXml = R.xml.kbd_hand_write_t1;
        tibetanXml = R.xml.kbd_tibetan_t1;
        symbolCnXml = R.xml.kbd_symbol_cn;
        symbolCnMoreXml = R.xml.kbd_symbol_cn_more;
        symbolEnXml = R.xml.kbd_symbol_en;
        symbolEnMoreXml = R.xml.kbd_symbol_en_more;

        qwertyKeyboardHeight = resources.getFraction(R.fraction.qwerty_keyboard_height_t1, 1, 1);
        candidateStripHeight = resources.getFraction(R.fraction.candidate_strip_height_t1, 1, 1);

        candidateVertWidth = resources.getFraction(R.fraction.candidate_vert_width_t1, 1, 1);
        nineKeyboardCandidateVertViewHeight =
                resources.getFraction(R.fraction.nine_keyboard_candidate_vert_view_height_t1, 1, 1);

        candidateVertLeftMargin = resources.getFraction(R.fraction.candidate_vert_left_margin_t1, 1, 1);
        candidateVertBottomMargin = resources.getFraction(R.fraction.candidate_vert_bottom_margin_t1, 1, 1);
        candidateVertItemHeight = resources.getFraction(R.fraction.candidate_vert_item_height_t1, 1, 1);
        candidateMatrixHeight = resources.getFraction(R.fraction.candidate_matrix_height_t1, 1, 1);
        candidateMatrixItemHeight = resources.getFraction(R.fraction.candidate_matrix_item_height_t1, 1, 1);

        handWriteHeightFull = resources.getFraction(R.fraction.hand_write_height_portrait_full, 1, 1);
        handWriteHeight = resources.getFraction(R.fraction.hand_write_height, 1, 1);

        candidateMatrixItemSpacing = resources.getFraction(R.fraction.candidate_matrix_item_spacing_t1, 1, 1);

        // Pixel offset, truncated to an int; the landscape loader reads the _land variant of this
        // dimen.
        defaultNumCandidateGap =
                resources.getDimensionPixelOffset(R.dimen.default_num_candidate_horizFirst_word_gap);
        symbolCandidateXGap =
                resources.getDimensionPixelOffset(R.dimen.normal_candidate_left_and_right_xgap_symbol_t1);
    }

    /**
     * The orientation loaders and the shared reads below write disjoint sets of fields, so running
     * the branch first or last gives the same result.
     */
    private void loadResources(Resources resources) {
        // isLandscape takes no Context, so the orientation comes from that helper, not from the
        // Resources passed in.
        if (CommonUtils.isLandscape()) {
            loadLandscapeResources(resources);
        } else {
            loadPortraitResources(resources);
        }

        // Both keyboard heights are read on every load, so setWindowDimension can choose either
        // one after a rotation without another load.
        landscapeKeyboardHeight =
                resources.getDimension(R.dimen.landscape_keyboard_height_1080p_t1);
        portraitKeyboardHeight =
                resources.getDimension(R.dimen.portrait_keyboard_height_1080p_t1);

        candidateMatrixWidth = resources.getFraction(R.fraction.candidate_matrix_width_t1, 1, 1);
        candidateMatrixItemVerticalSpacing =
                resources.getFraction(R.fraction.candidate_matrix_item_vertical_spacing_t1, 1, 1);

        firstCandidateLeftMargin =
                resources.getDimensionPixelOffset(R.dimen.first_candidate_left_margin_t1);
        firstSmartCandidateLeftMargin =
                resources.getDimensionPixelOffset(R.dimen.first_smart_candidate_left_margin_t1);
        singleSmartCandidateRightMargin =
                resources.getDimensionPixelOffset(R.dimen.single_smart_candidate_right_margin_t1);
        normalCandidateXGap =
                resources.getDimensionPixelOffset(R.dimen.normal_candidate_left_and_right_xgap_t1);
        smartCandidateXGap =
                resources.getDimensionPixelOffset(R.dimen.smart_candidate_left_and_right_x_gap_t1);
        queryCandidateXGap =
                resources.getDimensionPixelOffset(R.dimen.query_candidate_left_and_right_xgap_t1);

        pressedBgWidthHeight =
                resources.getFraction(R.fraction.candidate_pressed_bg_width_height_t1, 1, 1);
    }

    /**
     * Landscape counterpart of loadPortraitResources; besides the same fields it also sets
     * candidateVertNumkeyboardWidth and candidateVertNumkeyboardLeftMargin.
     */
    private void loadLandscapeResources(Resources resources) {
        qwertyChsXml = R.xml.kbd_qwerty_chs_landscape_t1;
        qwertyChsAltXml = R.xml.kbd_qwerty_chs_landscape_t1;
        qwertyXml = R.xml.kbd_qwerty_landscape_t1;
        digitXml = R.xml.kbd_digit_landscape_t1;
        digitTibetanXml = R.xml.kbd_digit_tibetan_landscape_t1;
        nineKeysChsXml = R.xml.kbd_9keys_chs_landscape_t1;
        nineKeysStrokeXml = R.xml.kbd_9keys_stroke_landscape_t1;
        symbolSetXml = R.xml.kbd_symbol_set_landscape_t1;
        handWriteXml = R.xml.kbd_hand_write_landscape_t1;
        tibetanXml = R.xml.kbd_tibetan_landscape_t1;
        symbolCnXml = R.xml.kbd_symbol_cn_landscape;
        symbolCnMoreXml = R.xml.kbd_symbol_cn_more_landscape;
        symbolEnXml = R.xml.kbd_symbol_en_landscape;
        symbolEnMoreXml = R.xml.kbd_symbol_en_more_landscape;

        qwertyKeyboardHeight =
                resources.getFraction(R.fraction.qwerty_keyboard_height_landscape_t1, 1, 1);
        candidateStripHeight = resources.getFraction(R.fraction.candidate_strip_height_landscape_t1, 1, 1);

        candidateVertWidth =
                resources.getFraction(R.fraction.candidate_vert_width_landscape_t1, 1, 1);
        candidateVertNumkeyboardWidth =
                resources.getFraction(R.fraction.candidate_vert_numkeyboard_width_landscape_t1, 1, 1);
        nineKeyboardCandidateVertViewHeight =
                resources.getFraction(R.fraction.nine_keyboard_candidate_vert_view_height_landscape_t1, 1,
                        1);

        candidateVertLeftMargin =
                resources.getFraction(R.fraction.candidate_vert_left_margin_landscape_t1, 1, 1);
        candidateVertNumkeyboardLeftMargin =
                resources.getFraction(
                        R.fraction.candidate_vert_numkeyboard_left_margin_landscape_t1, 1, 1);

        candidateVertBottomMargin =
                resources.getFraction(R.fraction.candidate_vert_bottom_margin_landscape_t1, 1, 1);
        candidateVertItemHeight =
                resources.getFraction(R.fraction.candidate_vert_item_height_landscape_t1, 1, 1);
        candidateMatrixHeight =
                resources.getFraction(R.fraction.candidate_matrix_height_landscape_t1, 1, 1);
        candidateMatrixItemHeight =
                resources.getFraction(R.fraction.candidate_matrix_item_height_landscape_t1, 1, 1);

        handWriteHeightFull =
                resources.getFraction(R.fraction.hand_write_height_landscape_full, 1, 1);
        handWriteHeight = resources.getFraction(R.fraction.hand_write_height_landscape, 1, 1);

        candidateMatrixItemSpacing =
                resources.getFraction(R.fraction.candidate_matrix_item_spacing_landscape_t1, 1, 1);

        defaultNumCandidateGap =
                resources.getDimensionPixelOffset(R.dimen.default_num_candidate_horizFirst_word_gap_land);
        symbolCandidateXGap =
                resources.getDimensionPixelOffset(R.dimen.normal_candidate_left_and_right_xgap_symbol_land_t1);
    }

    public float getPressedBgWidthHeight() {
        return pressedBgWidthHeight;
    }

    public int getSymbolCandidateXGap() {
        return symbolCandidateXGap;
    }

    public float getCandidateStripHeight() {
        return candidateStripHeight;
    }

    /**
     * Dimension resources of the matrix candidate rows and of the keyboard-switch bubble offsets.
     */
    public int getRowHeightDimen() {
        // Returns a compile-time R id, not a size, so the result is the same whether or not
        // setTheme has run and in either orientation; callers must resolve it against Resources
        // themselves.
        return R.dimen.candidate_matrix_item_height;
    }

    /**
     * Points at the same dimen that MatrixCandidateTheme reads with getDimension for its
     * lineSeparatorHeight.
     */
    public int getRowSpacingDimen() {
        return R.dimen.candidate_matrix_line_separator_height_t1;
    }

    public int getBubbleTopOffset() {
        return R.dimen.qwerty_bubble_window_y_offset;
    }

    public int getBubbleBottomOffset() {
        return R.dimen.skb_bubble_hint_container_padding_bottom;
    }

    /**
     * The swipe zone is the vertical candidate column; CustomKeyboardView adds the ratio twice.
     */
    public float getSwipeZoneRatio() {
        // Half of the raw candidateVertWidth fraction for the last loaded orientation, e.g. 0.2
        // gives 0.1; it is 0 before setTheme has run.
        return candidateVertWidth / 2;
    }
}
