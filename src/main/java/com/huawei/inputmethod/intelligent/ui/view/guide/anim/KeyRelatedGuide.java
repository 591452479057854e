/*
 * Places a guide's views over one key of the keyboard, found by key code through the input view.
 * Each placement writes margins into RelativeLayout params, adding the keyboard's vertical offset
 * to the key position to turn keyboard coordinates into popup coordinates. When the key or the
 * params are missing, it calls disableShow instead. createKeyTipsView inflates the tips layout,
 * keeps its circle and text, and runs the subclass's updatePosition, which places them with
 * placeTipsOnKey.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.content.Context;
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
    /**
     * Set by createKeyTipsView, which runs from the BaseGuide constructor: no initial values here
     */
    private ImageView tipsCircle;

    /**
     * Assigned in createKeyTipsView like tipsCircle, so it has no initializer either; one would
     * run after the superclass constructor and reset the value.
     */
    private View tipsText;

    /**
     * Null when there is no input view or keyboard view yet; the placement methods treat that as a
     * missing key.
     */
    private Keyboard.Key findKey(int keyCode) {
        if (getInputView() == null || getInputView().getKeyboardView() == null) {
            return null;
        }
        return getInputView().getKeyboardView().getKeyByCode(keyCode);
    }

    /**
     * Null for a null view or for params of another layout type, since only RelativeLayout margins
     * are written.
     */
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
        // The view matches the key's size exactly and its top left matches the key's: a key at
        // (100, 20) with offset 500 gives margins 100 and 520.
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
        // Without a drawable, the key size is used, which puts the image at the key's top left.
        // For example, a key at x 100 with width 80 and an image width of 40 gives a left margin
        // of 100 + 20 = 120.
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
        // The top left corner lands on the key center: a key at (100, 20) sized 80 by 60, with
        // offset 500, gives margins 140 and 550.
        params.setMargins(key.getX() + key.getWidth() / 2,
                getKeyboardOffsetY() + key.getY() + key.getHeight() / 2, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Shows the language key's current icon in the image
     */
    void updateLanguageIcon(ImageView view) {
        // Nothing changes when the view, the key or its icon is missing. With a constant state,
        // the image gets a new drawable made from it; without one, it shares the key's own icon.
        Keyboard.Key key = findKey(-120);
        if (view != null && key != null && key.getIcon() != null) {
            view.setImageDrawable(key.getIcon().getConstantState() == null ? key.getIcon()
                    : key.getIcon().getConstantState().newDrawable());
        }
    }

    /**
     * Inflates the tips layout: a circle image (id circle), the tips text (id tips) and the next
     * step button (id next_step)
     */
    static View inflateTipsView(Context context, int tipsId, View.OnClickListener onNext) {
        View view = View.inflate(context, R.layout.guide_tips_layout, null);
        ((TextView) view.findViewById(R.id.tips)).setText(tipsId);
        view.findViewById(R.id.next_step).setOnClickListener(onNext);
        return view;
    }

    /**
     * The content of a guide about one key: the circle goes on the key and the tips above it; the
     * next step button marks the guide as seen and dismisses it
     */
    View createKeyTipsView(int tipsId, final Runnable markGuided) {
        // Without a context there is no view, and the circle and text stay unset.
        if (getContext() == null) {
            return null;
        }
        View view = inflateTipsView(getContext(), tipsId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide is recorded as seen before it is dismissed.
                markGuided.run();
                dismiss();
            }
        });
        tipsCircle = (ImageView) view.findViewById(R.id.circle);
        tipsText = view.findViewById(R.id.tips);
        // Runs only after both fields are set, so the subclass's placement can reach them.
        updatePosition();
        return view;
    }

    /**
     * Places the content made by createKeyTipsView over the key
     */
    void placeTipsOnKey(int keyCode) {
        placeImageOnKey(tipsCircle, keyCode);
        placeTipsAboveKey(tipsText, keyCode);
    }

    ImageView getTipsCircle() {
        return tipsCircle;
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
        // The top margin is half the distance from the popup top to the key top, using integer
        // division: offset 600 and key y 0 give 300. Horizontal placement is left to the layout.
        params.setMargins(0, (getKeyboardOffsetY() + key.getY()) / 2, 0, 0);
        tips.setLayoutParams(params);
    }
}
