package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.R;

/**
 * A guide whose images are placed over a key of the keyboard, found by its key code
 */
public abstract class KeyRelatedGuide extends BaseGuide {
    private Keyboard.Key findKey(int keyCode) {
        if (getInputView() == null || getInputView().getKeyboardView() == null) {
            return null;
        }
        return getInputView().getKeyboardView().getKeyByCode(keyCode);
    }

    private RelativeLayout.LayoutParams getParams(ImageView view) {
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        return params instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) params : null;
    }

    /**
     * Covers the key with the view: same size, same place inside the popup
     */
    void placeViewOnKey(ImageView view, int keyCode) {
        Keyboard.Key key = findKey(keyCode);
        RelativeLayout.LayoutParams params = getParams(view);
        if (key == null || params == null) {
            disableShow();
            return;
        }
        params.width = key.getWidth();
        params.height = key.getHeight();
        params.setMargins(key.getX(), getKeyboardOffsetY() + key.getY(), 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Centers the image (at its own size) on the key center
     */
    void placeImageOnKey(ImageView view, int keyCode) {
        Keyboard.Key key = findKey(keyCode);
        RelativeLayout.LayoutParams params = getParams(view);
        Drawable drawable = view == null ? null : view.getDrawable();
        if (key == null || params == null) {
            disableShow();
            return;
        }
        int width = drawable == null ? key.getWidth() : drawable.getIntrinsicWidth();
        int height = drawable == null ? key.getHeight() : drawable.getIntrinsicHeight();
        params.setMargins(key.getX() + (key.getWidth() - width) / 2,
                getKeyboardOffsetY() + key.getY() + (key.getHeight() - height) / 2, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Puts the hand so that its top left (the finger tip) touches the key center
     */
    void placeHandOnKey(ImageView view, int keyCode) {
        Keyboard.Key key = findKey(keyCode);
        RelativeLayout.LayoutParams params = getParams(view);
        if (key == null || params == null) {
            disableShow();
            return;
        }
        params.setMargins(key.getX() + key.getWidth() / 2,
                getKeyboardOffsetY() + key.getY() + key.getHeight() / 2, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Shows the language key's current icon in the image
     */
    void updateLanguageIcon(ImageView view) {
        Keyboard.Key key = findKey(-120);
        if (view != null && key != null && key.getIcon() != null) {
            view.setImageDrawable(key.getIcon().getConstantState() == null ? key.getIcon()
                    : key.getIcon().getConstantState().newDrawable());
        }
    }

    /**
     * Builds the content of a guide that has no layout of its own: a circle image (id circle),
     * the tips text (id tips) and the next step button (id next_step)
     */
    static RelativeLayout buildTipsView(Context context, CharSequence tips, View.OnClickListener onNext) {
        RelativeLayout root = new RelativeLayout(context);
        ImageView circle = new ImageView(context);
        circle.setId(R.id.circle);
        circle.setImageResource(R.drawable.ic_circles);
        root.addView(circle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tipsText = new TextView(context);
        tipsText.setId(R.id.tips);
        tipsText.setText(tips);
        tipsText.setTextColor(Color.WHITE);
        tipsText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.guide_text_size));
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(tipsText, tipsParams);
        TextView next = new TextView(context);
        next.setId(R.id.next_step);
        next.setText("\u77e5\u9053\u4e86");
        next.setTextColor(Color.WHITE);
        next.setPadding(24, 12, 24, 12);
        next.setOnClickListener(onNext);
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextParams.addRule(RelativeLayout.BELOW, R.id.tips);
        nextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(next, nextParams);
        return root;
    }

    /**
     * Puts the tips text halfway down the space above the key
     */
    void placeTipsAboveKey(View tips, int keyCode) {
        Keyboard.Key key = findKey(keyCode);
        if (key == null || tips == null || !(tips.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            disableShow();
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tips.getLayoutParams();
        params.setMargins(0, (getKeyboardOffsetY() + key.getY()) / 2, 0, 0);
        tips.setLayoutParams(params);
    }
}
