package com.huawei.inputmethod.intelligent.ui.emotion;

import android.view.View;

/**
 * Controller of the emoji/emoticon panel (the view emoticon_tab_host_root of the input view),
 * created and held by LatinIME
 */
public class EmotionMainController {
    private final View panelRoot;

    public EmotionMainController(View panelRoot) {
        this.panelRoot = panelRoot;
    }

    public void show() {
        if (panelRoot != null) {
            panelRoot.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (panelRoot != null) {
            panelRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the panel is on screen
     *
     * @return true while the panel and its parents are visible
     */
    public boolean isShowing() {
        return panelRoot != null && panelRoot.isShown();
    }
}
