/*
 * Linear layout that reports changes of its own pressed state to one listener. The override first
 * lets the parent pass the state down to the children, then calls the listener with this layout
 * and the new state.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * layout which will identify views whether be touched
 *
 */
public class PressedListenerLayout extends LinearLayout {
    private ViewPressedListener pressedListener;

    public PressedListenerLayout(Context context) {
        super(context);
    }

    public PressedListenerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedListenerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PressedListenerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);

        // With no listener set, only the children are updated. A later setOnPressedListener
        // replaces the earlier listener, and null stops the reports.
        if (pressedListener != null) {
            pressedListener.onPressedChanged(this, pressed);
        }
    }

    public void setOnPressedListener(ViewPressedListener pressedListener) {
        this.pressedListener = pressedListener;
    }

    public interface ViewPressedListener {
        void onPressedChanged(View view, boolean pressed);
    }
}
