/*
 * Popup that floats above a key of the nine-key keyboard when the user slides on it, showing text
 * in a themed TextView. The constructor reads size, margin, offset, text style and background from
 * the theme of the LatinIME context the anchor belongs to, and inflates the content; applyLayout
 * makes that content the window's view. showSlidPopup skips non-input key codes, reports the code,
 * sizes the window from the screen width and places it over the key, and dismissPopup hides it and
 * clears the showing flag. Text picked from the popup goes out through commitText to the
 * registered listener.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.constant.SlidDirection;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * popup window for nine key keyboard layouts
 */
public class NineKeysPopupWindow extends PopupWindow {
    private Context context;
    private View popupView;
    private View anchorView;

    /**
     * Popup height in pixels, taken from the theme dimension.
     */
    private int popupHeight;
    /**
     * Share of the screen width used as popup width; for example, 0.2 on a 1080 px screen gives
     * 216 px.
     */
    private float widthRatio;
    /**
     * Gap in pixels kept between the popup's bottom and the key's top.
     */
    private int bottomMargin;

    /**
     * Only UPSLID yields a computed position; any other direction leaves the location at (0, 0).
     */
    private SlidDirection slideDirection;

    private TextView popupTextView;
    private boolean pendingRestore = false;
    /**
     * Set by showSlidPopup and cleared by dismissPopup; isPopupShowing reports this flag, not
     * PopupWindow.isShowing.
     */
    private boolean popupShowing = false;

    private int verticalOffset;

    private PopupWinTextCommitListener commitListener;

    public void setCommitListener(PopupWinTextCommitListener commitListener) {
        this.commitListener = commitListener;
    }

    public TextView getPopupTextView() {
        return popupTextView;
    }

    /**
     * check if popup windows is showing
     *
     * @return show status
     */
    public boolean isPopupShowing() {
        return popupShowing;
    }

    public NineKeysPopupWindow(View anchor, SlidDirection direction) {
        super(anchor.getContext());

        this.context = anchor.getContext();
        this.anchorView = anchor;
        this.slideDirection = direction;

        // The anchor's context must be the LatinIME instance itself; any other context makes this
        // cast throw ClassCastException.
        ThemeManager themeManager = ((LatinIME) context).getThemeManager();
        popupHeight = CommonUtils.getPixelOffsetForDimen(themeManager.getPopupWindowTheme().getHeightDimenRes());
        widthRatio = themeManager.getPopupWindowTheme().getWidthRatio();
        bottomMargin = CommonUtils.getPixelOffsetForDimen(themeManager.getPopupWindowTheme().getBottomMarginDimenRes());
        verticalOffset = themeManager.getPopupWindowTheme().getVerticalOffsetPx();
        popupView = View.inflate(context, R.layout.nine_keys_keyboard_popup_window, null);
        popupTextView = (TextView) popupView.findViewById(R.id.popup_window);

        if (popupTextView != null) {
            popupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, themeManager.getPopupWindowTheme().getTextSizePx());
            popupTextView.setTextColor(themeManager.getPopupWindowTheme().getTextColor());
            popupTextView.setTypeface(ChocolateApp.getInstance().getTypefaceManager()
                .getTypeface(Typeface.NORMAL));
        }

        update();
        setBackgroundDrawable(context.getDrawable(themeManager.getPopupWindowTheme().getBackgroundRes()));
    }

    /**
     * apply size and content to the pop up window
     *
     */
    public void applyLayout() {
        // Width is recomputed from the current screen width on each call, as it is again in
        // showSlidPopup.
        setWidth(Math.round(widthRatio * ChocolateApp.getInstance().getScreenWidth()));
        setHeight(popupHeight);
        setContentView(popupView);
        if (popupView != null) {
            popupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dismiss the pop up window
     *
     */
    public void dismissPopup() {
        // The content is made invisible before the window is dismissed; applyLayout makes it
        // visible again.
        if (popupView != null) {
            popupView.setVisibility(View.INVISIBLE);
        }
        dismiss();
        if (popupShowing) {
            popupShowing = false;
        } else if (pendingRestore) {
            pendingRestore = false;
        }
    }

    /**
     * show the pop up when user slide on a key
     *
     * @param key the key user slide on
     */
    public void showSlidPopup(Keyboard.Key key, int keyCode) {
        Logger.debug("NineKeysPopupWindow", "enter showSlidPopupWindow");
        // Codes that isInputCode rejects get neither a report nor a popup.
        if (!isInputCode(keyCode)) {
            return;
        }

        LatinIME latinIME = LatinIME.getInstance();
        if (latinIME != null) {
            int keyboardMode = latinIME.getKeyboardSwitcher().getCurrentMode();
            HwReportManager.getInstance()
                .reportKeyCode(keyCode, keyboardMode, 4);
        }
        int[] location = computeLocation(key);
        int x = location[0];
        int y = location[1];
        setWidth(Math.round(widthRatio * ChocolateApp.getInstance().getScreenWidth()));
        setHeight(popupHeight);
        // Detached from the decor so the popup is placed by the given coordinates alone.
        setAttachedInDecor(false);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        popupShowing = true;

        Logger.debug("NineKeysPopupWindow", "exit showSlidPopupWindow");
    }

    /**
     * Key y is relative to the keyboard, so the anchor's window y is added, then the popup is
     * lifted by its height and margin and moved by the theme offset. Example: key y 100, anchor at
     * window y 800, height 120, margin 10 and offset 0 give y = 100 - 120 - 10 + 800 = 770. x
     * stays the key's own x, with no anchor offset.
     */
    private int[] computeLocation(Keyboard.Key key) {
        int x = key.getX();
        int y = key.getY();
        int[] location = new int[2];

        int[] locationInWindow = new int[2];
        // Without an anchor the window offset stays 0.
        if (anchorView != null) {
            anchorView.getLocationInWindow(locationInWindow);
        }

        if (slideDirection == SlidDirection.UPSLID) {
            location[0] = x;
            location[1] = y - popupHeight - bottomMargin + locationInWindow[1] + verticalOffset;
        }
        return location;
    }

    /**
     * commit the text from pop up window
     *
     * @param text committed text
     */
    public void commitText(String text) {
        if (commitListener != null) {
            commitListener.onTextCommit(text);
        }
    }


    /**
     * Returns false for eleven fixed codes, among them 0, 10 and 32; every other code counts as
     * input.
     */
    private boolean isInputCode(int keyCode) {
        return keyCode != -130 && keyCode != -127
            && keyCode != -126 && keyCode != -125
            && keyCode != -120 && keyCode != -118
            && keyCode != -104 && keyCode != -5
            && keyCode != 0 && keyCode != 10
            && keyCode != 32;
    }

    public interface PopupWinTextCommitListener {
        void onTextCommit(String text);
    }
}
