/*
 * Hides the provider class behind one static call that returns an InsetsUpdater bound to the given
 * view.
 */
package com.huawei.inputmethod.intelligent.util.compat;

import android.inputmethodservice.InputMethodService;
import android.view.View;

/**
 * Facade of the outline provider that follows the visible top inset of the input view
 */
public final class ViewOutlineProviderCompatUtils {
    private ViewOutlineProviderCompatUtils() {
    }

    /**
     * Receives the insets computed for the input view
     */
    public interface InsetsUpdater {
        /**
         * Called with each computed Insets so the installed outline can follow them.
         */
        void updateInsets(InputMethodService.Insets insets);
    }

    /**
     * Installs the outline provider on the view
     *
     * @param view input view
     * @return the updater to call from onComputeInsets
     */
    public static InsetsUpdater setInsetsOutlineProvider(View view) {
        // Delegates to ViewOutlineProviderCompatUtilsLXX; the caller must keep the returned
        // updater to feed it insets later.
        return ViewOutlineProviderCompatUtilsLXX.createInsetsOutlineProvider(view);
    }
}
