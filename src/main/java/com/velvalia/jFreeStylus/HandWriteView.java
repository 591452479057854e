/*
 * Captures handwriting from touch events, passes each point to StrokeMgr for recognition and to
 * HandWriteManager for ink rendering, and paints the ink images that the script engine returns
 * into an off-screen bitmap, which onDraw copies to the screen. A touch down cancels the pending
 * recognition timer. A touch up ends the stroke and schedules MSG_TIME_UP after 400 ms; its
 * handler closes the strokes, starts recognition, resets the strokes and clears the ink. Script
 * callbacks draw into mBitmap under S_LOCK and post MSG_INVALIDATE so the handler repaints only
 * the changed rectangle. A near-motionless tap while the candidate popup shows, and outside active
 * writing, opens the screen-touch monitor instead.
 */
package com.velvalia.jFreeStylus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.velvalia.hwrfuncs.jtScriptGetNewScriptCB;
import com.velvalia.hwrfuncs.jtScriptGetScriptCB;
import com.velvalia.hwrfuncs.jtScriptPoint;

import java.lang.ref.WeakReference;
import java.util.List;

public class HandWriteView extends TextView {

    /**
     * Lets a full-screen host adjust its layout: stopUpTimer passes true when a stroke begins, and
     * startRecognize passes false when recognition runs.
     */
    interface FullScreenWriteCallback {
        void updateLayout(boolean writeStart);
    }

    private static final String TAG = "HandWriteView";
    /**
     * MSG_TIME_UP fires MSG_TIME_UP_DELAY ms after a touch up unless another touch down removes it
     * first, so strokes written within 400 ms of each other are recognised together.
     */
    private static final int MSG_TIME_UP = 1;
    private static final int MSG_INVALIDATE = 2;
    private static final int MSG_TIME_UP_DELAY = 400;

    /**
     * Bundle keys that carry the dirty region's size alongside the jtScriptPoint origin in an
     * MSG_INVALIDATE message.
     */
    private static final String INVALIDATE_WIDTH = "width";
    private static final String INVALIDATE_HEIGHT = "height";

    /**
     * POINT_END and POINT_ZERO are passed as coordinates to mark a stroke's end: (-1, 0) on touch
     * up and (-1, -1) to the script engine in clear.
     */
    private static final int POINT_ZERO = 0;
    private static final int POINT_END = -1;
    /**
     * The alpha byte is zero, so eraseColor with this value leaves cleared pixels fully
     * transparent.
     */
    private static final int DEFAULT_SCRIPT_BIT_COLOR = 0xFFFFFF;

    /**
     * Static, so all instances share one lock; it guards mBitmap and mPaint between engine
     * callbacks, drawing, resizing and recycling.
     */
    private static final Object S_LOCK = new Object();
    private static final int ENTER_FULL_SCREEN_TOUCH_MODE_MOVE_DISTANCE_THRESHOLD = 2;
    private LatinIME mLatinIme;
    private Handler mHandler = new HandWriteHandler(this);
    private int mViewWidth;
    private int mViewHeight;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private Rect mRect = new Rect();
    /**
     * Pen colour from settings, OR-ed into the colour of each pixel drawn by the short-mask
     * drawBmp.
     */
    private int mScriptColor = 0xFF000000;
    private boolean mIsFullScreen;
    /**
     * Set once recognition has run; the next stroke or tap commits the first candidate and then
     * clears it.
     */
    private boolean mIsFinish = false;
    // position of the first touch point of the current gesture
    private int mFirstX = 0;
    private int mFirstY = 0;
    private FullScreenWriteCallback mCallback;

    /**
     * True from a writing stroke's touch up until recognition runs; while set, a tap cannot open
     * the screen-touch monitor.
     */
    private boolean mIsWriteStart = false;

    /**
     * Holds the view only weakly, so a delayed MSG_TIME_UP still queued does not keep a detached
     * view alive; messages that arrive after collection are dropped.
     */
    private static class HandWriteHandler extends Handler {
        private static final String TAG = "HandWriteHandler";
        private WeakReference<HandWriteView> mHandWriteView;

        HandWriteHandler(HandWriteView view) {
            this.mHandWriteView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                Logger.logError(TAG, "handleMessage msg is null.");
                return;
            }

            Logger.logDebug(TAG, "handleMessage msg : " + msg.what);
            WeakReference<HandWriteView> weakRef = this.mHandWriteView;
            if (null == weakRef) {
                Logger.logError(TAG, "handleMessage hand write view weak reference is null.");
                return;
            }

