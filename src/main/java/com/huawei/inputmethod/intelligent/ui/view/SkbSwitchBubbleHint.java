/*
 * Bubble popup offering keyboard modes, shown over a key and driven by the touch stream of the
 * gesture that opened it. showBubble asks the SkbSwitchBaseView content to select a mode and give
 * the size and position, then shows or moves the window. The popup's touch interceptor feeds downs
 * and moves to trackPointer, which records whether the pointer is on a choice. On release,
 * dismissBalloonHint turns that choice into a settings launch or a mode callback, and each dismiss
 * sends onDismissed to the listener. setShiftOnShow applies the theme's bubble offsets until the
 * next fresh showing, and moveVertically shifts a bubble that is showing.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.activity.SmartSettingActivity;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.ui.view.bubble.SkbSwitchBaseView;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Bubble popup for switching the keyboard mode.
 */
public class SkbSwitchBubbleHint extends PopupWindow implements View.OnTouchListener {
    // View on which the balloon is shown.
    private View anchorView;
    private Context context;
    private SkbSwitchBaseView bubbleView;
    private ThemeManager themeManager;
    /**
     * True when the last tracked event fell on a selectable choice. showBubble resets it, and a
     * release picks a mode only while it is true.
     */
    private boolean pointInPopup;
    /**
     * Mode given to the last showBubble; releasing on that same mode sends no callback, except for
     * one special mode value.
     */
    private int keyboardMode = 0;

    // Balloon hint window size and position
    private int bubbleWidth;
    private int bubbleHeight;
    private int popupX;
    private int popupY;
    private boolean shiftOnShow = false;

    public interface OnCommitVerticalBalloonHintListener {
        void onModeSelected(int i);

        void onDismissed();
    }

    // Callback for the selected keyboard mode and for dismissal.
    private OnCommitVerticalBalloonHintListener commitListener;

    public SkbSwitchBubbleHint(View anchorView) {
        super(anchorView.getContext());
        this.anchorView = anchorView;
        this.context = this.anchorView.getContext();
        // The anchor's context must be the LatinIME instance, or this cast throws.
        themeManager = ((LatinIME) context).getThemeManager();

        this.pointInPopup = false;
        bubbleView = new SkbSwitchBaseView(context);
        // Fully transparent background; the content view supplies all the visuals.
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(bubbleView);
        // Touches on the popup go to onTouch through this interceptor.
        setTouchInterceptor(this);
    }

    private void launchSmartSettings() {
        Intent intent = new Intent();
        // CLEAR_TOP reuses an existing SmartSettingActivity in its task by clearing the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SmartSettingActivity.class);
        intent.putExtra("isFromBubble", true);
        context.startActivity(intent);
    }

    public void showBubble(Keyboard.Key key, int mode) {
        keyboardMode = mode;
        pointInPopup = false;
        if (bubbleView != null) {
            // Size and position are read after the mode is selected. If bubbleView is null, the
            // values from the previous showing are reused.
            bubbleView.selectMode(key, mode);
            popupX = bubbleView.getPosX(anchorView, key);
            popupY = bubbleView.getPosY(anchorView, key);
            bubbleWidth = bubbleView.getBubbleWindowWidth();
            bubbleHeight = bubbleView.getBubbleWindowHeight();
        }

        // Example: a top offset of 20 px and a bottom offset of 8 px move the bubble 12 px down.
        // This also applies when an already showing bubble is updated.
        if (shiftOnShow && themeManager != null) {
            popupY += CommonUtils.getPixelOffsetForDimen(
                    themeManager.getKeyboardDimenInfo().getBubbleTopOffset())
                    - CommonUtils.getPixelOffsetForDimen(themeManager.getKeyboardDimenInfo().getBubbleBottomOffset());
        }

        setAttachedInDecor(false);
        // Show the balloon popup window.
        if (isShowing()) {
            update(popupX, popupY, bubbleWidth, bubbleHeight);
        } else {
            setWidth(bubbleWidth);
            setHeight(bubbleHeight);
            if (shiftOnShow) {
                showAtLocation(anchorView, 0, popupX, popupY);
                shiftOnShow = false;
            } else {
                showAtLocation(anchorView, 0, popupX, popupY);
            }
        }
    }

    public boolean isPointInPopup() {
        return pointInPopup;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal through this method notifies the listener, including those from
        // dismissBalloonHint and the settings path.
        if (commitListener != null) {
            commitListener.onDismissed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == null || event == null) {
            Logger.info("SkbSwitchBubbleHint", "onTouch v or event is null.");
            return true;
        }

        // Every action is consumed; only an up closes the bubble, and other actions do nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                trackPointer(event);
                return true;
            case MotionEvent.ACTION_UP:
                dismissBalloonHint();
                v.performClick();
                return true;
            default:
                return true;
        }
    }

    /**
     * trackPointer.
     *
     * @param me MotionEvent
     */
    public void trackPointer(MotionEvent me) {
        if (!isShowing()) {
            return;
        }
        pointInPopup = bubbleView.selectViewInMoving(me);
    }

    /**
     * Dismiss bubble hint window.
     */
    public void dismissBalloonHint() {
        Logger.debug("SkbSwitchBubbleHint", "enter dismissBalloonHint mIsPointInPopupWindow:" + pointInPopup);
        // A release off every choice just closes the bubble, with no mode callback.
        if (pointInPopup) {
            bubbleView.setHasPointInPopupWindow(false);
            int selectedKeyMode = bubbleView.getSlectedKeyMode();
            // Mode -1000 hides the input method window and opens settings instead of switching;
            // the listener still gets onDismissed.
            if (selectedKeyMode == -1000) {
                LatinIME latinIME = LatinIME.getInstance();
                if (latinIME != null) {
                    latinIME.requestHideSelf(0);
                }
                launchSmartSettings();
                dismiss();
                return;
            }
            if (commitListener != null) {
                // A mode different from the current one is always reported. The current mode is
                // reported again only when it is 335548416 and LatinIME says no input text is
                // shown.
                if (selectedKeyMode != keyboardMode) {
                    commitListener.onModeSelected(selectedKeyMode);
                } else if (selectedKeyMode == 335548416 &&
                    !LatinIME.getInstance().isInputTextShown()) {
                    commitListener.onModeSelected(selectedKeyMode);
                }
            }
            Logger.info("SkbSwitchBubbleHint", "exit dismissBalloonHint keyboardMode:" + selectedKeyMode);
        }
        dismiss();
    }

    public void moveVertically(int offsetY) {
        // Offsets add up in popupY until the next showBubble recomputes the position.
        if (isShowing()) {
            popupY += offsetY;
            update(popupX, popupY, bubbleWidth, bubbleHeight);
        }
    }

    public void setVerticalHintListener(OnCommitVerticalBalloonHintListener listener) {
        commitListener = listener;
    }

    public void setShiftOnShow(boolean onShow) {
        shiftOnShow = onShow;
    }
}
