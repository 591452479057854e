/*
 * Shows a 1x1 popup at the bottom of a parent window and intercepts its touches, so the next touch
 * anywhere outside it dismisses the popup and asks LatinIME to restore the handwriting popup.
 * Touch up and outside touches forward performClick to the touched view. With a null context,
 * construction stops early and no content or size is set.
 */
package com.velvalia.jFreeStylus;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.Logger;

public class MonitorScreenTouchPopup extends PopupWindow implements OnTouchListener {
    private static final int
    BACKGROUND_COLOR = 0xFFFFFF;
    private static final String
            TAG = "MonitorScreenTouchPopup";
    private Context mContext;

    public MonitorScreenTouchPopup(Context context) {
        if (context == null) {
            Logger.logInfo(TAG, "MonitorScreenTouchPopup context is null.");
            return;
        }
        // The tiny size together with outside touchability means nearly every touch on screen
        // lands outside and arrives as ACTION_OUTSIDE.
        setWidth(1);
        setHeight(1);
        this.mContext = context;
        setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
        setContentView(View.inflate(context, R.layout.popup_view_useless, null));
        setOutsideTouchable(true);
        setTouchInterceptor(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            Logger.logInfo(TAG, "onTouch event is null.");
            return true;
        }

        int action = event.getAction();
        Logger.logDebug(TAG, " action " + action);
        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
                if (v != null) {
                    v.performClick();
                }
                dismiss();
                ((LatinIME) mContext).restoreHandWritePopup();
                break;
            case MotionEvent.ACTION_UP:
                if (v != null) {
                    v.performClick();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Shows the popup only when the parent is attached to a window; otherwise it logs an error and
     * does nothing.
     */
    public void show(View parent) {
        if (parent == null || null == parent.getWindowToken()) {
            Logger.logError(TAG, "show(), window token is null");
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

}
