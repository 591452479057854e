/*
 * Mutable set of layout values for a candidate, reached through CandidateWord's param and extParam
 * fields. Only mode is given at construction. Every other field stays 0 (or 0f) until its setter
 * runs. No setter checks ranges or relations, such as minWidth against maxWidth.
 */
package com.huawei.inputmethod.intelligent.model.bean;

public class CandidateWordParam {
    /**
     * Can still be changed through setMode, so the constructor does not fix it.
     */
    private int mode;

    private int width;

    private int height;

    private int left;

    private int top;

    private int right;

    private int bottom;

    /**
     * The float fields default to 0f, and no getter substitutes a fallback when a size was never
     * set.
     */
    private float textSize;

    private float spacing;

    private float minWidth;

    private float maxWidth;

    public CandidateWordParam(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }
}
