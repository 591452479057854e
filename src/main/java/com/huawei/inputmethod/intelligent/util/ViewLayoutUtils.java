/*
 * Makes wrap-content RelativeLayout params that place a child by its margins.
 */
package com.huawei.inputmethod.intelligent.util;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Layout params helpers
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    /**
     * Wrap-content params for a child of the layout, placed at x, y from its top left
     */
    public static ViewGroup.LayoutParams createLayoutParams(RelativeLayout parent, int x, int y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no rules added the child sits at the top left of the layout, so the left and top
        // margins act as x and y; e.g. x 10, y 20 puts it 10 px right and 20 px down.
        params.setMargins(x, y, 0, 0);
        return params;
    }
}
