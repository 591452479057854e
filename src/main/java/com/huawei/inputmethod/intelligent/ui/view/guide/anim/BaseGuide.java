/*
 * Shows a guide layer in a PopupWindow anchored at the bottom-start of the input view's window.
 * The popup is as wide as the input view and as tall as the keyboard container plus the candidate
 * view container. init builds the popup, measures positions from the running LatinIME views and
 * asks the subclass for its content view. showPopup re-initialises when needed, retries up to five
 * times at 50 ms intervals while the guide cannot show, and posts the subclass animation 500 ms
 * after the popup appears. The canShow flag is shared with subclasses through disableShow, and
 * layout changes of the input view resize the popup and let the subclass reposition its content.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.view.InputView;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.lang.ref.WeakReference;

/**
 * A base guide shown in a pop window over the input view
 */
public abstract class BaseGuide implements View.OnLayoutChangeListener {
    /**
     * The guide id
     */
    private int guideId = -1;

    private static final String TAG = "BaseGuide";

    private static final int MSG_POPUP_START_ANIM = 1000;

    private static final int MSG_POPUP_RETRY_WINDOW = 1001;

    /**
     * The input view container
     */
    private InputView inputView;

    /**
     * The pop window
     */
    private PopupWindow popupWindow;

    /**
     * The guide display width
     */
    private int popupWidth;

    /**
     * The guide display height
     */
    private int popupHeight;

    /**
     * The content view which will be shown in pop window
     */
    private View contentView;

    /**
     * Indicate the guide can show or not
     */
    private boolean canShow = true;

    private int keyboardOffsetY;

    private Context context;

    private int retryCount = 0;

    /**
     * Message handler
     */
    private Handler handler;

    /**
     * init calls the subclass createContentView before subclass field initialisers run, so fields
     * assigned there keep their values only while they are declared without initialisers.
     */
    BaseGuide() {
        init();
    }

    /**
     * Keeps the current popup only when canShow is true, no rebuild is forced and the input view
     * is still attached to a window. Otherwise canShow is reset to true and init plus the subclass
     * decide again, so a false left by dismiss or disableShow only forces a rebuild and never
     * blocks a later attempt on its own.
     */
    private void reInit(boolean hasShownWord) {
        Logger.i(TAG, "reInit enter,mIsCanShow = " + canShow);
        if (canShow && !hasShownWord && inputView != null && inputView.getWindowToken() != null) {
            return;
        }
        // allow re-init and re-positioning
        canShow = true;
        init();
        Logger.i(TAG, "reInit exit.");
    }

    /**
     * Works from window coordinates. Example: a candidate container at y 100 with height 60 and a
     * keyboard view at y 170 give keyboardOffsetY 70, and 60 < 70 leaves canShow true; a keyboard
     * view at y 150 would give 50 and the guide could not show.
     */
    private void calculatePosition() {
        Logger.i(TAG, "calculatePosition enter.");
        LatinIME latinIME = LatinIME.getInstance();
        // cannot show when missed service
        if (latinIME == null) {
            canShow = false;
            return;
        }

        LinearLayout linearLayout = latinIME.getCandidateViewContainer();
        RelativeLayout keyboardView = latinIME.getKeyboardContainer();
        if (linearLayout == null || keyboardView == null) {
            // cannot show when missed view
            canShow = false;
            return;
        }

        int[] candidateContainer = new int[2];
        linearLayout.getLocationInWindow(candidateContainer);
        popupHeight = keyboardView.getMeasuredHeight() + linearLayout.getMeasuredHeight();
        if (inputView != null) {
            popupWidth = inputView.getMeasuredWidth();
        }

        int[] keyboardViewOffset = new int[2];
        if (inputView != null) {
            inputView.getKeyboardView().getLocationInWindow(keyboardViewOffset);
        }
        // Keyboard view top relative to the candidate container top; subclasses add a key's y to
        // it when placing content for that key.
        keyboardOffsetY = keyboardViewOffset[1] - candidateContainer[1];

        int earlyY = linearLayout.getMeasuredHeight();
        Logger.i(TAG, "calculatePosition:CandidateViewContainer Height = " + earlyY
                + ", KeyboardViewOffsetY = " + keyboardOffsetY);
        // show only when the keyboard view starts below the candidate view container
        canShow = earlyY < keyboardOffsetY;
        Logger.i(TAG, "calculatePosition exit, mIsCanShow = " + canShow);
    }

