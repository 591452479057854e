/*
 * Draws each key of a Keyboard as a filled rectangle with its icon or label, and turns touches
 * into calls on an OnKeyboardActionListener. A touch down picks a key and schedules a long press.
 * A long press, or a slide up above the key, opens the key's popup keyboard in a PopupWindow, and
 * the release then sends nothing; otherwise the release sends the key's text or codes. One touch's
 * state lives in mDownKey and mLongPressed. The popup is a nested KeyboardView that sends to the
 * same listener and closes after each key.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.huawei.inputmethod.intelligent.Keyboard;

import java.util.List;
import java.util.Locale;

/**
 * A view that draws a {@link Keyboard} and hands touches on its keys to an
 * {@link OnKeyboardActionListener}.
 */
public abstract class KeyboardView extends View implements View.OnClickListener {
    /**
     * Key fill colors: normal, pressed, and when the key's drawable state holds more than one
     * entry.
     */
    private static final int KEY_COLOR = Color.rgb(0xE8, 0xE8, 0xE8);
    private static final int KEY_PRESSED_COLOR = Color.rgb(0x9E, 0xC5, 0xF0);
    private static final int KEY_ON_COLOR = Color.rgb(0xF0, 0xC0, 0x6E);

    private Keyboard mKeyboard;
    private OnKeyboardActionListener mListener;
    private boolean mPreviewEnabled = true;
    private boolean mProximityCorrection;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The key under the current touch, set on down and cleared on up or cancel; it is null when
     * the touch began off every key.
     */
    private Keyboard.Key mDownKey;
    /**
     * Set by the long press runnable or by a slide up, and true only when a popup opened; while
     * true, the release does not send the key.
     */
    private boolean mLongPressed;
    /**
     * At most one popup exists at a time; dismissPopup closes it and clears this field.
     */
    private PopupWindow mPopup;
    /**
     * Posted on touch down after the long press timeout and removed on up, cancel or a slide up,
     * so it only fires while the finger stays on the key.
     */
    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDownKey != null) {
                mLongPressed = onLongPress(mDownKey);
            }
        }
    };

    /**
     * Receives the actions of the keyboard.
     */
    public interface OnKeyboardActionListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onKey(int primaryCode, int[] keyCodes);

        void onKey2(int primaryCode, int[] keyCodes, int x, int y);

        void onText(CharSequence text);

        void swipeLeft();

        void swipeRight();

        void swipeDown();

        void swipeUp();

        void onGestureStart();

        void onGestureEnd();

        void onGestureCancelled();

        void onModeChange(int type);

        void onCancelled();

        void onRelease();

        void startDeleteRepeat(int delay);

        void onSwipeDelete();

        void onDeleteKeyUp();

        void onRepeatKey();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Text is centered on its x, which onDraw relies on when it passes half the key width.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Layout is requested too, because the measured size comes from the keyboard's dimensions.
     */
    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        requestLayout();
        invalidateKeyboard();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mListener = listener;
    }

    protected OnKeyboardActionListener getOnKeyboardActionListener() {
        return mListener;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        mPreviewEnabled = previewEnabled;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        mProximityCorrection = enabled;
    }

    /**
     * Whether the keyboard shown is the nine-key layout.
     *
     * @return whether it is
     */
    public abstract boolean isNineKeyMode();

    /**
     * Redraws the whole keyboard.
     */
    public void invalidateKeyboard() {
        invalidate();
    }

    /**
     * Redraws one key.
     *
     * @param keyIndex the index of the key in the keyboard
     */
    public void invalidateKeyAt(int keyIndex) {
        // Nothing happens without a keyboard or for an index outside the key list; only that key's
        // bounds are marked dirty.
        if (mKeyboard == null || keyIndex < 0 || keyIndex >= mKeyboard.getKeys().size()) {
            return;
        }
        Keyboard.Key key = mKeyboard.getKeys().get(keyIndex);
        invalidate(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
    }

    @Override
    public void onClick(View v) {
        // Closes any open popup whenever this view is used as a click listener.
        dismissPopup();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is the keyboard's minimum width and height plus padding, and the measure specs
        // are not consulted. With no keyboard, only the padding remains.
        if (mKeyboard == null) {
            setMeasuredDimension(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        } else {
            setMeasuredDimension(mKeyboard.getMinWidth() + getPaddingLeft() + getPaddingRight(),
                    mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mKeyboard == null) {
            return;
        }
        // Shift and caps lock both upper-case single-character labels; longer labels keep their
        // case.
        boolean upper = mKeyboard.isShifted() || mKeyboard.isCapsLocked();
        for (Keyboard.Key key : mKeyboard.getKeys()) {
            canvas.save();
            // Each key is drawn in its own coordinates, offset by the padding, and the canvas is
            // restored after each key.
            canvas.translate(key.getX() + getPaddingLeft(), key.getY() + getPaddingTop());
            int[] state = key.getCurrentDrawableState();
            mPaint.setColor(key.isPressed() ? KEY_PRESSED_COLOR : (state.length > 1 ? KEY_ON_COLOR : KEY_COLOR));
            // Inset one pixel on each side, which leaves a two-pixel gap between neighboring keys.
            canvas.drawRect(1, 1, key.getWidth() - 1, key.getHeight() - 1, mPaint);
            Drawable icon = key.getIcon();
            CharSequence label = key.getLabel();
            // An icon takes the place of the label. It is shrunk to the key if larger, then
            // centered: a 48 by 48 icon on a 120 by 80 key goes at left 36, top 16.
            if (icon != null) {
                int w = Math.min(icon.getIntrinsicWidth(), key.getWidth());
                int h = Math.min(icon.getIntrinsicHeight(), key.getHeight());
                int left = (key.getWidth() - w) / 2;
                int top = (key.getHeight() - h) / 2;
                icon.setState(state);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else if (label != null) {
                String text = label.toString();
                if (upper && text.length() == 1) {
                    text = text.toUpperCase(Locale.getDefault());
                }
                mPaint.setColor(Color.BLACK);
                // Text size is a fraction of the key height: on an 80 pixel key, 36 for one
                // character and 24 for longer labels.
                mPaint.setTextSize(key.getHeight() * (text.length() > 1 ? 0.3f : 0.45f));
                Paint.FontMetrics fm = mPaint.getFontMetrics();
                // Ascent is negative, so this baseline centers the glyphs between ascent and
                // descent within the key height.
                canvas.drawText(text, key.getWidth() / 2f, (key.getHeight() - fm.ascent - fm.descent) / 2f, mPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Only the keys the keyboard lists as near the point are checked. The first that contains the
     * point wins. Failing that, with proximity correction on, the nearest by squared distance is
     * taken; with it off, the result is null.
     */
    private Keyboard.Key findKey(int x, int y) {
        if (mKeyboard == null) {
            return null;
        }
        List<Keyboard.Key> keys = mKeyboard.getKeys();
        Keyboard.Key closest = null;
        int closestDist = Integer.MAX_VALUE;
        for (int index : mKeyboard.getNearestKeys(x, y)) {
            Keyboard.Key key = keys.get(index);
            if (key.isInside(x, y)) {
                return key;
            }
            int dist = key.squaredDistanceFrom(x, y);
            if (mProximityCorrection && dist < closestDist) {
                closestDist = dist;
                closest = key;
            }
        }
        return closest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches are moved into keyboard space by removing the padding, matching the translation
        // in onDraw.
        int x = (int) me.getX() - getPaddingLeft();
        int y = (int) me.getY() - getPaddingTop();
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch down starts a fresh gesture, so a long press from the previous touch
                // cannot suppress this key.
                mLongPressed = false;
                mDownKey = findKey(x, y);
                if (mDownKey != null) {
                    mDownKey.onPressed();
                    // onPress gets only the first code, and a key with no codes is pressed without
                    // a callback.
                    if (mListener != null && mDownKey.getCodes().length > 0) {
                        mListener.onPress(mDownKey.getCodes()[0]);
                    }
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                    invalidateKeyboard();
                }
                // Every event is consumed, even off all keys, so the rest of the gesture keeps
                // arriving here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The popup opens once the finger is more than a key height above the key's top.
                // For a key at y 100 with height 50, that is when y drops below 50.
                if (mDownKey != null && !mLongPressed && mDownKey.getY() - y > mDownKey.getHeight()) {
                    cancelLongPress2();
                    mLongPressed = showPopupAt(me, mDownKey);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The pending long press goes first, so it cannot fire after the key has been
                // sent.
                cancelLongPress2();
                if (mDownKey != null) {
                    Keyboard.Key key = mDownKey;
                    // Cleared before the callbacks, so a long press runnable that still runs finds
                    // no key.
                    mDownKey = null;
                    // The key is told whether the finger ended inside it, but it is sent either
                    // way unless a long press or slide up opened a popup.
                    key.onReleased(key.isInside(x, y));
                    if (!mLongPressed) {
                        detectAndSendKey(key, x, y);
                    }
                    invalidateKeyboard();
                }
                // Reported as a click for accessibility, whichever key was touched.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress2();
                if (mDownKey != null) {
                    // A cancelled touch releases the key as if outside and sends nothing.
                    mDownKey.onReleased(false);
                    mDownKey = null;
                    invalidateKeyboard();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Sends the text or the codes of a released key to the listener.
     *
     * @param key the key
     * @param x the x of the touch
     * @param y the y of the touch
     */
    public void detectAndSendKey(Keyboard.Key key, int x, int y) {
        // Text takes precedence: it goes to onText, then onRelease gets -1. Otherwise the first
        // code goes to onKey2 with all codes and the touch position, then to onRelease. A key with
        // neither sends nothing.
        if (mListener == null || key == null) {
            return;
        }
        if (key.getText() != null) {
            mListener.onText(key.getText());
            mListener.onRelease(-1);
        } else if (key.getCodes().length > 0) {
            int code = key.getCodes()[0];
            mListener.onKey2(code, key.getCodes(), x, y);
            mListener.onRelease(code);
        }
    }

    /**
     * A key is held: its popup keyboard is shown.
     *
     * @param key the key
     * @return whether the long press was handled
     */
    public boolean onLongPress(Keyboard.Key key) {
        // True only when the key has a popup resource and the popup opened, which keeps the
        // release from sending the key.
        return key.getPopupResId() != 0 && showPopupKeyboard(key);
    }

    /**
     * The finger slid up from a key: its popup keyboard is shown.
     *
     * @param me the event
     * @param key the key
     * @return whether a popup shows
     */
    public boolean showPopupAt(MotionEvent me, Keyboard.Key key) {
        return key != null && key.getPopupResId() != 0 && showPopupKeyboard(key);
    }

    /**
     * Drops the pending long press.
     */
    public void cancelLongPress2() {
        removeCallbacks(mLongPressRunnable);
    }

    /**
     * Shows the popup keyboard of a key above it; a key of the popup goes to this view's listener.
     *
     * @param popupKey the key
     * @return whether it shows
     */
    protected boolean showPopupKeyboard(Keyboard.Key popupKey) {
        if (popupKey.getPopupResId() == 0) {
            return false;
        }
        // With popup characters, the popup keyboard is built from them and the resource; without
        // them, from the resource alone.
        Keyboard keyboard = popupKey.getPopupCharacters() != null
                ? new Keyboard(getContext(), popupKey.getPopupResId(), popupKey.getPopupCharacters(), -1,
                getPaddingLeft() + getPaddingRight())
                : new Keyboard(getContext(), popupKey.getPopupResId());
        // The listener is captured now, so a later setOnKeyboardActionListener on this view does
        // not reach an open popup.
        final OnKeyboardActionListener target = mListener;
        KeyboardView mini = new KeyboardView(getContext(), null, 0) {
            @Override
            public boolean isNineKeyMode() {
                return KeyboardView.this.isNineKeyMode();
            }

            @Override
            public void detectAndSendKey(Keyboard.Key key, int x, int y) {
                super.detectAndSendKey(key, x, y);
                // The private dismissPopup resolves to the enclosing view, so choosing a key in
                // the popup closes that popup.
                dismissPopup();
            }
        };
        mini.setOnKeyboardActionListener(target);
        mini.setKeyboard(keyboard);
        // Any earlier popup is closed first, so only one is ever open.
        dismissPopup();
        mPopup = new PopupWindow(mini, keyboard.getMinWidth(), keyboard.getHeight());
        int[] location = new int[2];
        getLocationInWindow(location);
        // Placed in window coordinates with its bottom at the key's top. A view at window (0,
        // 800), a key at (60, 40) and a popup height of 100 give (60, 740).
        mPopup.showAtLocation(this, 0, location[0] + popupKey.getX(),
                location[1] + popupKey.getY() - keyboard.getHeight());
        return true;
    }

    private void dismissPopup() {
        // With no popup showing, this only clears the field.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mPopup = null;
    }

    /**
     * The swipe methods only forward to the listener and do nothing when none is set.
     */
    public void swipeLeft() {
        if (mListener != null) {
            mListener.swipeLeft();
        }
    }

    public void swipeRight() {
        if (mListener != null) {
            mListener.swipeRight();
        }
    }

    protected void swipeUp() {
        if (mListener != null) {
            mListener.swipeUp();
        }
    }

    protected void swipeDown() {
        if (mListener != null) {
            mListener.swipeDown();
        }
    }

    /**
     * Drops the popup and the pending long press.
     */
    public void releaseResources() {
        // Call when the view is no longer used, so no long press fires later and no popup stays on
        // screen.
        cancelLongPress2();
        dismissPopup();
    }
}