            HandWriteView writeView = weakRef.get();
            if (writeView == null) {
                Logger.logError(TAG, "handleMessage hand write view is null.");
                return;
            }

            switch (msg.what) {
                case MSG_TIME_UP:
                    startRecognize(writeView);
                    break;
                case MSG_INVALIDATE:
                    invalidate(writeView, msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebuilds the dirty rectangle from the point origin and the size in the bundle: for
         * example, origin (10, 20) with width 30 and height 40 gives Rect(10, 20, 40, 60).
         */
        private void invalidate(HandWriteView writeView, Message msg) {
            Logger.logDebug(TAG, "invalidate");
            Object objPoints = msg.obj;
            if (objPoints instanceof jtScriptPoint) {
                jtScriptPoint points = (jtScriptPoint) objPoints;
                Bundle data = msg.peekData();
                if (data == null) {
                    Logger.logError(TAG, "invalidate data is invalid.");
                    return;
                }

                int width = data.getInt(INVALIDATE_WIDTH);
                int height = data.getInt(INVALIDATE_HEIGHT);
                Logger.logDebug(TAG, "invalidate with width : " + width + ", height : " + height);
                Rect rect = new Rect(points.getX(), points.getY(), points.getX() + width,
                        points.getY() + height);
                writeView.invalidate(rect);
            } else {
                Logger.logError(TAG, "invalidate msg obj is invalid.");
            }
        }

        /**
         * The order matters: the end stroke is appended before recognition so the engine sees
         * complete input, and the strokes are reset only afterwards so the next gesture starts
         * empty. The ink is then erased, and mIsFinish is set so the next write or tap commits the
         * first candidate.
         */
        private void startRecognize(HandWriteView writeView) {
            Logger.logDebug(TAG, "startRecognize");
            if (writeView.mIsFullScreen) {
                writeView.mCallback.updateLayout(false);
            }

            writeView.mIsWriteStart = false;
            StrokeMgr.getInstance().addEndStroke();
            HandWriteManager.getInstance().startRecognize();
            StrokeMgr.getInstance().resetStroke();
            writeView.clear();
            writeView.mIsFinish = true;
        }
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandWriteView(Context context) {
        super(context);
    }

    /**
     * The bitmap only grows. If the new size fits inside the current bitmap, it returns early and
     * keeps the bitmap and the script. Otherwise it re-initialises the script and allocates the
     * larger size in each dimension: old 800x400 with new 600x500 gives 800x500. mViewWidth and
     * mViewHeight are updated even on the early return, because isBitmapValid checks bounds
     * against them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mViewWidth = w;
        this.mViewHeight = h;

        final int curWidth = getCurrentWidth();
        final int curHeight = getCurrentHeight();
        Logger.logDebug(TAG, "onSizeChanged width : " + w + ", oldWidth : " + oldw + ", curWidth : "
                        + curWidth + ", height : " + h + ", oldHeight : " + oldh + ", curHeight : "
                        + curHeight);
        if (mViewWidth <= curWidth && mViewHeight <= curHeight) {
            return;
        }

        reInitScript();

        int maxWidth = curWidth;
        int maxHeight = curHeight;

        if (mViewWidth > curWidth) {
            maxWidth = mViewWidth;
        }

        if (mViewHeight > curHeight) {
            maxHeight = mViewHeight;
        }

        if (maxWidth <= 0 || maxHeight <= 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        synchronized (S_LOCK) {
            if (null != mBitmap) {
                // Old ink is copied at the origin into the new bitmap under the lock, so a
                // concurrent drawBmp never writes to a half-replaced bitmap.
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mBitmap = bitmap;
        }
        mCanvas = canvas;
        mCanvas.drawColor(DEFAULT_SCRIPT_BIT_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = measureWidth(widthMeasureSpec);
        final int heightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureWidth(int measureSpec) {
        int result = View.MeasureSpec.getSize(measureSpec);
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = View.MeasureSpec.getSize(measureSpec);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (S_LOCK) {
            Logger.logDebug(TAG, "onDraw bitmap : " + mBitmap);
            if (mBitmap != null) {
                canvas.getClipBounds(mRect);
                canvas.drawBitmap(mBitmap, mRect, mRect, mPaint);
            }
        }
    }

    public void setService(LatinIME latinIme) {
        this.mLatinIme = latinIme;
    }

    public void setCallback(FullScreenWriteCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Skips initialisation until the view has a measured size, since init hands the measured width
     * and height to initNewScript for script type 3.
     */
    public void initIfNeeded() {
        Logger.logDebug(TAG, "initIfNeeded");
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            Logger.logDebug(TAG, "initIfNeeded ignore with width : " + width + ", height : "
                            + height);
            return;
        }

        reInitScript();
    }

    /**
     * After recycling, getCurrentWidth and getCurrentHeight return 0, so the next onSizeChanged
     * allocates a new bitmap; until then isBitmapValid rejects every draw.
     */
    public void recycleBitmap() {
        Logger.logDebug(TAG, "recycleBitmap");
        synchronized (S_LOCK) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
        mCanvas = null;
    }

    public void setFullScreen(boolean fullScreen) {
        mIsFullScreen = fullScreen;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while LatinIME reports a custom keyboard as handling input.
        if (mLatinIme != null && mLatinIme.isCustomKeyboardHandled(false)) {
            return false;
        }

        if (null == event) {
            return false;
        }

        boolean ret = true;
        final int act = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // (0, 0) serves as the unset marker, so a gesture that truly starts at the origin takes
        // its first point from a later event instead.
        if (mFirstX == 0 && mFirstY == 0) {
            mFirstX = x;
            mFirstY = y;
        }
        // Removing the pending timer here lets a new stroke join the strokes already waiting for
        // recognition.
        if (act == MotionEvent.ACTION_DOWN) {
            stopUpTimer();
            setStrokeCoordinates(x, y);
        } else if (act == MotionEvent.ACTION_MOVE) {
            // feed the batched historical points first
            final int len = event.getHistorySize();
            for (int i = 0; i < len; i++) {
                x = (int) event.getHistoricalX(i);
                y = (int) event.getHistoricalY(i);
                setStrokeCoordinates(x, y);
            }
            // Batched historical points come before the event's current position, so the points
            // stay in time order.
            x = (int) event.getX();
            y = (int) event.getY();

            setStrokeCoordinates(x, y);
        } else if (act == MotionEvent.ACTION_UP) {
            performClick();
            onUpEventInternal(x, y);
            // The first point is reset after onUpEventInternal has used it for the tap test.
            mFirstX = 0;
            mFirstY = 0;

            // For debug
            Logger.logInfo(TAG, "onTouchEvent stroke count : "
                    + StrokeMgr.getInstance().getStrokeCount());
        }

        return ret;
    }

    /**
     * Coordinates are cast to short for StrokeMgr, so values outside the short range wrap;
     * HandWriteManager receives the full int for ink rendering.
     */
    private void setStrokeCoordinates(int x, int y) {
        StrokeMgr.getInstance().addStroke((short) x, (short) y);
        HandWriteManager.getInstance().getScript(x, y);
    }

    /**
     * Appends the stroke terminator, then decides between a tap and a write. With the threshold of
     * 2, a gesture that starts at (100, 100) and ends at (102, 99) counts as a tap.
     */
    private void onUpEventInternal(int x, int y) {
        Logger.logDebug(TAG, "onUpEventInternal eventX :" + x + ", eventY : " + y);

        StrokeMgr.getInstance().addStroke((short) POINT_END, (short) POINT_ZERO);

        if (mLatinIme != null && mLatinIme.isCandidatePopupShowing() && !mIsWriteStart
                && Math.abs(x - mFirstX) <= ENTER_FULL_SCREEN_TOUCH_MODE_MOVE_DISTANCE_THRESHOLD
                && Math.abs(y - mFirstY) <= ENTER_FULL_SCREEN_TOUCH_MODE_MOVE_DISTANCE_THRESHOLD) {
            // a tap without movement: show the screen touch monitor instead of writing
            mLatinIme.showMonitorScreenTouch();
            if (mIsFinish) {
                commitFirstWord();
                mIsFinish = false;
            }
        } else {
            // show hand write
            HandWriteManager.getInstance().getScript(x, y);
            HandWriteManager.getInstance().getScript(POINT_END, POINT_ZERO);
            startUpTimer();
        }

    }

    /**
     * Commits the first suggestion and reports it as clicked at index 0, but only when suggestions
     * exist and input is pending; otherwise it just finishes the composing text.
     */
    private void commitFirstWord() {
        if (mLatinIme != null) {
            List<CandidateWord> words = mLatinIme.getCandidateViewContainer()
                    .getCurrentShowCandidateView().getSuggestions();
            if (!words.isEmpty() && mLatinIme.hasPendingInput()) {
                CandidateWord word = words.get(0);
                mLatinIme.commitText(word.resolveText().toString());
                mLatinIme.reportCandidateClick(0, word, true);
            } else {
                mLatinIme.finishComposingInput();
            }
        }
    }

    /**
     * If the previous recognition finished, its first candidate is committed before the new
     * writing begins, so each burst of writing yields a separate word. The timer is then restarted
     * for the full 400 ms.
     */
    private void startUpTimer() {
        mIsWriteStart = true;
        mHandler.removeMessages(MSG_TIME_UP);
        // commit first suggestion on candidate view
        if (mIsFinish) {
            commitFirstWord();
        }
        mIsFinish = false;
        Message timeMsg = mHandler.obtainMessage(MSG_TIME_UP);
        mHandler.sendMessageDelayed(timeMsg, MSG_TIME_UP_DELAY);
    }

    /**
     * Runs on touch down: it cancels recognition and, in full-screen mode, tells the host that
     * writing has begun.
     */
    private void stopUpTimer() {
        Logger.logDebug(TAG, "stopUpTimer.");
        mHandler.removeMessages(MSG_TIME_UP);
        if (null != mLatinIme) {
            mLatinIme.isCustomKeyboardHandled(false);
        }

        if (mIsFullScreen) {
            if (mCallback != null) {
                mCallback.updateLayout(true);
            }
        }
    }

    /**
     * Erases the ink pixels, sends (-1, -1) to reset the engine's script state, and invalidates
     * the whole view.
     */
    public void clear() {
        Logger.logDebug(TAG, "clear");
        synchronized (S_LOCK) {
            if (this.mBitmap != null) {
                mBitmap.eraseColor(DEFAULT_SCRIPT_BIT_COLOR);
            }
        }
        HandWriteManager.getInstance().getScript(POINT_END, POINT_END);
        invalidate();
    }

    /**
     * Returns 0 when there is no bitmap or it is recycled, so onSizeChanged treats it as too small
     * and allocates a new one.
     */
    private int getCurrentWidth() {
        synchronized (S_LOCK) {
            if (null == mBitmap) {
                return 0;
            }
            if (mBitmap.isRecycled()) {
                return 0;
            }
            return mBitmap.getWidth();
        }
    }

    private int getCurrentHeight() {
        synchronized (S_LOCK) {
            if (null == mBitmap) {
                return 0;
            }
            if (mBitmap.isRecycled()) {
                return 0;
            }
            return mBitmap.getHeight();
        }
    }

    /**
     * Rebuilds the paint from the saved pen colour and the engine's stroke width. Script type 3
     * uses initNewScript with the measured size and the int-pixel callback; every other type uses
     * the short-mask callback.
     */
    private void init() {
        int color = Settings.getInstance().getHandWritePenColor(ChocolateApp.getInstance(),
                                                                0xFF000000);
        synchronized (S_LOCK) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(HandWriteManager.getInstance().getScriptWidth());
            mPaint.setColor(color);
        }
        mScriptColor = color;

        if (HandWriteManager.getInstance().getScriptType() == 3) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            HandWriteManager.getInstance().initNewScript(width, height, new NewScriptCallback());
        } else {
            HandWriteManager.getInstance().initScript(new ScriptCallback());
        }
    }

