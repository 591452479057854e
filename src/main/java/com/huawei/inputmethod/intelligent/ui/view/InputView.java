/*
 * Root frame of the input method window that filters touches before its children see them. After
 * inflation it looks up the keyboard view and two candidate views by id. dispatchTouchEvent
 * consumes a second-finger down when only one of the two fingers lies in a candidate area,
 * comparing global rects with event points shifted by inputViewRect, which updateVisibleRect
 * refreshes on a later frame. onInterceptTouchEvent takes events from the children while
 * setTouchable(false) is in effect, or on a down while the keyboard switch popup is shown.
 * onMeasure caps the width at the screen width.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * input view
 *
 */
public class InputView extends FrameLayout {
    private static final String LOG_TAG = "InputView";

    private LatinKeyboardView keyboardView;
    private CandidateViewContainer candidateContainer;
    private VerticalCandidateView verticalCandidateView;

    private final Rect candidateRect = new Rect();
    private final Rect verticalCandidateRect = new Rect();
    /**
     * Global visible rect of this view. Its left and top turn view-local event coordinates into
     * the global coordinates the candidate rects use. It stays empty, with a zero offset, until
     * the task posted by updateVisibleRect has run.
     */
    private final Rect inputViewRect = new Rect();

    /**
     * Read once when the view is created; onInterceptTouchEvent checks it for null before use.
     */
    private LatinIME latinIme = LatinIME.getInstance();

    /**
     * While false, onInterceptTouchEvent takes every event, even a null one, away from the
     * children.
     */
    private boolean touchable = true;

    public InputView(@NonNull Context context) {
        super(context);
    }

    public InputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An id absent from the inflated layout leaves its field null; getKeyboardView then returns
     * null and isPointInCandidates skips that view.
     */
    private void bindViews() {
        keyboardView = (LatinKeyboardView) findViewById(R.id.keyboardView9Keys);
        candidateContainer = (CandidateViewContainer) findViewById(R.id.candidate_layout_root);
        verticalCandidateView = (VerticalCandidateView) findViewById(R.id.candidatesVert);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.info(LOG_TAG, "dispatchTouschEvent");
        if (ev == null) {
            return true;
        }

        int action = ev.getActionMasked();
        // Only an extra finger landing is checked here; the first ACTION_DOWN and all other
        // actions go straight to the parent.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            int pointerCount = ev.getPointerCount();
            if (pointerCount > 1) {
                // getX() reads pointer 0, while getActionIndex names the finger that just landed.
                // If one is in a candidate area and the other is not, the event is consumed here.
                // Example: first finger on a key and second on the candidate bar gives true versus
                // false, so this returns true.
                boolean inCandidate =
                    isPointInCandidates((int) ev.getX() + inputViewRect.left, (int) ev.getY() + inputViewRect.top);
                int index = ev.getActionIndex();
                boolean secondInCandidate =
                    isPointInCandidates((int) ev.getX(index) + inputViewRect.left, (int) ev.getY(index) + inputViewRect.top);
                if (inCandidate != secondInCandidate) {
                    Logger.warn(LOG_TAG, "should not DeliverTouchEvent");
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public LatinKeyboardView getKeyboardView() {
        return keyboardView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation is done, so the lookups run here rather than in
        // the constructors.
        bindViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchable) {
            Logger.info(LOG_TAG, "Expand CandidateList，intercept touch event until expand end.");
            return true;
        }

        if (ev == null) {
            Logger.info(LOG_TAG, "onInterceptTouchEvent ev is null.");
            return true;
        }

        int action = ev.getActionMasked();
        // Checked only on ACTION_DOWN, so a gesture already under way when the popup appears still
        // reaches the children.
        if (action == MotionEvent.ACTION_DOWN) {
            if (latinIme != null && latinIme.isKeyboardSwitchPopupShown(false)) {
                Logger.info(LOG_TAG, "keyboard switch popup is shown, block");
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a spec of 1200 px on a 1080 px screen becomes EXACTLY 1080; widths at or below
        // the screen width keep their spec and mode.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        if (measuredWidth > screenWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void updateVisibleRect() {
        // Posting defers the read to a later pass of the UI thread, after pending layout; until it
        // runs, dispatchTouchEvent uses the previous offsets, or zero.
        post(new Runnable() {
            @Override
            public void run() {
                getGlobalVisibleRect(inputViewRect);
            }
        });
    }

    private boolean isPointInCandidates(int x, int y) {
        // With no container, candidateRect keeps whatever the previous call stored, empty at
        // first.
        if (candidateContainer != null) {
            candidateContainer.getGlobalVisibleRect(candidateRect);
        }
        if (candidateRect != null && candidateRect.contains(x, y)) {
            return true;
        }

        // The vertical list counts only while shown, and its rect is read again on each call.
        if (verticalCandidateView != null && verticalCandidateView.isShown()) {
            verticalCandidateView.getGlobalVisibleRect(verticalCandidateRect);
            return verticalCandidateRect != null && verticalCandidateRect.contains(x, y);
        }
        return false;
    }
}
