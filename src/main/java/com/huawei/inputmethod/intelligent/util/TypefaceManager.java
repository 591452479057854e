/*
 * Holds one Typeface per style index, filled by init and read by getTypeface; init must run first,
 * or every lookup falls back to Typeface.DEFAULT.
 */
package com.huawei.inputmethod.intelligent.util;

import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Caches the fonts of the IME by style index: 0 regular, 1 bold, 2 light, 3 condensed, 4 medium
 */
public class TypefaceManager {
    /**
     * Indexed by style; index 1 shares the regular family and gets its weight from the BOLD style
     * passed in init.
     */
    private static final String[] FAMILIES = {
        "sans-serif", "sans-serif", "sans-serif-light", "sans-serif-condensed", "sans-serif-medium"
    };

    private final SparseArray<Typeface> typefaces = new SparseArray<>(FAMILIES.length);

    public void init() {
        for (int style = 0; style < FAMILIES.length; style++) {
            typefaces.put(style, Typeface.create(FAMILIES[style], style == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    /**
     * The font of a style index; an unknown index gives the regular font
     *
     * @param style style index
     * @return Typeface
     */
    public Typeface getTypeface(int style) {
        Typeface typeface = typefaces.get(style);
        if (typeface == null) {
            // Covers an index outside 0 to 4, e.g. 7, which gets the style 0 font, or
            // Typeface.DEFAULT when init never ran.
            typeface = typefaces.get(0, Typeface.DEFAULT);
        }
        return typeface;
    }
}
