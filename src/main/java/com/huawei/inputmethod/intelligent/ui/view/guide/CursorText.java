/*
 * An EditText that shows its cursor without being an input target: it tells the system it is not a
 * text editor, so no input connection is opened for it, and it always reports itself focused so
 * the cursor is drawn.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text of the cursor move guide: shows its cursor while the guide moves it, and is never an
 * input target itself
 */
public class CursorText extends EditText {
    public CursorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(true);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    @Override
    public boolean isFocused() {
        // the guide popup never takes the window focus; the cursor is drawn anyway
        return true;
    }
}
