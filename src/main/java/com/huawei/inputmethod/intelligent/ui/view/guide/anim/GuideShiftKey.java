/*
 * Guides the shift key (code -1): a shift key image with the common gray key background, a circle
 * and a hand are placed with the KeyRelatedGuide helpers, and click and double-click tips plus a
 * next step button are positioned from the key's coordinates. startAnimation plays the container's
 * show animation, shrinks and fades the circle twice, plays a click scale on the hand that swaps
 * the key image, and pulses the click tip and then the double-click tip. removeLayoutListener
 * hides the container and restores the text sizes, and the next step button records the guide in
 * GuidePref and dismisses.
 */
package com.huawei.inputmethod.intelligent.ui.view.guide.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.ui.KeyBgProducer;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Shift key guide, single key
 */
public final class GuideShiftKey extends KeyRelatedGuide {
    private static final String TAG = "GuideShiftKey";

    /**
     * The hand guide image shown in keyboard, as well as guide dialog
     */
    private ImageView handImage;

    /**
     * The circle guide image shown in keyboard, as well as guide dialog
     */
    private ImageView circleImage;

    private ImageView shiftKeyImage;

    private TextView clickTipText;

    private TextView doubleClickTipText;

    /**
     * The view contains tips texts and next step button
     */
    private LinearLayout tipsContainer;

    /**
     * The animation control the text scale when display animation
     */
    private ValueAnimator textAnimator;

    /**
     * The next step button
     */
    private ImageButton nextButton;

    private View container;

