/*
 * Shows a HandWriteView in a full-width popup for full-screen handwriting. setService must be
 * called first: it supplies the LatinIME that initView and getFullScreenHeight read, and records
 * the candidate mode as the orientation. setStrokeView then moves the view out of its current
 * parent, registers this popup as its FullScreenWriteCallback and shows the popup. While the popup
 * is shown, the view can call updateLayout to switch between the stored popup height and the
 * height of the whole input method content area.
 */
package com.velvalia.jFreeStylus;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

public class FullScreenHandWritePopup extends PopupWindow implements HandWriteView.FullScreenWriteCallback {
    private static final String TAG = "FullScreenHandWritePopup";
    private Context mContext;
    private LatinIME mLatinIme;
    private int mOrientation;
    private int mPopHeight;
    private View mParent;
    private HandWriteView mStrokeView;

    /**
     * Does nothing while hidden. When shown, it keeps the new height in mPopHeight, so a later
     * updateLayout(false) returns to that height instead of the one set at show time.
     */
    public void updateSize(int i, int i2) {
        if (isShowing()) {
            this.mPopHeight = i2;
            super.update(i, i2);
        }
    }

    public FullScreenHandWritePopup(Context context, View view) {
        this.mContext = context;
        this.mParent = view;
    }

    /**
     * Returns the height of the content view of the input method's dialog window. Returns 0 when
     * the dialog, its window or the content view is missing, but logs only for a missing LatinIME
     * or dialog.
     */
    private int getFullScreenHeight() {
        LatinIME latinIME = this.mLatinIme;
        if (latinIME != null && latinIME.getWindow() != null) {
            Window window = this.mLatinIme.getWindow().getWindow();
            if (window != null) {
                View findViewById = window.findViewById(android.R.id.content);
                if (findViewById != null) {
                    return findViewById.getHeight();
                }
            }
            return 0;
        }
        Logger.logError("FullScreenHandWritePopup", "latinIme or ime dialog is null");
        return 0;
    }

    private void initView() {
        LatinIME latinIME = this.mLatinIme;
        if (latinIME == null) {
            Logger.logError("FullScreenHandWritePopup", "Get LatinIME Failed!");
            return;
        }
        Rect rect = new Rect();
        Window window = latinIME.getWindow().getWindow();
        if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        LinearLayout p = this.mLatinIme.getCandidateViewContainer();
        if (p == null) {
            Logger.logError("FullScreenHandWritePopup", "Get CandidateViewContainer Failed!");
            return;
        }
        float s = this.mLatinIme.getThemeManager().getKeyboardDimenInfo().getHandWriteHeightFull();
        // Visible frame height minus the candidate container and the scaled handwriting height.
        // For example, a 2000-pixel frame, a 150-pixel container and a scaled height of 600 give
        // 1250.
        this.mPopHeight = (rect.bottom - rect.top) - (p.getHeight() + CommonUtils.scaleHeight(s));
        int color = this.mContext.getColor(R.color.hand_write_full_screen_bg);
        setBackgroundDrawable(new ColorDrawable(color));
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup spans the full width.
        setWidth(-1);
        setHeight(this.mPopHeight);
        setContentView(this.mStrokeView);
        setAttachedInDecor(false);
        showAtLocation(this.mParent, 8388659, 0, -this.mPopHeight);
    }

    public void setStrokeView(HandWriteView handWriteView) {
        // A popup that is already showing keeps its current view, and nothing is moved or shown
        // again.
        if (isShowing()) {
            return;
        }
        if (handWriteView != null) {
            ViewParent parent = handWriteView.getParent();
            // A View can have only one parent, so it is detached here first; otherwise
            // setContentView would fail when the popup adds it.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(handWriteView);
            }
            this.mStrokeView = handWriteView;
            this.mStrokeView.setCallback(this);
            this.mStrokeView.setFullScreen(true);
        }
        // Also runs for a null argument, showing the popup with whatever view was set before.
        initView();
    }

    public void dismissPopup() {
        Logger.logDebug(TAG, "dismissPopup");
        dismiss();
    }

    /**
     * Keeps the width. true expands to the full content height, and false returns to mPopHeight.
     */
    @Override // com.velvalia.jFreeStylus.HandWriteView.FullScreenWriteCallback
    public void updateLayout(boolean z) {
        if (!isShowing()) {
            Logger.logDebug(TAG, "popupwindow is not showing");
        } else {
            update(getWidth(), z ? getFullScreenHeight() : this.mPopHeight);
        }
    }

    public int getOrientation() {
        return this.mOrientation;
    }

    public void setService(LatinIME latinIME) {
        this.mLatinIme = latinIME;
        LatinIME latinIME2 = this.mLatinIme;
        if (latinIME2 != null) {
            // Read only here, so later changes to the candidate mode do not show up in
            // getOrientation.
            this.mOrientation = latinIME2.getCandidateMode();
        }
    }
}
