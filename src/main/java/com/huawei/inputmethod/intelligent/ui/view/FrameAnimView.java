/*
 * A view that plays a frame-by-frame animation from an array resource of drawables named in its
 * XML attributes. The constructor reads the frame ids, frame rate, one-shot flag and loop count.
 * onMeasure sizes the view from the spec or the first frame, then loads and scales the bitmaps
 * once. Visibility changes start or stop a java.util.Timer whose task calls postInvalidate at
 * frameRate ticks per second. Each onDraw draws the current frame centred and advances the index,
 * wrapping, and counts down any frame budget set by resume.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;

import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimView extends View {

    /**
     * Drawable ids in the order of the array resource; bitmaps holds the matching scaled frames
     * once onMeasure has run.
     */
    private int[] frameResIds;
    private Bitmap[] bitmaps;

    /**
     * Frame limit used by resume; the constructor clamps it to the frame count.
     */
    private int loopCount = 0;
    private int currentFrame = 0;

    private int measuredWidth;
    private int measuredHeight;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Ticks per second; the timer period is 1000 / frameRate ms, e.g. 30 gives 33 ms.
     */
    private int frameRate = 30;
    private boolean oneShot = false;
    /**
     * remainingFrames and limitedPlay form the budget set by playFor; onDraw counts it down and
     * stops the timer when it runs out.
     */
    private int remainingFrames = 0;
    private boolean limitedPlay = false;

    /**
     * True from startAnimation until a stop or detach; only reported through isRunning.
     */
    private boolean running = false;
    private LoadingListener loadingListener;

    public FrameAnimView(Context context) {
        this(context, null);
    }

    public FrameAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrameAnimView,
                defStyleAttr, 0);

        // Attributes are read by position in R.styleable.FrameAnimView: frame array (-1 if
        // absent), frame rate, one-shot flag, loop count.
        int frameId = ta.getResourceId(0, -1);
        this.frameRate = ta.getInt(1, 30);
        this.oneShot = ta.getBoolean(2, false);
        this.loopCount = ta.getInt(3, 0);
        this.frameResIds = loadFrameIds(frameId);

        ta.recycle();

        // With 12 frames, a loopCount of 0 or 15 becomes 12, while 5 is kept.
        if (this.loopCount <= 0 || this.loopCount >= this.frameResIds.length) {
            this.loopCount = this.frameResIds.length;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A side is 0 for UNSPECIFIED, or for AT_MOST with no usable first frame; the super
        // fallback then sets the view size, but these fields stay 0, and loadBitmaps and onDraw
        // read them.
        this.measuredWidth = measureDimension(widthMeasureSpec, true);
        this.measuredHeight = measureDimension(heightMeasureSpec, false);
        if (this.measuredWidth != 0 && this.measuredHeight != 0) {
            setMeasuredDimension(this.measuredWidth, this.measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Bitmaps are built only on the first measure, so later size changes do not rescale them.
        if (bitmaps == null || bitmaps.length == 0) {
            loadBitmaps();
        }
    }

    private int measureDimension(int measureSpec, boolean isWidth) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST returns the first frame's intrinsic size as it is, without comparing it
                // to the spec size.
                if (frameResIds != null && frameResIds.length > 0) {
                    Drawable d = getResources().getDrawable(frameResIds[0]);
                    if (d != null) {
                        result = isWidth ? d.getIntrinsicWidth() : d.getIntrinsicHeight();
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private void loadBitmaps() {
        if (frameResIds == null || frameResIds.length <= 0) {
            return;
        }

        bitmaps = new Bitmap[frameResIds.length];
        for (int i = 0; i < frameResIds.length; i++) {
            Drawable d = getResources().getDrawable(frameResIds[i]);
            // Each frame must be a BitmapDrawable for this cast.
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            if (this.measuredWidth == 0 || this.measuredHeight == 0) {
                bitmaps[i] = bitmap;
                continue;
            }

            float scaleFactor;
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            // The scale follows the longer side and keeps the aspect ratio: a 200x100 frame in a
            // 100-wide view gets 0.5 and becomes 100x50.
            if (bmpWidth >= bmpHeight) {
                scaleFactor = (float) this.measuredWidth / bmpWidth;
            } else {
                scaleFactor = (float) this.measuredHeight / bmpHeight;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            bitmaps[i] = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reads this view's own visibility, not the visibility argument; becoming visible restarts
        // at frame 0.
        if (getVisibility() == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the whole Timer ends its thread; nulling it makes startAnimation create a
        // fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmaps == null || bitmaps.length <= 0) {
            return;
        }

        // Each draw spends one frame of the budget, and the draw after it reaches 0 stops the
        // timer while still drawing its frame: playFor(3) stops on the fourth draw.
        if (limitedPlay) {
            if (remainingFrames > 0) {
                remainingFrames--;
            } else {
                limitedPlay = false;
                stopAnimation();
            }
        }

        //draw bitmap
        int offsetX = (this.measuredWidth - bitmaps[currentFrame].getWidth()) / 2;
        // Centres the frame, e.g. (100 - 80) / 2 = 10; the offset turns negative when the frame is
        // larger than the view.
        int offsetY = (this.measuredHeight - bitmaps[currentFrame].getHeight()) / 2;
        canvas.drawBitmap(bitmaps[currentFrame], offsetX, offsetY, null);

        //update current frame position
        if (currentFrame < this.bitmaps.length) {
            currentFrame++;
        }
        // After the last frame the index wraps to 0; oneShot stops the timer first, so one pass is
        // played.
        if (currentFrame >= this.bitmaps.length) {
            if (oneShot) {
                stopAnimation();
            }
            currentFrame = 0;
        }
    }

    /**
     * Resets the budget and the frame index, reuses or creates the Timer and replaces any old
     * task.
     */
    private void startAnimation() {
        this.limitedPlay = false;
        this.remainingFrames = 0;
        this.currentFrame = 0;

        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // postInvalidate can be called from the timer thread; onDraw then runs on the UI
                // thread.
                FrameAnimView.this.postInvalidate();
            }
        };
        this.running = true;
        // The first tick fires with no delay.
        timer.schedule(timerTask, 0, 1000 / frameRate);
    }

    private void stopAnimation() {
        Handler handler = getHandler();
        if (handler != null) {
            // Removes handler messages whose token is this view; the Timer itself is kept for a
            // later start.
            handler.removeCallbacksAndMessages(this);
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        running = false;

        // The listener fires only while the view is visible, so hiding the view does not report a
        // finish, but a one-shot end or a spent budget does.
        if (getVisibility() == VISIBLE && loadingListener != null) {
            loadingListener.onAnimationFinished();
        }
    }

    private void playFor(int frameCount) {
        // Only arms the budget; the frames are spent only while the timer is drawing.
        limitedPlay = true;
        remainingFrames = frameCount;
    }

    private int[] loadFrameIds(int arrId) {
        int[] ids;

        if (arrId != -1) {
            Resources resources = getContext().getResources();
            int idsCount;

            TypedArray array = resources.obtainTypedArray(arrId);
            idsCount = array.length();
            ids = new int[idsCount];
            for (int i = 0; i < idsCount; i++) {
                // An entry that is not a resource is stored as -1.
                ids[i] = array.getResourceId(i, -1);
            }
            array.recycle();
        } else {
            ids = new int[0];
        }
        return ids;
    }

    public interface LoadingListener {
        void onAnimationFinished();
    }

    public boolean isRunning() {
        return running;
    }

    // Plays the frames left up to loopCount, then stops; stops at once if none are left.
    public void resume() {
        // currentFrame counts the frames drawn since the last wrap: with loopCount 12 and
        // currentFrame 4, a budget of 8 is set.
        if (currentFrame < loopCount) {
            playFor(loopCount - currentFrame);
        } else {
            stopAnimation();
        }
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }
}
