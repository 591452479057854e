package com.huawei.inputmethod.intelligent.util.compat;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * View Outline Provider Compat LXX
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ViewOutlineProviderCompatUtilsLXX {
    private ViewOutlineProviderCompatUtilsLXX() {
    }

    /**
     * Create an insets outline provider
     *
     * @param view input view
     * @return InsetsUpdater
     */
    static ViewOutlineProviderCompatUtils.InsetsUpdater createInsetsOutlineProvider(View view) {
        InsetsOutlineProvider provider = new InsetsOutlineProvider(view);
        view.setOutlineProvider(provider);
        return provider;
    }

    // Outline whose top follows the visible top inset; until an inset is known the background outline is used.
    private static class InsetsOutlineProvider extends ViewOutlineProvider
            implements ViewOutlineProviderCompatUtils.InsetsUpdater {

        private final View view;
        /**
         * -1 means no inset has been reported yet.
         */
        private int visibleTopInset = -1;

        /**
         * InsetsOutlineProvider
         *
         * @param view input View
         */
        InsetsOutlineProvider(View view) {
            this.view = view;
            // Registers itself as the outline provider; the factory sets the same provider again,
            // which changes nothing.
            view.setOutlineProvider(this);
        }

        @Override
        public void updateInsets(InputMethodService.Insets insets) {
            final int newVisibleTopInset = insets.visibleTopInsets;
            // The outline is invalidated only when the top inset actually changes, avoiding
            // needless outline rebuilds.
            if (visibleTopInset != newVisibleTopInset) {
                visibleTopInset = newVisibleTopInset;
                view.invalidateOutline();
            }
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (visibleTopInset == -1) {
                ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
            } else {
                // The outline starts at the visible top inset, so the part above it is left out of
                // the outline.
                outline.setRect(view.getLeft(), visibleTopInset, view.getRight(), view.getBottom());
            }
        }
    }
}
