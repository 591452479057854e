/*
 * Mutable bundle of drawing attributes for a soft key. It holds main and symbol typefaces, text
 * and hint colors, text and label sizes, key width and height, and a background drawable. Sub text
 * has its own typeface, color, size, end margin and vertical offset. Everything starts at 0 or
 * null and is filled only through setters; no method checks or converts the values.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class SoftKeyType {
    private Typeface typeface;

    private Typeface symbolTypeface;

    private int textColor;

    private int hintColor;

    /**
     * Exposed as getTextSize and setTextSize; only the field name differs.
     */
    private float textSizeValue;

    /**
     * An int, unlike the float text size and sub text size.
     */
    private int labelSize;

    private int width;

    private int height;

    /**
     * Stored and returned as the same reference, so every holder of this SoftKeyType works with
     * one Drawable instance.
     */
    private Drawable background;

    private Typeface subTypeface;

    private int subTextColor;

    private float subTextSize;

    private int subTextMarginEnd;

    private int subTextOffsetY;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSizeValue;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLabelSize() {
        return labelSize;
    }

    public Typeface getSymbolTypeface() {
        return symbolTypeface;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTextSize(float textSize) {
        this.textSizeValue = textSize;
    }

    public void setSymbolTypeface(Typeface symbolTypeface) {
        this.symbolTypeface = symbolTypeface;
    }

    public void setLabelSize(int labelSize) {
        this.labelSize = labelSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHintColor() {
        return hintColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Typeface getSubTypeface() {
        return subTypeface;
    }

    public void setSubTypeface(Typeface subTypeface) {
        this.subTypeface = subTypeface;
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
    }

    public float getSubTextSize() {
        return subTextSize;
    }

    public void setSubTextSize(float subTextSize) {
        this.subTextSize = subTextSize;
    }

    public int getSubTextMarginEnd() {
        return subTextMarginEnd;
    }

    public void setSubTextMarginEnd(int subTextMarginEnd) {
        this.subTextMarginEnd = subTextMarginEnd;
    }

    public int getSubTextOffsetY() {
        return subTextOffsetY;
    }

    public void setSubTextOffsetY(int subTextOffsetY) {
        this.subTextOffsetY = subTextOffsetY;
    }
}
