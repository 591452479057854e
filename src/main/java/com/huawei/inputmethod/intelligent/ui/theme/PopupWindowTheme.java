/*
 * Collects what the nine-key slide popup needs, choosing resources by the orientation found when
 * setTheme runs. Height and bottom margin are stored as dimension resource ids, while text size
 * and vertical offset are stored as pixels, so callers resolve the first two themselves. Without a
 * call, or after a call with a null context, the values stay at 0 or at what they were before.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Theme of the nine keys slide popup window.
 */
public class PopupWindowTheme {
    private int backgroundRes;

    private int heightDimenRes;

    private int bottomMarginDimenRes;

    private int textColor;

    private float textSizePx;

    private int verticalOffsetPx;

    /**
     * Share of the full width the popup spans, not a pixel width.
     */
    private float widthRatio;

    /**
     * A null context keeps all previous values.
     */
    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("PopupWindowTheme", "setTheme context is null.");
            return;
        }
        Resources resources = context.getResources();
        // Orientation is read only here, so after a rotation setTheme must run again before the
        // landscape values apply.
        boolean landscape = CommonUtils.isLandscape();
        backgroundRes = R.drawable.bg_nine_key_up_popup;
        heightDimenRes = landscape ? R.dimen.qwerty_bubble_single_bg_height_land : R.dimen.qwerty_bubble_single_bg_height;
        bottomMarginDimenRes = landscape ? R.dimen.qwerty_bubble_y_shadow_offset_land : R.dimen.qwerty_bubble_y_shadow_offset;
        textColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        textSizePx = resources.getDimension(R.dimen.qwerty_single_bubble_text_size);
        // getDimensionPixelOffset truncates to an int, unlike the float text size above.
        verticalOffsetPx = resources.getDimensionPixelOffset(R.dimen.qwerty_bubble_window_y_offset);
        // one key wide: the nine keys keyboard has the vertical candidate column and four key columns
        float candidateColumn = resources.getFraction(
                landscape ? R.fraction.candidate_vert_width_landscape_t1 : R.fraction.candidate_vert_width_t1, 1, 1);
        // For example, a candidate column of 0.2 leaves 0.8 of the width, so each key, and the
        // popup, gets 0.2.
        widthRatio = (1f - candidateColumn) / 4f;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getHeightDimenRes() {
        return heightDimenRes;
    }

    public int getBottomMarginDimenRes() {
        return bottomMarginDimenRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSizePx() {
        return textSizePx;
    }

    public int getVerticalOffsetPx() {
        return verticalOffsetPx;
    }

    public float getWidthRatio() {
        return widthRatio;
    }
}
