/*
 * Shows candidate words as a vertical, touch-scrollable list drawn straight onto the canvas. Touch
 * events go to onTouchEvent: a GestureDetector turns drags and flings into scrolling (through a
 * Scroller and computeScroll), and everything else becomes a tap. While drawing, drawCandidates
 * lays out the rows, hit-tests lastTouchY to pick selectedWord and selectedIndex, and calls
 * settleScroll until the view reaches targetScrollY. Tap-up posts a message to actionHandler,
 * whose finishTouch commits the picked word to the LatinIME service or settles a scroll.
 * setSuggestions must run before a non-empty list is drawn, because drawing writes into the layout
 * arrays it allocates.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ime.TextEntryState;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.ui.theme.VerticalCandidateTheme;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.inputmethod.intelligent.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VerticalCandidateView extends View {
    /**
     * Message codes for actionHandler; ActionHandler.handleMessage dispatches on them, and they
     * are cleared with removeMessages before being posted again.
     */
    private static final int ACTION_WHAT_RESET_PRESSED_STATE = 4;

    private static final int ACTION_WHAT_ACTION_UP = 5;

    private static final int ACTION_WHAT_LONG_PRESS = 6;

    private static final int ACTION_WHAT_SCROLL_BAR = 7;

    /**
     * onFling clamps vertical fling speed to plus or minus this value before it reaches the
     * Scroller.
     */
    private static final int MAX_VELOCITY_Y = 2500;

    /**
     * onFling ignores a fling when both velocity components are at or below this.
     */
    private static final int MIN_VELOCITY = 500;

    /**
     * Pixels that settleScroll moves per call toward targetScrollY.
     */
    private static final int SCROLL_SPEED_DEFAULT = 40;

    /**
     * Pixels of finger travel on either axis before a gesture becomes a scroll or a pending long
     * press is dropped.
     */
    private static final int SCROLL_DISTANCE = 20;

    /**
     * Delay after touch-down before the pressed flag is cleared, which is when the highlight
     * starts to show.
     */
    private static final int SCROLL_DELAY_MILLI_SECOND = 120;

    private static final int VERTICAL_SEPARATOR_MARGIN = 10;

    private static final int DRAW_BAR_LINE = 1;

    private static final int POS_ZERO = 0;

    /**
     * Horizontal room kept free when a word that is too wide is squeezed with setTextScaleX.
     */
    private static final int EXTRA_RECT_PAD_PIXEL = 2;

    private static final int CANDIDATE_TYPE_WORD = 0;

    private static final int CANDIDATE_TYPE_PINYIN = 1;

    private static final int TRANS_WITHE = 0x33000000;

    /**
     * Divisor of two used to center both the baseline and the text x position.
     */
    private static final int BASELINE_INTERVAL = 2;

    private static final float TEXT_SCALE = 1.0f;


    private Context context;

    private Paint paint;

    private Scroller scroller;

    private GestureDetector gestureDetector;

    private LatinIME imeService;

    /**
     * List owned by the view and refilled by copying in setSuggestions; drawing and hit testing
     * read it in index order.
     */
    private List<CandidateWord> suggestions;

    /**
     * Word under the last touch, picked while drawing and committed on tap-up; finishTouch clears
     * it after each touch.
     */
    private CandidateWord selectedWord;

    private boolean isPredictive;

    /**
     * Value of selectedIndex at touch-down, restored when the gesture turns into a scroll.
     */
    private int savedSelectedIndex;

    private int selectedIndex = -1;

    /**
     * Touch y in view coordinates, or -1 when there is no touch; drawCandidates adds the scroll
     * offset to find the touched row.
     */
    private int lastTouchY = -1;

    // initial touch x coordinate
    private int downX = -1;

    // initial touch y coordinate
    private int downY = -1;

    /**
     * Created on first draw from the background drawable's padding; its top inset becomes the top
     * edge of the highlight.
     */
    private Rect backgroundPadding;

    /**
     * Per-row heights and top offsets, sized in setSuggestions and filled by recordItemLayout
     * during each draw.
     */
    private int[] itemHeights;

    private int[] itemOffsets;

    private int normalTextColor;

    private int selectedTextColor;

    private int textDescent;

    /**
     * Set once onScroll passes SCROLL_DISTANCE; while it is set, drawing picks no word and tap-up
     * settles the scroll instead of committing.
     */
    private boolean isScrolling;

    // default height of an candidateItem of candidate view
    private int defaultItemHeight;

    // total height of all drawn candidate items
    private int contentHeight;

    // height of an candidateItem of candidate view
    private int themeItemHeight;

    private Drawable highlightDrawable;

    private Drawable separatorDrawable;

    private int textSize;

    private ThemeManager themeManager;

    /**
     * While set, tap-up delivers no click and drawing shows no highlight.
     */
    private boolean longPressTriggered;

    private boolean isLongPressPending;

    /**
     * True for SCROLL_DELAY_MILLI_SECOND after touch-down; drawHighlight draws nothing while it is
     * set.
     */
    private boolean isPressed;

    /**
     * Set when an ACTION_UP message has been posted and finishTouch has not yet handled it.
     */
    private boolean isClickPending;

    private final Rect textBounds = new Rect();

    /**
     * Scroll position the view moves toward; drawCandidates keeps calling settleScroll each frame
     * until getScrollY equals it.
     */
    private int targetScrollY;

    /**
     * When set, touches are swallowed and a translucent layer is drawn over the candidates.
     */
    private boolean isDimmed;

    private int candidateType = CANDIDATE_TYPE_WORD;

    /**
     * Limits drawCandidates to one requestLayout per setSuggestions call.
     */
    private boolean layoutRequested = false;

    /**
     * Set while computeScroll is applying fling offsets, so the clamp-and-settle step runs once
     * when the fling ends.
     */
    private boolean isAnimating = false;

    private final Handler actionHandler = new ActionHandler(this);

    /**
     * Construct method
     *
     * @param context context of service
     * @param attrs attribute set
     */
    public VerticalCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Resources res = context.getResources();
        // The context must be the LatinIME service itself; any other context fails this cast.
        LatinIME latinIME = (LatinIME) context;
        themeManager = latinIME.getThemeManager();
        suggestions = new ArrayList<>(10);
        defaultItemHeight = (int) res.getDimension(R.dimen.candidate_matrix_item_height);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(0));
        // applyTheme runs after paint is created because it sets the paint's color and size and
        // reads its descent.
        applyTheme();
        scroller = new Scroller(this.context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // The detector reports only scrolls and flings here, not long presses.
        gestureDetector.setIsLongpressEnabled(false);
        selectedIndex = -1;
        setHorizontalFadingEdgeEnabled(true);
        setVerticalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        // init layout
        scrollTo(POS_ZERO, getScrollY());
    }

    /**
     * Runs the delayed touch messages on the looper of the thread that built the view; it holds
     * the view weakly, and each case rechecks the flag that made its message relevant, so a stale
     * message does nothing.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<VerticalCandidateView> viewRef;

        ActionHandler(VerticalCandidateView candidateView) {
            viewRef = new WeakReference<>(candidateView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null) {
                return;
            }
            VerticalCandidateView view = viewRef.get();
            if (msg == null || view == null) {
                return;
            }
            switch (msg.what) {
                case ACTION_WHAT_RESET_PRESSED_STATE:
                    if (view.isPressed) {
                        view.isPressed = false;
                        view.invalidate();
                    }
                    break;
                case ACTION_WHAT_ACTION_UP:
                    if (view.isClickPending) {
                        view.finishTouch();
                    }
                    break;
                case ACTION_WHAT_LONG_PRESS:
                    if (view.isLongPressPending) {
                        view.markLongPress();
                    }
                    break;
                case ACTION_WHAT_SCROLL_BAR:
                    // Show the scroll bars briefly; they fade out afterwards.
                    view.awakenScrollBars(0, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Padding is read only once, the first time this runs; later background changes are not picked
     * up.
     */
    private void ensureBackgroundPadding() {
        if (backgroundPadding == null) {
            backgroundPadding = new Rect(POS_ZERO, POS_ZERO, POS_ZERO, POS_ZERO);
            if (getBackground() != null) {
                getBackground().getPadding(backgroundPadding);
            }
        }
    }

    private int getDefaultItemHeight() {
        return defaultItemHeight;
    }

    /**
     * Advance the fling animation and keep it within the content.
     *
     * @see View#computeScroll()
     */
    @Override
    public void computeScroll() {
        if (isScrolling && scroller != null) {
            Scroller scroller = this.scroller;
            boolean scrollerNeedsAnimating = false;

            // computeScrollOffset is true while the fling is still moving, and getCurrY then gives
            // the new scroll position.
            if (scroller.computeScrollOffset()) {
                int currentScrollY = getScrollY();
                int distanceY = scroller.getCurrY() - currentScrollY;
                isAnimating = true;

                int startY = currentScrollY + distanceY;
                scrollerNeedsAnimating = true;
                int viewHeight = getHeight();
                int itemHeight = getDefaultItemHeight();

                // Keeps the view's bottom edge at least one default row height into the content:
                // with a 300 px view and 60 px rows, startY cannot go below -240.
                if (startY + viewHeight < itemHeight) {
                    startY = itemHeight - viewHeight;
                    scrollerNeedsAnimating = false;
                    scroller.forceFinished(true);
                }

                // Only when moving down is the top held one row short of the content end, e.g. at
                // 540 for 600 px of content.
                if (distanceY > 0) {
                    if (startY + itemHeight > contentHeight) {
                        startY = contentHeight - itemHeight;
                        scrollerNeedsAnimating = false;
                        scroller.forceFinished(true);
                    }
                }
                targetScrollY = startY;
                scrollTo(getScrollX(), startY);
                postInvalidate();
            }
            // Runs once as the fling ends and clamps the target into 0 to contentHeight minus
            // height: with 200 px of content and a 300 px view, a target of 50 becomes -100 and
            // then 0.
            if (isAnimating && !scrollerNeedsAnimating) {
                isAnimating = false;
                if (targetScrollY > POS_ZERO && (targetScrollY + getHeight()) > contentHeight) {
                    targetScrollY = contentHeight - getHeight();
                }
                if (targetScrollY < POS_ZERO) {
                    targetScrollY = POS_ZERO;
                }
                // Step towards the clamped target position.
                settleScroll();
            }
            if (!isScrolling && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    /**
     * The scroll bar range is the drawn content height, so it is 0 until the first draw after new
     * suggestions.
     */
    @Override
    public int computeVerticalScrollRange() {
        return contentHeight;
    }

    public int getCandidateType() {
        return candidateType;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public LatinIME getService() {
        return imeService;
    }

    public List<CandidateWord> getSuggestions() {
        return suggestions;
    }

    /**
     * @see View#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * OnDraw
     *
     * @see View#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawCandidates(canvas);
        if (isDimmed && paint != null) {
            paint.setColor(TRANS_WITHE);
            canvas.drawRect(POS_ZERO, POS_ZERO, getWidth(), getHeight(), paint);
        }
    }

    /**
     * OnTouchEvent
     *
     * @see android.view.View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // When the custom keyboard handles input, the touch is not consumed and passes on; when a
        // custom keyboard is shown or the view is dimmed, the touch is swallowed.
        if (imeService != null && imeService.isCustomKeyboardHandled(false)) {
            // Disable Suggestions Bar
            return false;
        }
        if ((imeService != null && imeService.isCustomKeyboardShown()) || isDimmed) {
            // Always consume tap events when touch event is disabled
            return true;
        }
        if (me == null) {
            Logger.logInfo("VerticalCandidateView", "onTouchEvent me is null.");
            return true;
        }
        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            savedSelectedIndex = selectedIndex;
            // A down that lands during a fling only sets downX to -1, so this event and every
            // later event of the gesture are swallowed until the next down.
            if (scroller != null && scroller.computeScrollOffset()) {
                downX = -1;
                return true;
            }
        } else if (downX == -1) {
            return true;
        }
        // Let the gesture detector handle scrolls and flings first.
        boolean stopProcess = gestureDetector.onTouchEvent(me) && action != MotionEvent.ACTION_UP;
        if (stopProcess) {
            return true;
        }
        // Stored before dispatch so the next draw hit-tests this position.
        lastTouchY = y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleTapUp();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            actionHandler.sendEmptyMessageDelayed(ACTION_WHAT_SCROLL_BAR, getScrollBarDefaultDelayBeforeFade());
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Types other than word and pinyin keep the previous text size.
     */
    public void setCandidateType(int type) {
        candidateType = type;
        if (candidateType == CANDIDATE_TYPE_WORD) {
            textSize = themeManager.getVerticalCandidateTheme().getVerticalTextSize();
        } else if (candidateType == CANDIDATE_TYPE_PINYIN) {
            textSize = themeManager.getVerticalCandidateTheme().getVerticalPinyinTextSize();
        }
        paint.setTextSize(textSize);
    }

    /**
     * Set highlight
     *
     * @param selectedIndex Selected index.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Set highlight by value.
     *
     * @param value The value to be set.
     */
    public void setSelectedPinyinIndexByPinyin(String value) {
        // Only pinyin mode tracks a selection this way; an unmatched value gives -1, so no row is
        // emphasised.
        if (candidateType == CANDIDATE_TYPE_PINYIN) {
            selectedIndex = indexOfWord(value);
        }
    }

    /**
     * Set service to CandidateView
     *
     * @param service service
     */
    public void setService(LatinIME service) {
        imeService = service;
    }

    /**
     * Finish touch, i.e. show selected candidate.
     */
    private void finishTouch() {
        // Runs from the ACTION_UP message, or from a new touch-down that arrives before that
        // message; removing the message keeps the touch from finishing twice.
        if (isClickPending) {
            actionHandler.removeMessages(ACTION_WHAT_ACTION_UP);
            isClickPending = false;
        }
        if (!isScrolling) {
            commitSelection();
        } else {
            // Clamp the target position to the content and settle there.
            if (targetScrollY > POS_ZERO && (targetScrollY + getHeight()) > contentHeight) {
                targetScrollY = contentHeight - getHeight();
            }
            if (targetScrollY < POS_ZERO) {
                targetScrollY = POS_ZERO;
            }
            settleScroll();
            // Drawing may have moved the selection before scrolling began, so the index from
            // touch-down is restored.
            selectedIndex = savedSelectedIndex;
        }
        isPressed = false;
        // Clearing the word and lastTouchY removes the highlight and keeps the next draw from
        // picking the word again.
        selectedWord = null;
        resetHighlight();
        requestLayout();
    }

    private void commitSelection() {
        if (selectedWord != null) {
            // Predictive lists skip the text-change callback; otherwise the callback gets the top
            // suggestion and the chosen one.
            if (!isPredictive && !Tools.isEmptyList(suggestions)) {
                // Tell UserBehavior that user commit a candidate
                TextEntryState.onTextChanged(
                        suggestions.get(POS_ZERO).getContent(), selectedWord.getContent());
            }
            if (imeService != null) {
                imeService.playKeyClick(5);
            }
            // A word is reported and committed only with a valid index; drawCandidates sets the
            // word and the index together.
            if (-1 != selectedIndex) {
                LatinIME latinIME = LatinIME.getInstance();
                if (latinIME != null) {
                    int currentKeyboardId = latinIME.getKeyboardSwitcher().getCurrentMode();
                    HwReportManager.getInstance().reportKeyName(
                            selectedWord.getContent().toString(), currentKeyboardId, 1);
                }
                // If it is a real touch to select the candidate
                if (imeService != null) {
                    imeService.updateComposingWithCandidate(selectedIndex, selectedWord);
                }
            }
        }
    }

    private void applyTheme() {
        if (themeManager != null) {
            // Drawn rows use this themed height, while the scroll limits use defaultItemHeight.
            themeItemHeight = CommonUtils.scaleWidth(themeManager.getKeyboardDimenInfo().getCandidateVertItemHeight());
            VerticalCandidateTheme theme = themeManager.getVerticalCandidateTheme();
            normalTextColor = theme.getTextColor();
            selectedTextColor = theme.getSelectedTextColor();
            textSize = theme.getVerticalTextSize();
            highlightDrawable = theme.getHighlightDrawable();
            separatorDrawable = theme.getSeparatorDrawable();
        }
        if (paint != null) {
            paint.setColor(normalTextColor);
            paint.setTextSize(textSize);
            textDescent = (int) (paint.descent());
        }
    }

    private boolean hasSuggestions() {
        return suggestions != null && suggestions.size() > 0;
    }

    private void resetHighlight() {
        lastTouchY = -1;
        invalidate();
    }

    /**
     * scroll Scroller 's position
     */
    private void settleScroll() {
        // Moves at most SCROLL_SPEED_DEFAULT per call and snaps to the target when the next step
        // would pass it: from 0 to 100 it goes 40, 80, 100. Each call invalidates, and the next
        // draw calls it again until the target is reached.
        int scrollY = getScrollY();
        if (targetScrollY > scrollY) {
            scrollY += SCROLL_SPEED_DEFAULT;
            if (scrollY >= targetScrollY) {
                // compute to target scroll y
                scrollTo(getScrollX(), targetScrollY);
                requestLayout();
            } else {
                scrollTo(getScrollX(), scrollY);
            }
        } else {
            scrollY -= SCROLL_SPEED_DEFAULT;
            if (scrollY <= targetScrollY) {
                // compute to target scroll y
                scrollTo(getScrollX(), targetScrollY);
                requestLayout();
            } else {
                scrollTo(getScrollX(), scrollY);
            }
        }
        invalidate();
    }

    /**
     * On tap up.
     */
    private void handleTapUp() {
        if (isLongPressPending) {
            actionHandler.removeMessages(ACTION_WHAT_LONG_PRESS);
            isLongPressPending = false;
        }
        // After a long press no click is delivered; otherwise the press state is dropped and
        // finishTouch is queued as a message, and a new touch-down before that message runs
        // finishes the tap itself.
        if (!longPressTriggered) {
            performClick();
            isPressed = false;
            // remove message for pressing
            actionHandler.removeMessages(ACTION_WHAT_RESET_PRESSED_STATE);
            invalidate();
            // remove pending msg
            actionHandler.removeMessages(ACTION_WHAT_ACTION_UP);
            actionHandler.sendMessage(actionHandler.obtainMessage(ACTION_WHAT_ACTION_UP));
            isClickPending = true;
        }
    }

    /**
     * Mark that a long press was triggered.
     */
    private void markLongPress() {
        isLongPressPending = false;
        actionHandler.removeMessages(ACTION_WHAT_LONG_PRESS);
        longPressTriggered = true;
    }

    /**
     * Draw candidates.
     *
     * @param canvas Canvas to draw.
     */
    private void drawCandidates(Canvas canvas) {
        // contentHeight is rebuilt on every draw, so it stays 0 while there are no suggestions.
        contentHeight = 0;
        if (!hasSuggestions()) {
            return;
        }
        if (canvas == null) {
            return;
        }
        ensureBackgroundPadding();
        int suggestionSize = suggestions.size();
        int currentTop = POS_ZERO;
        int scrollY = getScrollY();
        int itemWidth = getWidth();
        int rectHeight = themeItemHeight;
        // Rows are stacked from the top, each themeItemHeight tall; null entries are skipped, take
        // no space and keep their index.
        for (int i = POS_ZERO; i < suggestionSize; i++) {
            CandidateWord word = suggestions.get(i);
            if (word == null) {
                continue;
            }
            recordItemLayout(currentTop, rectHeight, i);
            // Whether the last touch falls inside this item
            boolean checkX = (lastTouchY != -1 && (lastTouchY + scrollY) >= currentTop &&
                    (lastTouchY + scrollY) < currentTop + rectHeight);
            // If currently pressed character, draw a rectangle
            if (!isScrolling && !longPressTriggered && checkX) {
                // The touch is mapped into content coordinates by adding scrollY: with 80 px rows,
                // scrollY 100 and touch y 50, the point 150 falls in row 1 (80 to 160), which
                // becomes the selection.
                drawHighlight(canvas, currentTop, itemWidth, rectHeight);
                selectedWord = word;
                selectedIndex = i;
            }
            // Only pinyin mode draws the selected row in the selected color.
            boolean fontEmphasized = CANDIDATE_TYPE_PINYIN == candidateType && selectedIndex == i;
            paint.setColor(textColorFor(fontEmphasized));
            // Centers the text vertically: for an 80 px row, 40 px text and a 10 px descent, the
            // baseline lands at top plus 55.
            int baseline = (int) (rectHeight + paint.getTextSize() - textDescent) / BASELINE_INTERVAL + currentTop;
            int x = itemWidth / BASELINE_INTERVAL;
            CharSequence displaySuggestion = word.getContent();
            float textWidth = paint.measureText(displaySuggestion, POS_ZERO, displaySuggestion.length());
            float textScaleX = TEXT_SCALE;
            // Words that are too wide are squeezed: a 196 px word in a 100 px row gets a scale of
            // 98 / 196 = 0.5, and the scale is reset after each row.
            if (textWidth > itemWidth - EXTRA_RECT_PAD_PIXEL) {
                textScaleX = (itemWidth - EXTRA_RECT_PAD_PIXEL) / textWidth;
                paint.setTextScaleX(textScaleX);
            }
            x = alignTextX(displaySuggestion, x, textWidth, paint);
            canvas.drawText(displaySuggestion, POS_ZERO, displaySuggestion.length(), x, baseline, paint);
            drawSeparator(canvas, currentTop, suggestionSize, rectHeight, i);
            paint.setTextScaleX(TEXT_SCALE);
            currentTop += rectHeight;
        }
        contentHeight = currentTop;
        if (!layoutRequested) {
            layoutRequested = true;
            requestLayout();
        }
        // Drawing drives the settle animation: while the view is not at targetScrollY,
        // settleScroll moves one step and invalidates, which brings another draw.
        if (targetScrollY != scrollY) {
            // If scrolling succeed, the target position should be scroll position.
            settleScroll();
        }
    }

    private void handleTouchMove(int x, int y) {
        // A pending long press is dropped once the finger moves past SCROLL_DISTANCE on either
        // axis.
        if (isLongPressPending) {
            int deltaY = Math.abs(downY - y);
            int deltaX = Math.abs(downX - x);
            if (SCROLL_DISTANCE < deltaY || SCROLL_DISTANCE < deltaX) {
                isLongPressPending = false;
                actionHandler.removeMessages(ACTION_WHAT_LONG_PRESS);
            }
        }
        // Redraws so the highlight follows lastTouchY.
        invalidate();
    }

    /**
     * Offsets are rewritten on every draw; a height is kept from the first draw that sets it.
     */
    private void recordItemLayout(int currentTop, int rectHeight, int i) {
        itemOffsets[i] = currentTop;
        if (itemHeights[i] == POS_ZERO) {
            itemHeights[i] = rectHeight;
        }
    }

    private void drawSeparator(Canvas canvas, int currentTop, int suggestionSize, int rectHeight, int i) {
        // Moves the origin to the row's bottom edge and draws a 1 px line inset
        // VERTICAL_SEPARATOR_MARGIN dp on each side, skipping the last row and single-row lists,
        // then restores the origin.
        canvas.translate(POS_ZERO, rectHeight + currentTop);
        if (suggestionSize > DRAW_BAR_LINE && i != suggestionSize - DRAW_BAR_LINE && separatorDrawable != null) {
            separatorDrawable.setBounds(
                    ViewUtil.dipToPx(context, VERTICAL_SEPARATOR_MARGIN),
                    POS_ZERO,
                    getWidth() - ViewUtil.dipToPx(context, VERTICAL_SEPARATOR_MARGIN),
                    DRAW_BAR_LINE);
            separatorDrawable.draw(canvas);
        }
        canvas.translate(POS_ZERO, -rectHeight - currentTop);
    }

    private void drawHighlight(Canvas canvas, int currentTop, int itemWidth, int rectHeight) {
        canvas.translate(POS_ZERO, currentTop);
        // Nothing is drawn during the short pressed window after touch-down; the top edge follows
        // the background's top padding.
        if (!isPressed && highlightDrawable != null) {
            highlightDrawable.setBounds(POS_ZERO, backgroundPadding.top, itemWidth, rectHeight);
            highlightDrawable.draw(canvas);
        }
        canvas.translate(POS_ZERO, -currentTop);
    }

    private int alignTextX(CharSequence suggestion, int x, float textWidth, Paint paint) {
        int newX = x;
        // For word candidates with a highlight, x shifts so that the visible ink, not the advance
        // width, is centered: a width of 100 with ink from 6 to 96 gives fixX 5 and moves x by -1.
        if (candidateType == CANDIDATE_TYPE_WORD && highlightDrawable != null) {
            paint.getTextBounds(suggestion.toString(), POS_ZERO, suggestion.length(), textBounds);
            int fixX = (int) (textWidth - (textBounds.right - textBounds.left)) / BASELINE_INTERVAL;
            if (textBounds.left != fixX) {
                newX += fixX - textBounds.left;
            }
        }
        return newX;
    }

    @ColorInt
    private int textColorFor(boolean fontEmphasized) {
        return fontEmphasized ? selectedTextColor : normalTextColor;
    }

    private int indexOfWord(String value) {
        if (value != null && suggestions != null) {
            for (CandidateWord word : suggestions) {
                // Compares resolved text; indexOf gives the position of the first equal element.
                if (value.equals(word.resolveText().toString())) {
                    return suggestions.indexOf(word);
                }
            }
        }
        return -1;
    }

    /**
     * Show Candidate's suggestions
     *
     * @param suggestions candidate words
     * @param isPredictive Is PredictiveCandidateMode
     */
    public void setSuggestions(List<CandidateWord> suggestions, boolean isPredictive) {
        // Copies the words into the view's own list, sizes the layout arrays to match, stops any
        // fling and returns to the top.
        clearSuggestions();
        if (suggestions != null && this.suggestions != null) {
            this.suggestions.addAll(suggestions);
            int size = this.suggestions.size();
            itemHeights = new int[size];
            itemOffsets = new int[size];
        }
        this.isPredictive = isPredictive;
        // Allows one more layout request once the next draw has measured the new content.
        layoutRequested = false;
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        targetScrollY = POS_ZERO;
        scrollTo(getScrollX(), targetScrollY);
        invalidate();
    }

    private void clearSuggestions() {
        if (!Tools.isEmptyList(suggestions)) {
            suggestions.clear();
        }
        lastTouchY = -1;
        selectedWord = null;
        invalidate();
    }

    private void onTouchDown(int x, int y) {
        // A tap whose queued ACTION_UP has not run yet is finished first, so it commits before
        // this touch starts.
        if (isClickPending) {
            finishTouch();
        }
        downX = x;
        downY = y;
        isScrolling = false;
        longPressTriggered = false;
        isPressed = true;
        actionHandler.removeMessages(ACTION_WHAT_RESET_PRESSED_STATE);
        // The highlight stays hidden until this message clears isPressed.
        actionHandler.sendMessageDelayed(
                actionHandler.obtainMessage(ACTION_WHAT_RESET_PRESSED_STATE),
                SCROLL_DELAY_MILLI_SECOND);
        invalidate();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Rewrite onFling
         *
         * @param startEvent start event
         * @param endEvent end event
         * @param velocityX velocity x
         * @param velocityY velocity y
         * @return whether the fling was handled
         */
        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent,
                               float velocityX, float velocityY) {
            // A fling counts only after onScroll has started scrolling.
            if (!isScrolling || scroller == null) {
                return false;
            }
            // ignore flings that are slow in both directions
            if (Math.abs(velocityY) <= MIN_VELOCITY && Math.abs(velocityX) <= MIN_VELOCITY) {
                return false;
            }

            // Velocity is clamped and inverted because dragging up moves the content toward higher
            // scroll values; the fling range lets the view overshoot, and computeScroll pulls it
            // back.
            if (velocityY > MAX_VELOCITY_Y) {
                velocityY = MAX_VELOCITY_Y;
            } else if (velocityY < -MAX_VELOCITY_Y) {
                velocityY = -MAX_VELOCITY_Y;
            }
            scroller.fling(POS_ZERO, getScrollY(), POS_ZERO, -(int) velocityY,
                    POS_ZERO, POS_ZERO, POS_ZERO - getHeight(), contentHeight);
            // computeScroll sets this again when it applies its first offset.
            isAnimating = false;
            invalidate();
            return true;
        }

        /**
         * On scroll
         *
         * @param startEvent start event
         * @param endEvent end event
         * @param distanceX distance x
         * @param distanceY distance y
         * @return whether the scroll was handled
         */
        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent,
                                float distanceX, float distanceY) {
            // Height of one item, used to keep at least one item in view.
            int itemHeight = getDefaultItemHeight();
            int getX;
            int getY;
            // Without both events, the detector's step distances stand in for the total travel.
            if (startEvent == null || endEvent == null) {
                getX = (int) distanceX;
            } else {
                getX = Math.abs((int) startEvent.getX() - (int) endEvent.getX());
            }
            if (startEvent == null || endEvent == null) {
                getY = (int) distanceY;
            } else {
                getY = Math.abs((int) startEvent.getY() - (int) endEvent.getY());
            }

            // start scrolling
            if (!isScrolling) {
                // Scrolling starts once either axis travels SCROLL_DISTANCE from the down point; a
                // mostly horizontal drag turns scrolling on without moving the view.
                if (Math.abs(getY) < SCROLL_DISTANCE && Math.abs(getX) < SCROLL_DISTANCE) {
                    return false;
                }
                isScrolling = true;
                isPressed = false;
                if (Math.abs(getY) < SCROLL_DISTANCE) {
                    invalidate();
                    return true;
                }
            }
            int viewHeight = getHeight();
            // Uses the same limits as computeScroll: with a 300 px view, 60 px rows and 600 px of
            // content, a scroll down stops at 540 and a scroll up stops at -240.
            int scrollYTemp = getScrollY() + (int) distanceY;
            int bottomY = scrollYTemp + viewHeight;
            if (bottomY < itemHeight) {
                scrollYTemp = itemHeight - viewHeight;
            }

            // when scrolling reaches the Bottom, will not scroll
            if (distanceY > 0) {
                if ((scrollYTemp + itemHeight) > contentHeight) {
                    scrollYTemp = contentHeight - itemHeight;
                }
            }
            // Finger scrolling sets the target to the current position, so drawing does not pull
            // the view back.
            targetScrollY = scrollYTemp;
            scrollTo(getScrollX(), scrollYTemp);
            invalidate();
            return true;
        }
    }
}
