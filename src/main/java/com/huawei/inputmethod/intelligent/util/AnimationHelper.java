/*
 * Builds and starts a 300 ms slide on a view, moving it between offsets measured in multiples of
 * its own size. It passes the animation's start and end on to an optional listener, which is how
 * callers learn that the slide has finished.
 */
package com.huawei.inputmethod.intelligent.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animation helper.
 */
public final class AnimationHelper {
    private AnimationHelper() {
    }

    /**
     * Start slide animation.
     *
     * @param view           view
     * @param startEndArray  [startX, endX, startY, endY]
     * @param imeListener    ime Animation listener
     */
    public static void startSlideAnimation(View view, final int[] startEndArray,
        final ImeAnimationListener imeListener) {
        // A null array starts nothing and fires no callback. Otherwise the array must hold at
        // least four entries.
        if (startEndArray == null) {
            return;
        }
        // RELATIVE_TO_SELF scales each value by the view's own width or height. For example, {0,
        // 0, 1, 0} starts one full height below and ends at the laid-out position.
        TranslateAnimation translateAnimation =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, startEndArray[0], Animation.RELATIVE_TO_SELF,
                startEndArray[1], Animation.RELATIVE_TO_SELF, startEndArray[2], Animation.RELATIVE_TO_SELF,
                startEndArray[3]);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (imeListener != null) {
                    imeListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (imeListener != null) {
                    imeListener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // With a null view the animation is built but never run, so neither callback is called.
        if (view != null) {
            view.startAnimation(translateAnimation);
        }
    }

    /**
     * Animation listener.
     */
    public interface ImeAnimationListener {
        /**
         * On start callback.
         */
        void onStart();

        /**
         * On end callback.
         */
        void onEnd();
    }
}
