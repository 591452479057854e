/*
 * Displays a bubble icon's title and switches its look between selected and unselected. The bubble
 * theme and primary color are read once at construction. updateSelectedState stores the flag and
 * sets the text color and background. Each onDraw then pushes the matching state onto the top
 * compound drawable before the normal drawing runs.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.theme.BubbleTheme;
import com.huawei.inputmethod.intelligent.util.CommonUtils;

/**
 * 自定义TextView用来处理气泡类型图标的文本
 */
public class BubbleTextView extends TextView {

    /**
     * Setting this empty state on the drawable clears any selected appearance.
     */
    private static final int[] EMPTY_STATE_SET = new int[0];

    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    /**
     * 是否被选中
     */
    private boolean selected = false;

    /**
     * 主题
     */
    private BubbleTheme theme = null;

    /**
     * 主题色
     */
    private int primaryColor;

    public BubbleTextView(Context context) {
        super(context);
        // The bubble theme comes from the app singleton, so the theme manager must be ready before
        // any bubble is built.
        initialize(context);
    }

    private void initialize(Context context) {
        theme = ChocolateApp.getInstance().getThemeManager().getBubbleTheme();
        primaryColor = context.getColor(R.color.emui_primary);
        setTextColor(primaryColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The return value is ignored; the call re-applies the selection state to the top drawable
        // on every draw.
        getStateDrawable();
        super.onDraw(canvas);
    }


    private Drawable getStateDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable mDrawable;
        // Index 1 is the top drawable in TextView's left, top, right, bottom order.
        if (drawables[1] == null) {
            mDrawable = null;
        } else {
            mDrawable = drawables[1];
            mDrawable.setState(getCurrentDrawableState());
        }
        return mDrawable;
    }

    private int[] getCurrentDrawableState() {
        int[] drawableState = EMPTY_STATE_SET;
        if (selected) {
            drawableState = SELECTED_STATE_SET;
        }
        return drawableState;
    }

    /**
     * 更新选择状态，并修改相对应的文本颜色与背景图片
     *
     * @param isSelected 是否选中状态
     */
    public void updateSelectedState(boolean isSelected) {
        // The flag is stored before the colors change, so the redraw they trigger already sees the
        // new state.
        selected = isSelected;
        if (isSelected) {
            setColorAndBackground(Color.WHITE, CommonUtils.getResources().getDrawable(theme.getSelectedBackgroundId()));
        } else {
            setColorAndBackground(primaryColor, null);
        }
    }

    private void setColorAndBackground(int textColor, Drawable background) {
        setTextColor(textColor);
        if (background != null) {
            setBackground(background);
        } else {
            // A null background becomes transparent, which removes a previously set selected
            // background.
            setBackgroundColor(Color.TRANSPARENT);
        }

    }

    public void setTitle(CharSequence title) {
        float descTextWidth = getPaint().measureText(title.toString());
        // Width is measured with the current paint, in pixels, before the size changes; long
        // titles get the long-title size, other titles get the pixel title size.
        if (descTextWidth >= 200F) {
            // The single-argument setTextSize uses scaled sp units, unlike the pixel-unit branch
            // below.
            setTextSize(theme.getLongTitleTextSize());
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getTitleTextSize());
        }
        setText(title);
    }
}
