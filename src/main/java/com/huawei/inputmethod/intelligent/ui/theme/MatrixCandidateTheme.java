/*
 * Resolves the colours, key text size and separator height for the matrix candidate view, and the
 * getters return these stored fields unchanged. setTheme fills every field in one pass. Before it
 * runs with a non-null context, the fields that start at -1 keep that value and the others are 0.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Matrix Candidate View Info, Including colors, text size and separator height.
 */
public class MatrixCandidateTheme {
    private int primaryTextColor;

    private int pressedTextColor;

    /**
     * As a colour int, -1 is 0xFFFFFFFF, opaque white, and that is what the getter returns before
     * setTheme runs.
     */
    private int dividerColor = -1;

    private float lineSeparatorHeight = -1;

    private int keyTextSize;

    private int backgroundColor = -1;

    private int keyboardBackgroundColor = -1;

    void setTheme(Context context) {
        if (context == null) {
            Logger.logError("MatrixCandidateTheme", "setTheme context is null.");
            return;
        }
        primaryTextColor = CommonUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        pressedTextColor = context.getColor(R.color.matrix_candidate_pressed_text_color_t1);

        // 33620195 is a platform theme attribute id
        keyTextSize =
                CommonUtils.getPixelOffsetOrDefault(context, 33620195,
                        R.dimen.candidate_matrix_key_text_size);

        dividerColor =
                context.getColor(R.color.emui_black_alpha_15);

        lineSeparatorHeight =
                context.getResources().getDimension(R.dimen.candidate_matrix_line_separator_height_t1);

        // Resolved against the application instance rather than the given context, then ORed with
        // 0xff000000 to force full alpha, e.g. 0x80FAFAFA becomes 0xFFFAFAFA.
        backgroundColor =
                CommonUtils.getThemeColor(ChocolateApp.getInstance(), android.R.attr.colorBackground) | 0xff000000;

        keyboardBackgroundColor =
                context.getColor(R.color.keyboard_bg_color);
    }

    public int getKeyboardBackgroundColor() {
        return keyboardBackgroundColor;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public float getLineSeparatorHeight() {
        return lineSeparatorHeight;
    }

    public int getKeyTextSize() {
        return keyTextSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