    /**
     * The current script is uninitialised before init registers a new callback with the updated
     * pen colour and size.
     */
    private void reInitScript() {
        HandWriteManager.getInstance().uninitScript();
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.logDebug(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Treats imgBit as a row-major mask: each 0 entry paints one pixel in the combined colour, and
     * other entries leave the pixel untouched. With width 4, index 9 is row 2, column 1, which
     * paints pixel (x + 1, y + 2). Pixels past the bitmap's actual size are skipped.
     */
    private boolean drawBmp(jtScriptPoint points, int imgBitWidth, int imgBitHeight, int color,
            short[] imgBit) {
        final int x = points.getX();
        final int y = points.getY();
        if (false == isBitmapValid(x, y, imgBitWidth, imgBitHeight)) {
            return false;
        }

        int myColor = color | mScriptColor;
        synchronized (S_LOCK) {
            // the actual size of mBitmap
            final int widthBitmap = mBitmap.getWidth();
            final int heightBitmap = mBitmap.getHeight();
            for (int row = 0; row < imgBitHeight; row++) {
                for (int line = 0; line < imgBitWidth; line++) {
                    int index = imgBitWidth * row + line;
                    if (imgBit[index] == 0) {
                        final int i = line + x;
                        final int j = row + y;
                        if (i >= widthBitmap || j >= heightBitmap) {
                            continue;
                        }
                        mBitmap.setPixel(i, j, myColor);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Merges the incoming image with what is already drawn: where an incoming pixel is 0 and the
     * existing pixel is not, the existing pixel is kept, so transparent areas do not erase earlier
     * ink. imgBit is overwritten in place and must hold imgBitWidth * imgBitHeight values.
     */
    private boolean drawBmp(int x, int y, int imgBitWidth, int imgBitHeight, int[] imgBit) {
        if (!isBitmapValid(x, y, imgBitWidth, imgBitHeight)) {
            return false;
        }
        synchronized (S_LOCK) {
            final int SIZE = imgBit.length;
            int[] row = new int[SIZE];
            mBitmap.getPixels(row, 0, imgBitWidth, x, y, imgBitWidth, imgBitHeight);
            for (int i = 0; i < row.length; i++) {
                if (imgBit[i] == 0) {
                    if (row[i] != 0) {
                        imgBit[i] = row[i];
                    }
                }
            }
            mBitmap.setPixels(imgBit, 0, imgBitWidth, x, y, imgBitWidth, imgBitHeight);
        }
        return true;
    }

    /**
     * A bitmap can be drawn on only if it exists, is mutable and is not recycled.
     */
    private boolean isBitmapValid() {
        synchronized (S_LOCK) {
            if (null == mBitmap) {
                Logger.logError(TAG, "isBitmapValid bitmap is null?");
                return false;
            }

            if (!mBitmap.isMutable()) {
                Logger.logError(TAG, "isBitmapValid bitmap is immutable?");
                return false;
            }

            if (mBitmap.isRecycled()) {
                Logger.logError(TAG, "isBitmapValid bitmap is recycled?");
                return false;
            }
        }

        return true;
    }

    /**
     * The region must start at non-negative coordinates and end strictly inside the view size, not
     * the bitmap size: on a view 100 wide, x 90 with width 10 gives 100 >= 100 and is rejected.
     */
    private boolean isBitmapValid(int pointX, int pointY, int imgBitWidth, int imgBitHeight) {
        Logger.logDebug(TAG, "isBitmapValid pointX : " + pointX + ", pointY : " + pointY
                        + ", width : " + imgBitWidth + ", height : " + imgBitHeight);
        if (!isBitmapValid()) {
            return false;
        }

        if (pointX < 0 || pointY < 0) {
            Logger.logError(TAG, "isBitmapValid point coordinates is invalid.");
            return false;
        }

        if (pointX + imgBitWidth >= mViewWidth) {
            Logger.logError(TAG, "isBitmapValid bitmap width is out of range.");
            return false;
        }

        if (pointY + imgBitHeight >= mViewHeight) {
            Logger.logError(TAG, "isBitmapValid bitmap height is out of range.");
            return false;
        }
        return true;
    }

    /**
     * Posts the region to the handler instead of invalidating directly; the handler turns the
     * origin and size into a Rect.
     */
    private void invalidate(jtScriptPoint points, final int imgBitWidth, final int imgBitHeight) {
        Logger.logDebug(TAG, "invalidate");
        Message message = mHandler.obtainMessage(MSG_INVALIDATE, points);
        Bundle data = message.getData();
        data.putInt(INVALIDATE_WIDTH, imgBitWidth);
        data.putInt(INVALIDATE_HEIGHT, imgBitHeight);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Engine callback for short-mask images; a redraw is scheduled only when drawBmp accepted the
     * region.
     */
    public class ScriptCallback implements jtScriptGetScriptCB {

        @Override
        public void callBackProc(short[] imgBit, jtScriptPoint points, int imgBitWidth,
                int imgBitHeight, int color) {
            Logger.logDebug(TAG, "ScriptCallback callBackProc.");
            if (null == imgBit || null == points) {
                Logger.logError(TAG, "ScriptCallback img or points is null.");
                return;
            }

            if (drawBmp(points, imgBitWidth, imgBitHeight, color, imgBit)) {
                invalidate(points, imgBitWidth, imgBitHeight);
            }
        }

    }

    /**
     * Callback for int-pixel images, registered only when the script type is 3.
     */
    public class NewScriptCallback implements jtScriptGetNewScriptCB {

        @Override
        public void callBackProc(int[] imgBit, jtScriptPoint points, int imgBitWidth,
                int imgBitHeight, int color) {
            Logger.logDebug(TAG, "NewScriptCallback callBackProc.");
            if (null == imgBit || null == points) {
                Logger.logError(TAG, "NewScriptCallback img or points is null.");
                return;
            }

            if (drawBmp(points.getX(), points.getY(), imgBitWidth, imgBitHeight, imgBit)) {
                invalidate(points, imgBitWidth, imgBitHeight);
            }
        }

    }
}
