/*
 * Draws a voice-level animation of four stroked sine waves that pulse with the current amplitude.
 * startAnimation sets isRunning and calls animateFrame, which rebuilds each wave's path,
 * invalidates, advances the phase and reposts itself every ANIME_INTERVAL ms on the main looper
 * until stopAnimation clears the flag and removes the task. setVolume only updates the smoothed
 * amplitude, which the next frame reads. Visibility changes start or stop the loop, and detaching
 * remembers whether it was running so that attaching again can resume it.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.NumberUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;

/**
 * Voice View
 */
public class VoiceView extends View {
    /**
     * wave colors
     */
    private static final int[] waveColors = new int[] {
        R.color.wave_color_0,
        R.color.wave_color_1,
        R.color.wave_color_2,
        R.color.wave_color_3
    };

    /**
     * anime interval
     */
    private static final int ANIME_INTERVAL = 30;

    /**
     * line, default 0.01
     */
    private float amplitude = 0.01f;

    /**
     * wave phase
     */
    private float phase;

    /**
     * paint object
     */
    private Paint wavePaint;

    /**
     * whether is running
     */
    private boolean isRunning = false;

    /**
     * whether to restart the animation when attached again
     */
    private boolean resumeOnAttach = false;

    /**
     * draw date array
     */
    private ArrayList<WaveDate> waves;

    /**
     * runnable task
     */
    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            animateFrame();
        }
    };

    /**
     * handler
     */
    private Handler frameHandler;

    /**
     * constructor function
     *
     * @param context Context object
     */
    public VoiceView(Context context) {
        this(context, null);
    }

    /**
     * constructor function
     *
     * @param context Context object
     * @param attributeSet AttributeSet object
     */
    public VoiceView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * constructor function
     *
     * @param context Context object
     * @param attributeSet AttributeSet object
     * @param defStyleAttr defStyle
     */
    public VoiceView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.STROKE);
        frameHandler = new Handler(Looper.getMainLooper());
        waves = new ArrayList<>(waveColors.length);
        // Wave 0 is drawn 6 px wide and the others 4 px, each with its color resource taken in
        // order.
        for (int i = 0; i < waveColors.length; i++) {
            int strokeWidth = 4;
            if (i == 0) {
                strokeWidth = 6;
            }
            int color = context.getColor(waveColors[i]);
            WaveDate waveDate = new WaveDate(i, color, strokeWidth);
            waves.add(waveDate);
        }
    }

    /**
     * draw one frame and schedule the next
     */
    private void animateFrame() {
        // Paths are built from the current size, so a view with zero width gets paths holding only
        // the start point.
        if (isRunning && !Tools.isEmptyList(waves)) {
            for (WaveDate wave : waves) {
                wave.buildPath(getWidth(), getHeight(), phase, amplitude);
            }
            invalidate();
            // The phase grows by 0.2 per frame, which shifts the waves sideways.
            phase = phase + 0.2f;
            if (frameHandler != null) {
                frameHandler.postDelayed(frameTask, ANIME_INTERVAL);
            }
        }
    }

    /**
     * start animation
     */
    public void startAnimation() {
        // The guard keeps a second call from starting another chain of posted frames.
        if (!isRunning) {
            isRunning = true;
            animateFrame();
        }
    }

    /**
     * stop animation
     */
    public void stopAnimation() {
        isRunning = false;
        if (frameHandler != null) {
            frameHandler.removeCallbacks(frameTask);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach && getVisibility() == VISIBLE) {
            startAnimation();
        }
        resumeOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saved before stopAnimation clears isRunning.
        resumeOnAttach = isRunning;
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Tools.isEmptyList(waves)) {
            return;
        }
        // Drawn from last to first, so wave 0, the thickest and most opaque, ends up on top.
        for (int i = waves.size() - 1; i >= 0; i--) {
            WaveDate waveDate = waves.get(i);
            if (wavePaint != null) {
                wavePaint.setStrokeWidth(waveDate.strokeWidth);
                wavePaint.setColor(waveDate.color);
                wavePaint.setAlpha(waveDate.alpha);
                canvas.drawPath(waveDate.path, wavePaint);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * set volume
     *
     * @param volume volume
     */
    public float getAmplitude() {
        return amplitude;
    }

    public void setVolume(float volume) {
        // Rising levels move halfway: 0.1 toward 0.5 becomes 0.3; falling levels move a third: 0.3
        // toward 0.01 becomes about 0.203. validVolume is NumberUtil.max of the input and 0.01.
        float validVolume = NumberUtil.max(volume, 0.01f);
        if (validVolume > amplitude) {
            amplitude = (amplitude * 1.5f + validVolume * 1.5f) / 3;
        } else {
            amplitude = (amplitude * 2 + validVolume * 1) / 3;
        }
    }

    /**
     * WaveDate
     */
    private static class WaveDate {
        /**
         * color
         */
        private int color;

        /**
         * alpha
         */
        private int alpha;

        /**
         * draw path
         */
        private Path path = new Path();

        /**
         * stroke width
         */
        private int strokeWidth;

        /**
         * amplitude scale
         */
        private final float amplitudeScale;

        /**
         * constructor function
         *
         * @param index index
         * @param color color
         * @param strokeWidth stroke width
         */
        WaveDate(int index, int color, int strokeWidth) {
            this.color = color;
            this.strokeWidth = strokeWidth;
            // Alpha falls with index after capping at 1: indices 0 and 1 give 255, 2 gives 212, 3
            // gives 148; amplitudeScale goes 1, 0.625, 0.25, -0.125, and the last value flips the
            // wave.
            float alphaValue = 0.33333333f + 1.0f - (index / (float) waveColors.length);
            alphaValue = (alphaValue > 1.0f ? 1.0f : alphaValue) * 255;
            alpha = (int) alphaValue;
            amplitudeScale = 1.0f - (index * 0.375f);
        }

        /**
         * build path
         *
         * @param width width
         * @param height height
         * @param phase phase
         * @param amplitude amplitude
         */
        void buildPath(int width, int height, float phase, float amplitude) {
            if (path == null) {
                return;
            }

            float numberValue;
            path.reset();
            // Samples every 8 px; the factor one minus n squared, with n running from -1 to 1
            // across the width, tapers the wave to the midline at both ends, and the sine spans
            // 1.5 periods across the width, offset by phase.
            float halfWidth = width / 2f;
            float halfHeight = height / 2f;
            path.moveTo(0, halfHeight);
            for (int x = 8; x < width + 8; x += 8) {
                numberValue = (x - halfWidth) / halfWidth;
                float y = (float) ((1 - numberValue * numberValue) * halfHeight
                        * amplitude * amplitudeScale
                        * Math.sin(x / (float) width * 6.2831855f * 1.5f + phase)
                        + halfHeight);
                path.lineTo(x, y);
            }
        }
    }
}