    /**
     * A showing popup is dismissed and its listener removed first, which also runs any subclass
     * cleanup in removeLayoutListener. A missing service or input view returns with canShow false
     * and leaves the previous popup and content view in place.
     */
    private void init() {
        Logger.i(TAG, "init enter.");
        if (isShowing()) {
            popupWindow.dismiss();
            removeLayoutListener();
        }
        LatinIME latinIME = LatinIME.getInstance();
        // cannot show when missed service
        if (latinIME == null) {
            canShow = false;
            return;
        }

        inputView = latinIME.getInputView();
        if (inputView == null) {
            // cannot show when missed view
            canShow = false;
            return;
        }
        this.context = inputView.getContext().getApplicationContext();
        handler = new ActionHandler(this);

        // Sizes must be known here because the popup takes popupWidth and popupHeight when it is
        // constructed.
        calculatePosition();
        popupWindow = new PopupWindow(popupWidth, popupHeight);
        popupWindow.setOutsideTouchable(false);
        setBackground(new ColorDrawable(context.getColor(R.color.guide_background)));

        // Content is created last because createContentView implementations read the context and
        // keyboardOffsetY and call updatePosition, which may call disableShow; a null result makes
        // showPopup retry.
        contentView = createContentView();
        Logger.i(TAG, "init exit.");
    }

    /**
     * Set background
     *
     * @param background the background which want to use
     */
    void setBackground(Drawable background) {
        popupWindow.setBackgroundDrawable(background);
    }

    /**
     * Each attempt passes through reInit first. While the content view is null or canShow is
     * false, a forced re-init is posted 50 ms later until retryCount reaches 5, so one startShow
     * makes at most six attempts; an unattached input view instead ends the attempt with no retry.
     */
    protected void showPopup(boolean hasShownWord) {
        Logger.i(TAG, "show enter.");
        reInit(hasShownWord);
        if (contentView == null || !canShow) {
            Logger.i(TAG, "ContentView is null or cannot show by " +
                    "other reason, delay re-init.");
            if (retryCount < 5) {
                retryCount++;
                if (handler == null) {
                    handler = new ActionHandler(this);
                }
                handler.sendEmptyMessageDelayed(MSG_POPUP_RETRY_WINDOW, 50);
            }
            return;
        }

        if (popupWindow != null) {
            popupWindow.setContentView(contentView);
        }
        if (inputView == null || inputView.getWindowToken() == null) {
            Logger.i(TAG, "Parent view is null or window token is null.");
            return;
        }

        inputView.addOnLayoutChangeListener(this);
        if (popupWindow != null) {
            int offsetX = 0;
            int offsetY = 0;
            popupWindow.showAtLocation(inputView, Gravity.START | Gravity.BOTTOM, offsetX, offsetY);
        }
        if (handler != null) {
            // The subclass animation starts 500 ms after showing, unless dismiss removes the
            // message first.
            handler.sendEmptyMessageDelayed(MSG_POPUP_START_ANIM, 500);
        }
        Logger.i(TAG, "show exit.");
    }

    InputView getInputView() {
        return inputView;
    }

    int getKeyboardOffsetY() {
        return keyboardOffsetY;
    }

    int getGuideId() {
        return guideId;
    }

    /**
     * Get global width of the popup window
     *
     * @return width in pixel
     */
    int getPopupWidth() {
        return popupWidth;
    }

    /**
     * Whether guide is showing
     *
     * @return true guide is showing
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Remove layout listener
     */
    protected void removeLayoutListener() {
        if (inputView != null) {
            inputView.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Disable the guide show
     */
    void disableShow() {
        canShow = false;
    }

    public void show() {
        startShow(false);
    }

    /**
     * Runs on each layout pass of the input view while registered. Width follows the new bounds
     * (left 0, right 1080 gives 1080) while height keeps the last calculatePosition value; the
     * subclass repositions its content before an open popup is resized.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        popupWidth = right - left;
        updatePosition();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(popupWidth, popupHeight);
        }
    }

    /**
     * Start show the guide
     *
     * @param hasShownWord true to force re-initialization before showing
     */
    public void startShow(boolean hasShownWord) {
        // Resets the retry budget for each outside request; handler retries call showPopup
        // directly, so they share this count.
        retryCount = 0;
        showPopup(hasShownWord);
    }

    /**
     * Dismiss the pop window
     */
    public void dismiss() {
        // Removing every message cancels a pending retry as well as a pending animation start. If
        // the popup is not showing, canShow is set false, which only makes the next show attempt
        // rebuild through reInit.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (isShowing()) {
            // Dismiss pop window
            popupWindow.dismiss();
            removeLayoutListener();
        } else {
            canShow = false;
        }
    }

    Context getContext() {
        return context;
    }

    /**
     * Start execute animation
     */
    protected abstract void startAnimation();

    int getPopupHeight() {
        return popupHeight;
    }

    protected abstract View createContentView();

    protected abstract void updatePosition();

    public void setGuideId(int mode) {
        guideId = mode;
    }

    /**
     * Bound to the looper of the thread that creates it; it holds the guide weakly, so a pending
     * message does not keep a discarded guide reachable, and messages for a collected guide are
     * dropped.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<BaseGuide> guideRef;

        ActionHandler(BaseGuide guide) {
            guideRef = new WeakReference<>(guide);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseGuide guide = guideRef.get();
            if (guide == null) {
                return;
            }

            switch (msg.what) {
                case MSG_POPUP_START_ANIM:
                    guide.startAnimation();
                    break;
                case MSG_POPUP_RETRY_WINDOW:
                    guide.showPopup(true);
                    break;
                default:
                    break;
            }
        }
    }
}