    @Override
    protected View createContentView() {
        if (this.getContext() == null) {
            return null;
        }

        // All child lookups and the click listener depend on the inflated container;
        // updatePosition then places them before the view goes back to BaseGuide.init.
        container = View.inflate(getContext(), R.layout.guide_shift_key_layout, null);
        if (container != null) {
            shiftKeyImage = (ImageView) container.findViewById(R.id.shift_key);
            shiftKeyImage.setBackground(KeyBgProducer.getCommonGrayBg(getContext()));
            circleImage = (ImageView) container.findViewById(R.id.circle);
            handImage = (ImageView) container.findViewById(R.id.hand);
            clickTipText = (TextView) container.findViewById(R.id.click);
            doubleClickTipText = (TextView) container.findViewById(R.id.double_click);
            tipsContainer = (LinearLayout) container.findViewById(R.id.tips_container);

            nextButton = (ImageButton) container.findViewById(R.id.next_step);
            if (nextButton != null) {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GuidePref.getInstance().setShiftKeyGuided();
                        dismiss();
                    }
                });
            }
        }

        updatePosition();
        return container;
    }

    @Override
    protected void updatePosition() {
        placeViewOnKey(shiftKeyImage, -1);
        placeImageOnKey(circleImage, -1);
        placeHandOnKey(handImage, -1);
        positionTipsAndButton();
    }

    /**
     * Listener that shows the shift key image when the animation ends
     *
     * @return animation listener
     */
    @NonNull
    private Animator.AnimatorListener calculatePosition() {
        // Show the shift key image when the animation ends.
        return new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // dummy body
            }

            // Attached to the first circle set, so the shift key image becomes visible when that
            // set ends, 800 ms after startAnimation (500 ms delay plus 300 ms).
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shiftKeyImage != null) {
                    shiftKeyImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // dummy body
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // dummy body
            }
        };
    }

    /**
     * After shift click animation, switch the shift button.
     *
     * @return animation
     */
    @NonNull
    private Animation init() {
        // After play click animation, switch to t1
        Animation clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.guide_shift_click_scale);
        // When the hand's click scale ends, the shift key image switches to ic_shift_lock_t1; the
        // timing comes from the animation resource.
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // dummy body
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shiftKeyImage != null) {
                    shiftKeyImage.setImageResource(R.drawable.ic_shift_lock_t1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // dummy body
            }
        });

        return clickAnimation;
    }

    /**
     * locate the tips view and next step button
     */
    private void positionTipsAndButton() {
        // Calculate show texts position
        Keyboard.Key key = getInputView().getKeyboardView().getKeyByCode(-1);
        // Without a shift key the guide is disabled and nothing is placed.
        if (key == null) {
            disableShow();
            return;
        }

        Resources resources = getContext().getResources();
        int tipsHeight = resources.getDimensionPixelSize(R.dimen.guide_shift_tips_height);
        // Get display center point
        int offsetX = key.getX() + key.getWidth() / 2;
        // The tips start at the key's horizontal centre and drop by half of the space above the
        // key less the tips height. Example: key x 100, width 120, y 300, keyboardOffsetY 200 and
        // tips height 100 give offsetX 160, offsetWithHandY 500 and offsetY 200.
        int offsetWithHandY = getKeyboardOffsetY() + key.getY();
        int offsetY = (offsetWithHandY - tipsHeight) / 2;

        if (tipsContainer != null && nextButton != null) {
            RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
            paras.setMargins(offsetX, offsetY, 0, 0);
            tipsContainer.setLayoutParams(paras);

            // Layout next button
            Drawable nextBtnBackground = nextButton.getBackground();
            // The button's top margin reuses offsetY: with the numbers above and a 60 px button
            // background, (500 - 200 - 100 - 60) / 2 = 70.
            offsetY = (offsetWithHandY - offsetY - tipsHeight - nextBtnBackground.getIntrinsicHeight()) / 2;
            RelativeLayout.LayoutParams buttonParas = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();

            // In landscape the button's left edge is offsetX plus the tips container's layout
            // width; in portrait it is pulled back by half the button background's intrinsic
            // width.
            if (CommonUtils.isLandscape()) {
                buttonParas.setMargins(offsetX + paras.width, offsetY, 0, 0);
            } else {
                int nextBtnWidth = nextBtnBackground.getIntrinsicWidth();
                buttonParas.setMargins(offsetX + paras.width - nextBtnWidth / 2, offsetY, 0, 0);
            }
            nextButton.setLayoutParams(buttonParas);
        } else {
            Logger.i(TAG, "locateTipsAndBtn mTipsContainer or mNextBtn is null.");
        }
    }

    /**
     * Zoom the show texts's size
     */
    private void playTextScaleAnim() {
        // Keyframes start, end, end, start over 2150 ms with linear timing: with a 40 px size the
        // click tip grows to 52 px, holds, and shrinks back, each stretch taking about 717 ms.
        float startSize = getContext().getResources().getDimension(R.dimen.guide_text_size);
        final float endSize = startSize * 1.3f;
        textAnimator = ValueAnimator.ofFloat(startSize, endSize, endSize, startSize);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private boolean mCastBack = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || animation.getAnimatedValue() == null) {
                    Logger.e(TAG, "playAnim onAnimationUpdate animation or animatedValue is null");
                    return;
                }
                float value = (float) animation.getAnimatedValue();

                if (clickTipText != null) {
                    clickTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
                // The hold stretch interpolates between two equal keyframes and yields exactly
                // endSize, so the exact comparison trips there and latches mCastBack for the rest
                // of the run; the latch lives in this listener, so each call starts unlatched.
                if (Float.compare(value, endSize) == 0) {
                    mCastBack = true;
                }
                if (mCastBack && doubleClickTipText != null) {
                    // Mirrors the click tip: while the value falls from 52 to 40 the double-click
                    // tip grows from 40 to 52, e.g. value 50 gives 52 - 50 + 40 = 42, and it keeps
                    // the enlarged size after the run until resetTextSize.
                    value = endSize - value + startSize;
                    doubleClickTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                }
            }
        });
        textAnimator.setDuration(2150);
        textAnimator.setRepeatCount(0);
        textAnimator.setInterpolator(new LinearInterpolator());
        textAnimator.setStartDelay(500); // startDelay to follow circle animation
        textAnimator.start();
    }

    /**
     * reset text size
     */
    private void resetTextSize() {
        // cancel the running text animation
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
        }

        // Cancelling first stops further updates from overwriting the sizes set here; both tips
        // return to the guide_text_size dimension.
        float normalTextSize = getContext().getResources().getDimension(R.dimen.guide_text_size);
        // make text size normal
        if (clickTipText != null) {
            clickTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }

        if (doubleClickTipText != null) {
            doubleClickTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }
    }

    @Override
    public void removeLayoutListener() {
        // Runs on dismiss and on re-init while showing; the container stays invisible until
        // startAnimation makes it visible again.
        super.removeLayoutListener();
        // hide the guide content
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }

        resetTextSize();
    }

    /**
     * Timeline from the start message: the container plays its show animation, the circle fades
     * and halves from 500 to 800 ms and again from 2450 to 2750 ms, the hand plays its click
     * scale, and the tip pulse runs from 500 to 2650 ms. Text sizes are reset first, so a previous
     * run's enlarged double-click tip starts at normal size.
     */
    @Override
    protected void startAnimation() {
        // play circle and hand animation
        resetTextSize();
        // After layout show, play hand click animation, text zoom
        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.guide_shift_layout_show);
        if (container != null) {
            container.startAnimation(showAnimation);
            container.setVisibility(View.VISIBLE);
        }

        // Alpha 1 to 0 and scale 1 to 0.5 on the circle are played together for 300 ms after a 500
        // ms delay; the listener then reveals the shift key image.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circleImage, "alpha", 1f, 0f);
        ObjectAnimator zoomInX = ObjectAnimator.ofFloat(circleImage, "scaleX", 1f, 0.5f);
        ObjectAnimator zoomInY = ObjectAnimator.ofFloat(circleImage, "scaleY", 1f, 0.5f);
        Animator.AnimatorListener listener = calculatePosition();
        AnimatorSet zoomFadeAnimSet = new AnimatorSet();
        zoomFadeAnimSet.addListener(listener);
        zoomFadeAnimSet.play(fadeOut).with(zoomInX).with(zoomInY);
        zoomFadeAnimSet.setDuration(300).setStartDelay(500);
        zoomFadeAnimSet.setInterpolator(new LinearInterpolator());
        zoomFadeAnimSet.start();

        AnimatorSet zoomFadeAnimSet2 = new AnimatorSet();
        // The second set is built from the same three animators, with a 2450 ms delay.
        zoomFadeAnimSet2.play(fadeOut).with(zoomInX).with(zoomInY);
        zoomFadeAnimSet2.setDuration(300).setStartDelay(2450);
        zoomFadeAnimSet2.setInterpolator(new LinearInterpolator());
        zoomFadeAnimSet2.start();

        // The click animation runs on the hand; its end listener swaps the shift key image.
        Animation clickAnimation = init();
        if (handImage != null) {
            handImage.startAnimation(clickAnimation);
        }

        playTextScaleAnim();
    }
}
