/*
 * Guides the cursor-move gesture on the key with code 108. A circle and a hand image are shifted
 * left by the distance between circles centred on the cursorMove key and the localization key
 * (code 97) and then back, while the CursorText in the tips moves its selection from the end of
 * its text to the start and back. removeLayoutListener stops that selection animator and returns
 * the cursor to the end, and the next step button records the guide in GuidePref and dismisses.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.ui.view.guide.CursorText;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Cursor move guide
 */
public final class GuideCursorMove extends KeyRelatedGuide {
    private static final String TAG = "GuideCursorMove";

    /**
     * The hand guide image shown in keyboard, as well as guide dialog
     */
    private ImageView handImage;

    /**
     * The circle guide image shown in keyboard, as well as guide dialog
     */
    private ImageView circleImage;

    /**
     * The text view shown in guide dialog
     */
    private CursorText tipsCursor;

    private View nextButton;

    /**
     * The animation control the cursor pos when display animation
     */
    private ValueAnimator cursorAnimator;

    /**
     * Top margin of the next button is (keyboardOffsetY + key y - tips height - button background
     * height) / 2; with offset 200, key y 300, tips 100 and a 60 px background that is (500 - 100
     * - 60) / 2 = 170. The input view is non-null on both callers, createContentView after init
     * found it and onLayoutChange.
     */
    private void calculatePosition() {
        Keyboard.Key cursorMove = getInputView().getKeyboardView().getKeyByCode(108);
        if (cursorMove != null && nextButton != null) {
            Drawable nextBtnBackground = nextButton.getBackground();
            Resources resources = getContext().getResources();
            int tipsHeight = resources.getDimensionPixelSize(R.dimen.guide_cursor_move_tips_height);

            int offsetWithHandY = getKeyboardOffsetY() + cursorMove.getY();
            int offsetY = (offsetWithHandY - tipsHeight - nextBtnBackground.getIntrinsicHeight()) / 2;
            RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
            paras.setMargins(0, offsetY, 0, 0);

            nextButton.setLayoutParams(paras);
        } else {
            // cannot show it when there are not cursor move key.
            disableShow();
        }
    }

    /**
     * Keyframes length, 0, 0, length over 2500 ms: with 10 characters the cursor sweeps from 10 to
     * 0, stays at 0 for about a third of the run, then returns to 10. Without the tips text the
     * guide is dismissed instead.
     */
    private void init() {
        if (tipsCursor == null) {
            Logger.i(TAG, "playAnim mTipsCursor is null.");
            dismiss();
            return;
        }

        int length = tipsCursor.getText().toString().length();
        cursorAnimator = ValueAnimator.ofInt(length, 0, 0, length);
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || animation.getAnimatedValue() == null) {
                    Logger.e(TAG, "playAnim onAnimationUpdate animation or animatedValue is null");
                    return;
                }
                int value = (int) animation.getAnimatedValue();
                tipsCursor.setSelection(value);
            }
        });
        cursorAnimator.setDuration(2500);
        cursorAnimator.setRepeatCount(0);
        cursorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        cursorAnimator.start();
    }

    /**
     * Runs on dismiss and on re-init while showing; besides detaching the listener it stops the
     * selection animator so it no longer moves the cursor of a hidden popup.
     */
    @Override
    public void removeLayoutListener() {
        super.removeLayoutListener();
        // cancel the running cursor animation
        if (cursorAnimator != null && cursorAnimator.isRunning()) {
            cursorAnimator.cancel();
        }

        // put the cursor back at the end of the text
        if (tipsCursor != null) {
            tipsCursor.setSelection(tipsCursor.getText().length());
        }
    }

    @Override
    protected void startAnimation() {
        // play circle and hand animation
        Keyboard.Key cursorMove = getInputView().getKeyboardView().getKeyByCode(108);
        Keyboard.Key localization = getInputView().getKeyboardView().getKeyByCode(97);

        int invalidCondition = handImage == null || circleImage == null
                || tipsCursor == null ? 1 : 0;
        if (localization != null && cursorMove != null && (invalidCondition == 0)) {
            Drawable drawable = getContext().getDrawable(R.drawable.ic_circles);
            int circleWidth = 0;
            if (drawable != null) {
                circleWidth = drawable.getIntrinsicWidth();
            }

            // Left edges of a circle centred on each key, with their distance expressed in circle
            // widths. Example: cursorMove key x 400 width 100, localization key x 100 width 100,
            // circle 60 wide give 420 and 120, a space of 300 and movedWidth 5, so
            // RELATIVE_TO_SELF moves the view five of its own widths left.
            int moveLeft = cursorMove.getX() + (cursorMove.getWidth() / 2 - circleWidth / 2);
            int showLeft = localization.getX() + (localization.getWidth() / 2 - circleWidth / 2);

            float leftMoveSpace = moveLeft - showLeft;
            float movedWidth = leftMoveSpace / circleWidth;

            AnimationSet animSet = new AnimationSet(true);
            animSet.setInterpolator(new AccelerateDecelerateInterpolator());
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -movedWidth, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            animSet.addAnimation(animation);

            // The return translation starts at 1500 ms and moves the same distance back, ending at
            // 2500 ms.
            TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, movedWidth, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation2.setDuration(1000);
            animation2.setStartOffset(1500);
            animSet.addAnimation(animation2);

            // Both images run the same AnimationSet so they move together.
            if (handImage != null) {
                handImage.startAnimation(animSet);
            }
            if (circleImage != null) {
                circleImage.startAnimation(animSet);
            }

            // The selection animator starts together with the image translations and also lasts
            // 2500 ms.
            init();
        } else {
            dismiss();
        }
    }

    @Override
    protected View createContentView() {
        if (this.getContext() == null) {
            return null;
        }

        View view = View.inflate(getContext(), R.layout.guide_cursor_move_layout, null);
        tipsCursor = (CursorText) view.findViewById(R.id.tips_cursor);
        // Focus plus a cursor at the end of the text give the position the selection animation
        // starts from and returns to.
        tipsCursor.requestFocus();
        tipsCursor.setSelection(tipsCursor.getText().length());

        circleImage = (ImageView) view.findViewById(R.id.circle);
        handImage = (ImageView) view.findViewById(R.id.hand);
        nextButton = view.findViewById(R.id.next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuidePref.getInstance().setCursorMoveGuided();
                dismiss();
            }
        });
        updatePosition();
        return view;
    }

    /**
     * Called from createContentView and on each input view layout change; the next button is
     * placed after the images.
     */
    @Override
    protected void updatePosition() {
        placeImageOnKey(circleImage, 108);
        placeHandOnKey(handImage, 108);
        calculatePosition();
    }
}
