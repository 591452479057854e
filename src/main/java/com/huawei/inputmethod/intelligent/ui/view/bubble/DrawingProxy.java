package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.view.MotionEvent;

import com.huawei.inputmethod.intelligent.Keyboard;

/**
 * Callbacks a pointer tracker uses to query and change key and preview state on the keyboard view.
 */
public interface DrawingProxy {

    /**
     * send the output of a released key
     *
     * @param key the key to be operated
     * @param x x coordinate in view
     * @param y y coordinate in view
     */
    void detectAndSendKey(Keyboard.Key key, int x, int y);

    /**
     * show the slide-up popup of the key
     *
     * @param event motion event
     * @param key key slid up from
     * @return whether a popup shows
     */
    boolean showPopupAt(MotionEvent event, Keyboard.Key key);

    /**
     * set checked state of the key
     *
     * @param key the key to be operated
     * @param checked if is key checked
     */
    void setKeyPressed(Keyboard.Key key, boolean checked);

    /**
     * cancel long press
     */
    void cancelLongPress();

    /**
     * update key state
     *
     * @param key which key need to be update
     * @param isActive is need active state
     * @param isShow is need show background
     * @param unInvalidate is need invalidate immediately
     */
    void updateKeyState(Keyboard.Key key, boolean isActive, boolean isShow, boolean unInvalidate);

    /**
     * swipe left gesture
     */
    void swipeLeft();

    /**
     * swipe right gesture
     */
    void swipeRight();

    /**
     * check if a gesture is in progress
     *
     * @return back result
     */
    boolean isGestureInProgress();

    /**
     * check if the key is active
     *
     * @param key want to judge
     * @return back result
     */
    boolean isKeyActive(Keyboard.Key key);

    /**
     * check if two key adjacent
     *
     * @param key is search keys
     * @param originalKey is original key
     * @param linearKey is edge key
     * @return back result
     */
    boolean isAdjacentKey(Keyboard.Key key, Keyboard.Key originalKey, Keyboard.Key linearKey);

    /**
     * check if pointer tracking object active
     *
     * @return back result
     */
    boolean isTrackerActive(PointerTracker object);

    /**
     * dismiss preview
     *
     * @param x x coordinate in view
     * @param y y coordinate in view
     */
    void dismissPreview(int x, int y);

    /**
     * check if preview is show
     *
     * @return back result
     */
    boolean isPreviewShowing();

    /**
     * long press on a key
     *
     * @param key the key held
     * @return whether a long-press popup shows
     */
    boolean onLongPress(Keyboard.Key key);

    /**
     * do touch event with current touch key and event type.
     *
     * @param event motion event
     * @param x x coordinate in view
     * @param y y coordinate in view
     * @param touchKey current touch key
     */
    void onTouchEventWithKey(MotionEvent event, int x, int y, Keyboard.Key touchKey);
}
