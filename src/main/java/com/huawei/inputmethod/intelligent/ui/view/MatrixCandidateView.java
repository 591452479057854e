/*
 * Shows candidate words as rows in a vertically scrolling grid and reports which word the user
 * taps. applySuggestions replaces the list, and the next draw pass lays out every word. Each
 * word's extra parameter object keeps its cell edges, text start and row top, and rowStartIndexes
 * records the index that opens each row. Scrolling, flings and page commands move the scroll
 * position. Near the end of the rows the view fetches another batch from the input method service
 * and lays out again from the last row only. Hit testing runs inside the draw pass, which sets the
 * selected word that a later touch-up commits through a handler message.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.ime.TextEntryState;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWordParam;
import com.huawei.inputmethod.intelligent.report.CandidateScrollReport;
import com.huawei.inputmethod.intelligent.ui.theme.MatrixCandidateTheme;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Candidate view that lays out words in a scrollable matrix.
 *
 */
public class MatrixCandidateView extends View {
    private static final String TAG = "MatrixCandidateView";

    /**
     * Marks a touch coordinate as unset; overlapsTouch rejects it, so no word is highlighted.
     */
    private static final int OUT_OF_BOUNDS = -1;

    /**
     * Value of selectedIndex when no word lies under the touch; handleTouchUp then commits no
     * click.
     */
    private static final int SOFT_MISS = -1;

    private static final int SUGGESTION_BUFFER_SIZE = 10;

    /**
     * Message codes that ActionHandler dispatches: clear the pressed look, commit a tap, drop a
     * pending long press and clear the touch point.
     */
    private static final int MSG_RESET_PRESSED = 4;

    private static final int MSG_DO_LONG_PRESS = 5;

    private static final int MSG_ONLONG_DOWN = 6;

    private static final int MSG_RESET_TOUCH = 2;

    /**
     * Pixels a move may stray from the down point on either axis before a pending long press is
     * dropped.
     */
    private static final int X_Y_OFFSET = 20;

    /**
     * Pixels that one animateScroll step moves toward scrollTargetY.
     */
    private static final int SCROLL_INTERVAL_X = 50;

    /**
     * Touch slop: onScroll starts scrolling only after the finger has moved this far from the down
     * point.
     */
    private static final int HANDLEMOTION_MIN_OFFSET = 20;

    /**
     * Delay after a down event before ActionHandler clears the pressed background.
     */
    private static final int PENDING_INTERVAL_MSEC = 120;

    /**
     * Margin subtracted from the available width when testing whether shrunk or ellipsized text
     * fits.
     */
    private static final int TEXT_MARGIN = 10;

    /**
     * Height that visibleRowCount treats as one screen when it estimates a row index.
     */
    private static final int VIEW_HEIGHT = 600;

    /**
     * Gap that scrollPageUp subtracts so the row it keeps ends just above the bottom edge.
     */
    private static final int CANDIDATE_GAP = 4;

    /**
     * Smallest text size that shrinkTextToFit will go down to.
     */
    private static final int BASE_SIZE = 35;

    /**
     * Divisor of 2 used for halves: half spacing, text centers and row midpoints.
     */
    private static final int MARGIN_DOUBLE_TIMES = 2;

    /**
     * Most words in one row in portrait; the constructor picks this or MORE_ROW_WORDS for
     * maxColumns.
     */
    private static final int MAX_EACH_ROW_WORDS = 6;

    private static final int MORE_ROW_WORDS = 10;

    /**
     * onFling clamps vertical velocity to plus or minus this value before starting the scroller.
     */
    private static final int FLING_VELOCITY_THRESHOLD = 2500;

    /**
     * A fling must exceed this speed on at least one axis, or it is ignored.
     */
    private static final float FLING_VELOCITY_MIN = 500.0f;

    private ThemeManager themeManager;

    /**
     * Words in layout order; fetched batches are appended. Each word's extra parameter holds its
     * computed position.
     */
    private List<CandidateWord> suggestions = new ArrayList<>(SUGGESTION_BUFFER_SIZE);

    private int textColor;

    private int highlightColor;

    private int textSize;

    private int rowHeight;

    /**
     * Screen width, scaled by the theme's spacing factor to get horizonSpacing.
     */
    private int wordSpacingBase = ChocolateApp.getInstance().getScreenWidth();

    /**
     * Gap added after each word's measured width to form its cell.
     */
    private int horizonSpacing;

    /**
     * Offset from a cell's left edge to where its text begins.
     */
    private int halfSpacing;

    private int rowSpacing;

    private int dividerColor;

    private float dividerWidth;

    /**
     * Width of one reference character in the text paint. No word cell is narrower, and
     * distributeRowWidth uses it to size an ideal column.
     */
    private float hanCharWidth;

    private LatinIME softKeyboard;

    private int textDescent;

    /**
     * Last touch point in view coordinates; the draw pass reads it for hit testing, and resetTouch
     * clears it.
     */
    private int lastTouchX = OUT_OF_BOUNDS;

    private int lastTouchY = OUT_OF_BOUNDS;

    /**
     * Down point, used to measure how far a move has strayed.
     */
    private int downX = OUT_OF_BOUNDS;

    private int downY = OUT_OF_BOUNDS;

    private Drawable selectDrawable;

    private Scroller scroller;

    private GestureDetector gestureDetector;

    /**
     * Set once onScroll passes the slop. While set, no word is selected, and touch-up settles the
     * scroll instead of committing.
     */
    private boolean scrolling;

    /**
     * While set, the draw pass paints the pressed background behind the touched word.
     */
    private boolean pressed;

    /**
     * When set, the draw pass selects no word, so touch-up commits nothing.
     */
    private boolean longPressHandled = false;

    private boolean pendingLongPress = false;

    /**
     * True while a tap commit message is queued; a new down event commits it at once.
     */
    private boolean longPressPending;

    /**
     * Set while the scroller yields offsets, so computeScroll settles the position once after a
     * fling ends.
     */
    private boolean flinging = false;

    private boolean skipStateUpdate;

    private boolean moreEnabled = true;

    private boolean suppressMore = false;

    private boolean canLoadMore = true;

    /**
     * Total height of the laid-out rows, which is also the vertical scroll range.
     */
    private int contentHeight;

    private int rowCount;

    /**
     * Index of the first word of each row, filled while layoutWords runs; only the first rowCount
     * entries are valid.
     */
    private int[] rowStartIndexes;

    /**
     * Most words allowed in one row before layoutWords wraps.
     */
    private int maxColumns;

    /**
     * Cleared by applySuggestions so that the next draw pass, once the view has a width, lays out
     * all words.
     */
    private boolean coordinatesComputed = false;

    /**
     * Scroll position that animateScroll steps toward; each draw pass calls it again until the
     * target is reached.
     */
    private int scrollTargetY;

    /**
     * Word under the touch as found by the last draw pass; handleTouchUp commits it.
     */
    private CandidateWord selectedWord;

    private int selectedIndex = SOFT_MISS;

    /**
     * Handler that holds the view only weakly, so a queued message does not keep the view
     * reachable.
     */
    private final Handler actionHandler = new ActionHandler(this);

    private Paint textPaint;

    /**
     * Cleared when a fetch returns nothing, which stops further fetch attempts until resetState.
     */
    private boolean hasMoreCandidates = true;

    /**
     * Number of words already laid out. getMoreCandidate subtracts it from the new size so
     * relayout knows a batch was appended.
     */
    private int loadedCount = 0;

    /**
     * Constructor
     *
     * @param context service instance
     * @param attrs attr set
     */
    public MatrixCandidateView(Context context, AttributeSet attrs) {
        // Text is center-aligned because drawWord passes the center of each word's slot as the x
        // coordinate. The detector's long press is off, so only taps, scrolls and flings reach
        // GestureListener.
        super(context, attrs);
        themeManager = ((LatinIME) context).getThemeManager();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface ephemeralFont =
            ChocolateApp.getInstance().getTypefaceManager().getTypeface(3);
        if (null != ephemeralFont) {
            textPaint.setTypeface(ephemeralFont);
        }
        initTheme();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        setHorizontalFadingEdgeEnabled(true);
        setVerticalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        // Rows run vertically only, so horizontal scroll is pinned at 0.
        scrollTo(0, getScrollY());
        if (CommonUtils.isLandscape()) {
            maxColumns = MORE_ROW_WORDS;
        } else {
            maxColumns = MAX_EACH_ROW_WORDS;
        }
    }

    /**
     * Returns the screen width times the theme's spacing scale, rounded; for example, 1080 times
     * 0.04 gives 43. It returns 0 without a theme manager.
     */
    private int getHorizonSpacing() {
        if (null == themeManager) {
            Logger.logInfo(TAG, "getHorizonSpacing mThemeManager or abc is null.");
            return 0;
        }
        float spaceScale =
            themeManager.getKeyboardDimenInfo().getHorizonSpacingScale();
        return Math.round(wordSpacingBase * spaceScale);
    }

    /**
     * Fetches the next batch of words and appends only those not already listed, using removeAll
     * and equals. It then grows rowStartIndexes to the new word count, keeping recorded rows, and
     * relays out from the last row. An empty or null batch clears hasMoreCandidates. It returns
     * null when loading is off, the service is unset or nothing came back.
     */
    private List<CandidateWord> getMoreCandidate() {
        Logger.logDebug(TAG, "enter getMoreCandidate");
        if (!canLoadMore || null == softKeyboard) {
            return null;
        }
        List<CandidateWord> newCandidates = softKeyboard.getMoreCandidates();
        if (null == newCandidates || newCandidates.isEmpty()) {
            hasMoreCandidates = false;
            return null;
        }

        Logger.logDebug(TAG, "getMoreCandidate(), candidates:" + newCandidates.size());
        int suggestionSize = 0;
        if (null != suggestions) {
            newCandidates.removeAll(suggestions);
            suggestions.addAll(newCandidates);
            suggestionSize = suggestions.size();
        }
        int[] newRowIndex = rowStartIndexes;
        rowStartIndexes = new int[suggestionSize];
        System.arraycopy(newRowIndex, 0, rowStartIndexes, 0, newRowIndex.length);

        // A positive count makes computeRowCoordinates restart at the last row instead of from the
        // top. relayout then calls updateMoreState, which can call back here, so batches keep
        // arriving until the content is taller than the view plus one row.
        relayout(suggestionSize - loadedCount);
        loadedCount = suggestionSize;

        // A pass without a canvas draws nothing, but it refreshes the selection and steps any
        // pending scroll animation.
        drawWords(null);
        invalidate();
        requestLayout();
        Logger.logDebug(TAG, "exit getMoreCandidate");
        return newCandidates;
    }

    @Override
    public void computeScroll() {
        // When no scroll gesture is active, any running scroller is stopped so a stale fling
        // cannot move the view.
        if (!scrolling) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return;
        }
        if (scroller != null) {
            boolean running;
            if (scroller.computeScrollOffset()) {
                int y = getScrollY();
                // getScrollY plus dy is the scroller's current y; dy keeps the direction for
                // loading and clamping below.
                int dy = scroller.getCurrY() - y;
                flinging = true;
                // The boundary of Y.
                int visibleHeight = getHeight();
                int min = rowHeight - visibleHeight;
                y += dy;
                // Scrolled so far up that the view's bottom is above the first row's bottom: pin
                // at rowHeight minus height and stop. With rowHeight 100 and height 400 that is
                // -300.
                if (y + visibleHeight < rowHeight) {
                    y = min;
                    scroller.forceFinished(true);
                    running = false;
                } else {
                    running = true;
                }
                // Moving down with the view's bottom within one row of the content end fetches
                // another batch, which can raise contentHeight before the clamp below.
                maybeLoadMore(y, dy, visibleHeight, rowHeight);

                // When moving down, the last row may be scrolled up to the top of the view but no
                // further.
                if (dy > 0 && y + rowHeight > contentHeight) {
                    y = contentHeight - rowHeight;
                    scroller.forceFinished(true);
                    running = false;
                }
                scrollTargetY = y;
                scrollTo(getScrollX(), y);
                postInvalidate();
            } else {
                running = false;
            }

            // Once a fling stops, clamp the target into 0 through contentHeight minus view height,
            // then animate there in steps.
            if (flinging && !running) {
                flinging = false;
                // Clamp the scroll target
                if (scrollTargetY > 0) {
                    if (scrollTargetY + getHeight() > contentHeight) {
                        scrollTargetY = contentHeight - getHeight();
                    }
                }
                if (scrollTargetY < 0) {
                    scrollTargetY = 0;
                }
                animateScroll();
            }
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return contentHeight;
    }

    /**
     * gets the current word list
     *
     * @return suggestions current word list
     */
    public List<CandidateWord> getSuggestions() {
        // Returns a copy, so callers cannot change the laid-out list.
        if (null == suggestions) {
            return new ArrayList<>(SUGGESTION_BUFFER_SIZE);
        }
        return new ArrayList<>(suggestions);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawWords(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // While a custom keyboard is shown the event is consumed and ignored.
        if (null != softKeyboard && softKeyboard.isCustomKeyboardShown()) {
            return true;
        }
        if (null == me) {
            return true;
        }
        int event = me.getAction();
        if (event == MotionEvent.ACTION_DOWN) {
            CandidateScrollReport.getInstance().clearStandbyEvents();
        }
        // Events consumed by the gesture detector stop here, except the up event, which must still
        // reach handleTouchAction to commit a tap or settle the scroll.
        if (gestureDetector.onTouchEvent(me) && event != MotionEvent.ACTION_UP) {
            return true;
        }

        int x = (int) me.getX();
        int y = (int) me.getY();
        // The draw pass reads these to find the word under the finger.
        lastTouchX = x;
        lastTouchY = y;
        handleTouchAction(event, x, y);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * sets soft keyboard
     *
     * @param service Associate input method instance
     */
    public void setService(LatinIME service) {
        softKeyboard = service;
    }

    /**
     * Fetches a batch as a side effect when the content is no taller than the view plus
     * extraHeight and more words exist. It returns true only if the fetch returned words.
     */
    private boolean needsMoreCandidates(int extraHeight) {
        return contentHeight <= getHeight() + extraHeight && hasMoreCandidates()
            && !Tools.isEmptyList(getMoreCandidate());

    }

    /**
     * Also clears hasMoreCandidates' stop, so a new list may fetch again.
     */
    private void resetState() {
        if (null != suggestions) {
            suggestions.clear();
        }
        lastTouchX = OUT_OF_BOUNDS;
        lastTouchY = OUT_OF_BOUNDS;
        selectedWord = null;
        selectedIndex = SOFT_MISS;
        hasMoreCandidates = true;
        invalidate();
    }

    /**
     * Fetches batches until the last row's top is at least one row below the pixel position passed
     * in as mode. For example, mode 900 with rowHeight 100 loads until that top is 1000 or more,
     * or until nothing more comes back.
     */
    private void pageDown(int mode) {
        if (null == rowStartIndexes || null == suggestions) {
            Logger.logInfo(TAG, "pageDown mMatrixEachRowFirstIndex or mSuggestions is null.");
            return;
        }
        // A row's first word carries the row top in getTextSize and the row height in getSpacing.
        int lastRowIndex = rowStartIndexes[rowCount - 1];
        if (suggestions.size() <= lastRowIndex) {
            return;
        }
        CandidateWordParam param = suggestions.get(lastRowIndex).getExtParam();
        int offset = (int) param.getTextSize();
        float height = param.getSpacing();
        while ((int) height + mode > offset && hasMoreCandidates()) {
            if (null == getMoreCandidate()) {
                break;
            }
            int moreRowIndex = rowStartIndexes[rowCount - 1];
            CandidateWordParam moreParam = suggestions.get(moreRowIndex).getExtParam();
            offset = (int) moreParam.getTextSize();
            height = moreParam.getSpacing();
        }
    }

    /**
     * Runs from the queued commit message, or from a new down event that arrives first. With no
     * scroll, it commits the word the draw pass selected. After a scroll, it clamps and animates
     * to a valid position. Both paths then clear the pressed and selection state.
     */
    private void handleTouchUp() {
        if (longPressPending) {
            actionHandler.removeMessages(MSG_DO_LONG_PRESS);
            longPressPending = false;
        }

        if (!scrolling) {
            if (null != selectedWord) {
                // Text state gets the first suggestion and the chosen word, unless the current
                // list asked to skip this.
                if (!skipStateUpdate) {
                    TextEntryState.onTextChanged(suggestions.get(0).getContent(),
                        selectedWord.getContent());
                }
                if (null != softKeyboard) {
                    softKeyboard.playKeyClick(5);
                }
                if (SOFT_MISS != selectedIndex) {
                    if (null != softKeyboard) {
                        softKeyboard.handleMatrixCandidateClick(selectedIndex, selectedWord);
                    } else {
                        Logger.logDebug(TAG, "handleMotionEventUp -1 == mSelectedIndex");
                    }
                } else {
                    Logger.logDebug(TAG, "handleMotionEventUp -1 == mSelectedIndex");
                }
            }
        } else {
            // Scroll up or down.
            if (scrollTargetY > 0) {
                if (scrollTargetY + getHeight() > contentHeight) {
                    scrollTargetY = contentHeight - getHeight();
                }
            }
            if (scrollTargetY < 0) {
                scrollTargetY = 0;
            }
            animateScroll();
        }
        pressed = false;
        selectedWord = null;
        selectedIndex = SOFT_MISS;
        resetTouch();
        requestLayout();
    }

    /**
     * Asks the service only while loading is on and no fetch has yet come back empty.
     */
    private boolean hasMoreCandidates() {
        if (!canLoadMore) {
            return false;
        }
        boolean isHasMore = false;
        if (hasMoreCandidates) {
            isHasMore = softKeyboard.hasMoreCandidates();
            Logger.logDebug(TAG, "hasMoreCandidates(), isHasMore:" + isHasMore);
        }
        return isHasMore;
    }

    /**
     * Loads spacing, row height, colors and text size from the theme into fields and the shared
     * paint. It does nothing without a theme manager, which leaves sizes at 0.
     */
    private void initTheme() {
        if (null == themeManager) {
            Logger.logInfo(TAG, "initTheme mThemeManager is null.");
            return;
        }
        rowSpacing = CommonUtils.getPixelOffsetForDimen(themeManager.getKeyboardDimenInfo()
            .getRowSpacingDimen());
        horizonSpacing = getHorizonSpacing();
        halfSpacing = horizonSpacing / MARGIN_DOUBLE_TIMES;
        rowHeight = CommonUtils.getPixelOffsetForDimen(themeManager.getKeyboardDimenInfo().getRowHeightDimen());
        selectDrawable = themeManager.getHorizontalCandidateTheme().getPressedBackground();

        MatrixCandidateTheme theme = themeManager.getMatrixCandidateTheme();
        textColor = theme.getPrimaryTextColor();
        highlightColor = theme.getPressedTextColor();
        textSize = theme.getKeyTextSize();
        dividerColor = theme.getDividerColor();
        dividerWidth = theme.getLineSeparatorHeight();

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // Descent and reference width depend on the text size set just above, so they must be
        // measured after it.
        textDescent = (int) textPaint.descent();
        hanCharWidth = textPaint.measureText("\u534E"); // '华'
    }

    /**
     * Shows the toggle when content overflows the view. It hides the toggle only when content fits
     * and no further batch arrived. It leaves the toggle alone when suppressed or disabled, but
     * needsMoreCandidates still runs first and may fetch.
     */
    private void updateMoreState() {
        boolean loadMore = needsMoreCandidates(rowHeight);
        if (suppressMore || !moreEnabled) {
            // Don't affect existing state
        } else {
            if (contentHeight > getHeight()) {
                softKeyboard.setToggleButtonVisible(true);
            } else if (!loadMore) {
                softKeyboard.setToggleButtonVisible(false);
            }
        }
    }

    /**
     * Widens the last row when its final positioned word ends short of the right padding, so short
     * final rows spread out too.
     */
    private void stretchLastRow() {
        if (null == rowStartIndexes || null == suggestions) {
            return;
        }
        int firstLast = rowStartIndexes[rowCount - 1];
        int lastIndex = suggestions.size() - 1;
        CandidateWord lastWord = suggestions.get(lastIndex);
        CandidateWordParam param = lastWord.getExtParam();
        if (null == param) {
            // Search backwards until we hit the current row
            for (int i = lastIndex - 1; i >= firstLast; i--) {
                CandidateWord word = suggestions.get(i);
                param = word.getExtParam();
                if (null != param) {
                    lastIndex = i;
                    break;
                }
            }
        }
        if (null == param) {
            return;
        }
        int last = getWidth() - getPaddingRight();
        if (param.getHeight() < last) {
            distributeRowWidth(lastIndex, firstLast, last);
        }
    }

    private void resetTouch() {
        lastTouchY = OUT_OF_BOUNDS;
        lastTouchX = OUT_OF_BOUNDS;
        invalidate();
    }

    /**
     * Moves the scroll 50 pixels toward scrollTargetY per call, snapping when it would pass the
     * target. For example, from 0 to 120 it steps 50, 100, 120. drawWords calls it each pass until
     * the target is reached.
     */
    private void animateScroll() {
        int y = getScrollY();
        int v = scrollTargetY;
        if (v > y) {
            y += SCROLL_INTERVAL_X;
            if (y >= v) {
                scrollTo(getScrollX(), v);
                requestLayout();
            } else {
                scrollTo(getScrollX(), y);
            }
        } else {
            y -= SCROLL_INTERVAL_X;
            if (y <= v) {
                scrollTo(getScrollX(), v);
                requestLayout();
            } else {
                scrollTo(getScrollX(), y);
            }
        }
        invalidate();
    }

    // Places the words into rows, starting at firstRowIndex
    private void layoutWords(int left, int right, int firstRowIndex, int selectedTop) {
        // Lays words out left to right from firstRowIndex. A row wraps when the next cell would
        // pass right or when the row already holds maxColumns words. Empty words get no position.
        // selectedLeft is the running cell end, starting at 0; virtualLeft is where the next cell
        // starts, starting at left.
        if (null == suggestions) {
            return;
        }
        int size = suggestions.size();
        int selectedLeft = 0;
        int virtualLeft = left;
        int index = firstRowIndex;
        while (index < size) {
            CandidateWord word = suggestions.get(index);
            if (isEmptyWord(word)) {
                index++;
                continue;
            }
            CandidateWordParam param =
                layoutWord(word, index, virtualLeft, selectedLeft, selectedTop);
            // The cell's end is its start plus text width plus spacing; for example, 0 + 100 + 40
            // = 140 for the first word.
            selectedLeft += param.getMaxWidth() + horizonSpacing;
            // To next word
            if ((right >= selectedLeft) && (null == rowStartIndexes || (index
                - rowStartIndexes[rowCount - 1]) != maxColumns)) {
                if (selectedLeft < getWidth()) {
                    param.setHeight(selectedLeft);
                    virtualLeft = selectedLeft;
                } else if (right == selectedLeft) {
                    param.setHeight(right);
                    selectedTop += rowHeight + rowSpacing;
                    virtualLeft = left;
                    selectedLeft = 0;
                }
            } else {
                // A word too wide for a fresh row stays alone on that row, and the next row begins
                // below it.
                if (selectedLeft > right && virtualLeft == left) {
                    param.setHeight(selectedLeft);
                    selectedTop += rowHeight + rowSpacing;
                } else {
                    param.setHeight(selectedLeft);
                    // Otherwise the row is closed: leftover width is spread over its earlier
                    // words, the top moves one row down, and index is stepped back so this word is
                    // laid out again as the next row's first word.
                    adjustRowWords(right, index, virtualLeft);
                    selectedTop =
                        (int) suggestions.get(index - 1).getExtParam().getTextSize()
                            + rowHeight + rowSpacing;
                    index--;
                }
                virtualLeft = left;
                selectedLeft = 0;
            }
            // Cell width is end minus start; for a wrapped word this is overwritten when it is
            // laid out again.
            param.setWidth(param.getHeight() - param.getMode());
            index++;
        }
    }

    // Spreads the remaining row width over the words of the current row
    private void adjustRowWords(int right, int rightLimit, int left) {
        // Divides the width between left and right equally over the words from the row's first
        // index up to rightLimit. For example, 240 spare pixels over 6 words gives each 40.
        int leftLimit;
        if (null == rowStartIndexes) {
            Logger.logInfo(TAG, "reCalculateCurrentRowWordX mMatrixEachRowFirstIndex is null.");
            return;
        }

        leftLimit = rowStartIndexes[rowCount - 1];
        // Find how many words in this row
        int count = rightLimit - leftLimit;
        if (count < 1) {
            return;
        }
        float partMode = ((float) (right - left)) / count;
        int size = (int) partMode;

        if (size <= 0) {
            return;
        }
        for (int index = leftLimit; index < rightLimit; index++) {
            CandidateWord word = suggestions.get(index);
            stretchWord(word, size, leftLimit, index);
        }
    }

    private int measureTextWidth(CharSequence text, Paint paint) {
        if (null != paint && null != text) {
            return (int) paint.measureText(text.toString());
        }
        return 0;
    }

    // Widens the words of a row so that they spread over the available width
    private void distributeRowWidth(int lastIndex, int firstIndex, int allwidth) {
        // Brings each cell of the row toward an ideal column of width plus spacing. With available
        // width 1080, 6 columns and a reference width 60, the ideal gap is (1080 - 360) / 6 = 120;
        // with horizonSpacing 40, each word grows by 80. If that would pass allwidth, the space
        // left after the last cell is shared out instead.
        int count = lastIndex - firstIndex + 1;
        if (count < 1) {
            // Not found any words
            return;
        }
        int availableWidth =
            getWidth() - getPaddingLeft() - getPaddingRight();
        float expectedHorizonSpacing =
            (availableWidth - maxColumns * hanCharWidth) * 1.0f / maxColumns;
        if (null == suggestions) {
            return;
        }
        int filledWidth = 0;
        for (int i = firstIndex; i <= lastIndex; i++) {
            CandidateWord word = suggestions.get(i);
            CandidateWordParam param = word.getExtParam();
            int actualWidth = param.getWidth();
            filledWidth += actualWidth;
        }

        float dx = expectedHorizonSpacing - horizonSpacing;
        int size = (int) dx;
        int neededSpacing = getPaddingLeft() + (int) (filledWidth + count * dx);
        if (neededSpacing >= allwidth) {
            CandidateWord lastword = suggestions.get(lastIndex);
            CandidateWordParam param = lastword.getExtParam();
            int remainingWidth = allwidth - param.getHeight();
            dx = remainingWidth * 1.0f / count;
            size = (int) dx;
        }
        if (dx > 0) {
            for (int index = firstIndex; index <= lastIndex; index++) {
                CandidateWord word = suggestions.get(index);
                stretchWord(word, size, firstIndex, index);
            }
        }
    }

    /**
     * Lays out from the first or the last row and recomputes the height: for example, 3 rows of
     * 100 with 4 spacing give 308. It then stretches the last row and updates the toggle.
     */
    private void relayout(int start) {
        if (null == suggestions) {
            contentHeight = 0;
            rowCount = 0;
            return;
        }
        computeRowCoordinates(start, getPaddingLeft(), getWidth() - getPaddingRight());

        contentHeight = rowHeight * rowCount + (rowCount - 1) * rowSpacing;

        // Last Row added more space
        stretchLastRow();
        updateMoreState();
    }

    /**
     * Called on touch-up with the touch y as dy. Above the top it animates back to 0. Past the
     * bottom, when dy exceeds the content left below the scroll position, it animates to the
     * lowest valid position.
     */
    private void clampScroll(int dy) {
        int y = getScrollY();
        if (y < 0) {
            scrollTargetY = 0;
            animateScroll();
        } else if (y > 0) {
            // The boundary of Y.
            int visibleHeight = getHeight();
            int max = contentHeight - visibleHeight;
            if (y + visibleHeight > contentHeight && dy > contentHeight - y) {
                scrollTargetY = max;
                animateScroll();
            }
        }
    }

    /**
     * True when none of the words from leftLimit up to leftLimit + 4, other than index, has more
     * than one character. Positions beyond the list count as single.
     */
    private boolean allSingleChar(int leftLimit, int index) {
        int rightLimit = leftLimit + MAX_EACH_ROW_WORDS - 1;
        for (int i = leftLimit; i < rightLimit; i++) {
            if (i == index) {
                continue;
            }
            if (null != suggestions && suggestions.size() > i
                && suggestions.get(i).getContent().length() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scrolls page up.
     */
    public void scrollPageUp() {
        // Near the top, at 12 pixels or less, nothing happens.
        int y = getScrollY();
        Logger.logDebug(TAG, "scrollPageUp(), scrollY:" + y);
        if (y <= 12) {
            return;
        }
        // Starts looking at the row estimated for one view height above the current top.
        int bottom = y - getHeight();
        int topIndex = visibleRowCount(bottom);
        topIndex = (topIndex < 0) ? 0 : topIndex;

        if (null == suggestions) {
            Logger.logDebug(TAG, "scrollPageUp mSuggestions is null.");
            return;
        }

        int index = 0;
        for (int row = topIndex; row < rowCount; row++) {
            if (null == rowStartIndexes) {
                break;
            }
            int rowIndex = rowStartIndexes[row];
            CandidateWord word = suggestions.get(rowIndex);
            CandidateWordParam param = word.getExtParam();
            // Picks the first row that starts at or above the current top and reaches, with
            // spacing added, to within the gap of it, meaning the row now at the top edge.
            if (param.getTextSize() <= y
                && param.getTextSize() + param.getSpacing() + horizonSpacing >= getScrollY()
                    - CANDIDATE_GAP - 1) {
                index = rowIndex;
                break;
            }
        }

        CandidateWord word = suggestions.get(index);
        CandidateWordParam param = word.getExtParam();
        // Scrolls so that row ends just above the bottom edge. For example, with top 520, height
        // 100, view 400 and spacing 40, the target is 620 - 400 + 40 - 4 = 256, and negative
        // targets become 0.
        int selectY =
            (int) (param.getTextSize() + param.getSpacing()) - getHeight() + horizonSpacing
                - CANDIDATE_GAP;
        selectY = (selectY < 0) ? 0 : selectY;
        scrollTargetY = selectY;
        scrollTo(getScrollX(), selectY);
        invalidate();
        requestLayout();
    }

    /**
     * With i above 0 and rows already present, it drops the last row and lays out again from its
     * first word at its recorded top, so appended words continue that row. Otherwise it starts
     * from word 0 at rowSpacing with counts cleared.
     */
    private void computeRowCoordinates(int i, int left, int right) {
        if (null == suggestions) {
            Logger.logInfo(TAG, "doComputeWordCoordinates mSuggestions is null.");
            return;
        }
        // Top Y coordinate of the current row
        int firstRowIndex;
        int selectedTop;
        if (i > 0 && rowCount > 0) {
            rowCount--;
            firstRowIndex = rowStartIndexes[rowCount];
            if (firstRowIndex < 0 || firstRowIndex >= suggestions.size()) {
                Logger.logInfo(TAG, "mSuggestions indexOutOfBounds.");
                return;
            }
            CandidateWordParam param = suggestions.get(firstRowIndex).getExtParam();
            selectedTop = (int) param.getTextSize();
        } else {
            firstRowIndex = 0;
            contentHeight = 0;
            rowCount = 0;
            selectedTop = rowSpacing;
        }
        layoutWords(left, right, firstRowIndex, selectedTop);
    }

    /**
     * Setting longPressHandled stops the draw pass from selecting a word and stops touch-up from
     * committing.
     */
    private void cancelPendingLongPress() {
        pendingLongPress = false;
        actionHandler.removeMessages(MSG_ONLONG_DOWN);

        longPressHandled = true;
    }

    /**
     * Scrolls page down.
     */
    public void scrollPageDown() {
        // Pages down so the row under the current bottom edge lands at the top, then fetches
        // enough words to fill one more page.
        int y = getScrollY();
        int bottom = y + getHeight();
        int bottomLimit = bottom + getHeight();

        // The boundary of Y.
        if (bottom >= contentHeight) {
            return;
        }
        int topIndex = visibleRowCount(y);
        topIndex = (topIndex < 0) ? 0 : topIndex;
        int row = topIndex;
        while (row < rowCount) {
            if (null == rowStartIndexes || null == suggestions) {
                break;
            }
            int length = rowStartIndexes.length;
            if (row >= length) {
                row = length - 1;
            }
            int index = rowStartIndexes[row];
            CandidateWord word = suggestions.get(index);
            CandidateWordParam param = word.getExtParam();
            int top = (int) param.getTextSize();
            int row_height = (int) param.getSpacing();

            // Rows not containing the bottom edge are skipped. If the edge lies in the gap just
            // above a row's top, that top becomes the target.
            if (bottom < top || top + row_height <= bottom) {
                if (bottom < top && horizonSpacing + bottom > top) {
                    y = top;
                }
                row++;
                continue;
            }
            // If the bottom edge is past the middle of its row, the next row goes to the top;
            // otherwise this row does.
            if (bottom > (row_height / MARGIN_DOUBLE_TIMES) + top) {
                if (index > 0 && ++row < rowCount) {
                    CandidateWord selectWord =
                        suggestions.get(rowStartIndexes[row]);
                    y = (int) selectWord.getParam().getTextSize();
                }
            } else {
                y = top;
            }
            break;
        }
        // Loads until rows exist at least one row below a second page, so the next page-down has
        // content.
        if (rowCount > 0) {
            pageDown(bottomLimit);
        }
        scrollTargetY = y;
        scrollTo(getScrollX(), y);
        invalidate();
        requestLayout();
    }

    /**
     * Keeps the end of the text and puts an ellipsis in front. breakText, measuring backwards,
     * counts how many trailing characters fit in the width less margin and ellipsis; for example,
     * 3 of eight gives the ellipsis plus the last 3.
     */
    private CharSequence ellipsize(Paint paint, CharSequence text, int width) {
        int length = 1;
        String ellipsizeStr = "\u2026"; // The ellipsis (. . .) character
        int ellipsizeCharWidth = (int) paint.measureText(ellipsizeStr, 0, length);
        String tempStr = text.toString();
        int index =
            paint.breakText((String) text, false, width
                - TEXT_MARGIN - ellipsizeCharWidth, null);
        // Keep the end of the string
        String ellipsized = ellipsizeStr + tempStr.substring(text.length() - index, text.length());
        return ellipsized.subSequence(0, index + 1);
    }

    // Estimates the row index at the given y
    private int visibleRowCount(int y) {
        // Rough row index for y: for each 600-pixel screen above y it subtracts four times
        // horizonSpacing, then divides by rowHeight. For y 1300, spacing 40 and height 100: 2
        // screens, 1300 - 320 = 980, so row 9.
        float dScreen = (float) VIEW_HEIGHT;
        int screens = (int) Math.floor(y / dScreen);
        int paddingRow =
            (y - (horizonSpacing * 4 * screens));
        return paddingRow / rowHeight;
    }

    private CandidateWordParam layoutWord(CandidateWord word, int index, int left, int selectedLeft,
        int selectedTop) {
        // Creates the parameter object on first layout and reuses it later. Mode gets the cell
        // start, Left gets the text start, TextSize gets the row top, Spacing gets the row height
        // and MaxWidth gets the measured width.
        CandidateWordParam param = word.getExtParam();
        if (null == param) {
            param = new CandidateWordParam(left);
            word.setExtParam(param);
        }
        int right = selectedLeft + halfSpacing;
        param.setMode(left);
        param.setLeft(right);
        param.setTextSize((float) selectedTop);
        param.setSpacing((float) rowHeight);
        int width = measureWordWidth(word, index, left);
        param.setMaxWidth((float) width);
        return param;
    }

    /**
     * A down event first commits any tap still queued, then arms a press that clears after 120 ms.
     * An up event that was not a long press queues the commit through MSG_DO_LONG_PRESS instead of
     * running it inline.
     */
    private void handleTouchAction(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (longPressPending) {
                    handleTouchUp();
                }
                downX = x;
                downY = y;
                scrolling = false;
                longPressHandled = false;
                // Release the press after a delay
                pressed = true;
                actionHandler.removeMessages(MSG_RESET_PRESSED);
                actionHandler.sendMessageDelayed(actionHandler.obtainMessage(MSG_RESET_PRESSED),
                    PENDING_INTERVAL_MSEC);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pendingLongPress) {
                    int deltaX = Math.abs(downX - x);
                    int deltaY = Math.abs(downY - y);
                    if (X_Y_OFFSET < deltaX || X_Y_OFFSET < deltaY) {
                        pendingLongPress = false;
                        actionHandler.removeMessages(MSG_ONLONG_DOWN);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (pendingLongPress) {
                    actionHandler.removeMessages(MSG_ONLONG_DOWN);
                    pendingLongPress = false;
                }

                if (!longPressHandled) {
                    // Check if it was not press&hold
                    performClick();
                    pressed = false;
                    actionHandler.removeMessages(MSG_RESET_PRESSED);
                    invalidate();

                    actionHandler.removeMessages(MSG_DO_LONG_PRESS);
                    Message msgScaleDown = actionHandler.obtainMessage(MSG_DO_LONG_PRESS);
                    actionHandler.sendMessage(msgScaleDown);
                    longPressPending = true;
                }
                CandidateScrollReport.getInstance().checkLastScroll();
                // The touch y is passed as the overshoot amount for clampScroll.
                clampScroll(y);
                break;
            default:
                break;
        }
    }

    /**
     * A word placed at the left padding opens a new row, so its index is recorded here; a call
     * with that left must therefore count as a row start. The returned width is at least the
     * reference character width.
     */
    private int measureWordWidth(CandidateWord word, int index, int left) {
        int candidateWidth = measureTextWidth(word.resolveText(), textPaint);

        if (left == getPaddingLeft() && null != rowStartIndexes) {
            rowStartIndexes[rowCount++] = index;
        }
        if (word.getType() == 39 && (candidateWidth < hanCharWidth)
            && null != rowStartIndexes && (allSingleChar(rowStartIndexes[(rowCount - 1)], index))) {
            candidateWidth = (int) hanCharWidth;
        }
        if (candidateWidth < hanCharWidth) {
            candidateWidth = (int) hanCharWidth;
        }
        return candidateWidth;
    }

    /**
     * Widens a cell by stretch and shifts it right by stretch for each earlier word in the row.
     * The first word keeps its start and has its text moved by half the stretch. For example, with
     * stretch 40 the third word, mode 280 and end 420, becomes mode 360 and end 540.
     */
    private void stretchWord(CandidateWord word, int stretch, int leftLimit, int index) {
        if (null == word || (stretch <= 0)) {
            return;
        }
        if (index < leftLimit) {
            return;
        }

        CandidateWordParam param = word.getExtParam();
        if (leftLimit == index) {
            param.setLeft(param.getLeft() + (stretch / MARGIN_DOUBLE_TIMES));

            int x = param.getHeight() + stretch;
            param.setHeight(x);

            param.setWidth(param.getHeight() - param.getMode());
        } else {
            int x = (index - leftLimit) * stretch;
            int mode = param.getMode();
            mode += x;

            int left = param.getLeft();
            left += x + (stretch / MARGIN_DOUBLE_TIMES);

            int height = param.getHeight();
            height += (index - leftLimit + 1) * stretch;

            param.setMode(mode);
            param.setLeft(left);
            param.setHeight(height);
            param.setWidth(height - mode);
        }
    }

    /**
     * Only downward motion with the view's bottom within min pixels of the content end fetches a
     * batch.
     */
    private void maybeLoadMore(int y, int dy, int visibleHeight, int min) {
        if (dy <= 0) {
            return;
        }

        if ((y + visibleHeight > contentHeight - min)) {
            if (!hasMoreCandidates()) {
                return;
            }
            getMoreCandidate();
        }
    }

    /**
     * Indicates if more word loading is enabled.
     *
     * @return true if more word loading is enabled.
     */
    public boolean canLoadMoreEnabled() {
        return canLoadMore;
    }

    /**
     * A word with neither content nor display text counts as empty; layout gives it no position
     * and drawing skips it.
     */
    private boolean isEmptyWord(CandidateWord word) {
        return null == word
            || (null == word.getContent() && null == word.getDisplayText());
    }

    private boolean overlapsTouch(final int touchX, final int touchY, final int scrollX,
        final int scrollY, CandidateWordParam param) {
        int left = param.getMode();
        int top = (int) param.getTextSize();
        int width = param.getWidth();
        int height = (int) param.getSpacing();

        // Touch points are view-relative, so the scroll offsets turn them into content
        // coordinates; both ranges exclude the right and bottom edge.
        boolean matchX = touchX != OUT_OF_BOUNDS && touchX + scrollX >= left
            && touchX + scrollX < left + width;
        boolean matchY = touchY != OUT_OF_BOUNDS && touchY + scrollY >= top
            && touchY + scrollY < top + height;
        return matchX && matchY;
    }

    private boolean drawDivider(int top, int lastTop, int scrollY, Canvas canvas) {
        // One divider per row: it is skipped when this word shares the last divider's row or its
        // row starts above the visible top.
        if (top == lastTop || top < scrollY || null == canvas) {
            return false;
        }
        // Make a separate line
        Paint paint = new Paint();
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(dividerColor);
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(),
            top + dividerWidth, paint);
        return true;
    }

    private void drawSelection(Canvas canvas, CandidateWordParam param) {
        // The canvas is moved to the cell's top-left so the drawable can use cell-relative bounds,
        // then moved back.
        canvas.translate(param.getMode(), param.getTextSize());
        if (pressed) {
            int left = param.getMode();
            int width = param.getHeight() - left;
            int height = (int) param.getSpacing();
            if (null != selectDrawable) {
                selectDrawable.setBounds(0, 0, width, height);
                selectDrawable.draw(canvas);
            }
        }
        canvas.translate(-param.getMode(), -param.getTextSize());
    }

    private void drawWord(Canvas canvas, Paint paint, CandidateWordParam param, CharSequence word) {
        int left = param.getLeft();
        int top = (int) param.getTextSize();
        int width = (int) param.getMaxWidth();
        // Get the height of the row
        int height = (int) param.getSpacing();
        if (null != canvas) {
            // Baseline that centers the text vertically: for example, top 0, height 100, size 40
            // and descent 10 give 65.
            int textY = top + (((int) (height + paint.getTextSize() - textDescent)) / MARGIN_DOUBLE_TIMES);
            // Space in the cell after the text; last is the room from the text start to the view's
            // right edge, minus that space.
            float testValue = param.getHeight() - left - width;
            int last = (int) (getWidth() - testValue - left);
            if (width > last) {
                // Shrinking changes the shared paint, so its size is restored after each word
                // below.
                shrinkTextToFit(paint, word, last);
                // Ellipsize the text if it still doesn't fit
                if ((int) paint.measureText(word, 0, word.length()) > last) {
                    word = ellipsize(paint, word, last);
                }
            } else {
                last = width;
            }
            int center = left + (last / MARGIN_DOUBLE_TIMES);
            canvas.drawText(word, 0, word.length(), center, textY, paint);
            paint.setTextSize(textSize);
        }
    }

    /**
     * With a null canvas it still runs the selection and scroll-animation steps. It returns early
     * when there are no words or the view has no width yet, since layout needs the width.
     */
    private void drawWords(Canvas canvas) {
        if (Tools.isEmptyList(suggestions) || getWidth() == 0) {
            return;
        }
        if (!coordinatesComputed) {
            coordinatesComputed = true;
            relayout(0);
            requestLayout();
        }
        int size = suggestions.size();
        Paint paint = textPaint;
        int scrollY = getScrollY();
        // Cleared every pass, so a word counts as selected only if the touch overlaps it in this
        // pass.
        selectedIndex = SOFT_MISS;
        int lastTop = 0;
        for (int i = 0; i < size; i++) {
            CandidateWord word = suggestions.get(i);

            if (isEmptyWord(word)) {
                continue;
            }
            CandidateWordParam param = word.getExtParam();
            if (null == param) {
                continue;
            }
            int top = (int) param.getTextSize();
            // Words are in top order, so rows above are skipped and the first word below the view
            // ends the loop.
            if ((top + param.getSpacing()) <= scrollY) {
                continue;
            }
            if (top >= (getHeight() + scrollY)) {
                break;
            }

            lastTop = drawDivider(top, lastTop, scrollY, canvas) ? top : lastTop;

            paint.setColor(textColor);
            // Highlight the touched word
            boolean isOverlaps = overlapsTouch(lastTouchX, lastTouchY, getScrollX(),
                scrollY, param);
            if (!scrolling && !longPressHandled && isOverlaps) {
                if (null != canvas) {
                    // While pressed the background drawable marks the word; after the press delay
                    // the text color changes instead.
                    if (!pressed) {
                        paint.setColor(highlightColor);
                    }
                    drawSelection(canvas, param);
                }
                selectedWord = word;
                selectedIndex = i;
            }
            drawWord(canvas, paint, param, word.resolveText());
        }
        if (scrollTargetY != scrollY) {
            animateScroll();
        }
    }

    /**
     * Lowers the text size one step at a time until the word fits the width less margin, or the
     * size reaches 35; ellipsize handles what still overflows.
     */
    private void shrinkTextToFit(Paint paint, CharSequence word, int width) {
        float size = paint.getTextSize();
        while (size > BASE_SIZE) {
            size -= 1.0f;
            paint.setTextSize(size);
            int testValue = width - TEXT_MARGIN;
            int measureWidth = (int) paint.measureText(word, 0, word.length());
            if (measureWidth <= testValue) {
                break;
            }
        }
    }

    /**
     * setSuggestions
     *
     * @param suggestions invoked words list
     * @param skipState whether text state update should be skipped
     */
    public void setSuggestions(List<CandidateWord> suggestions, boolean skipState) {
        // Loading is enabled, the current toggle setting is kept and the toggle is not suppressed.
        applySuggestions(suggestions, skipState, true, moreEnabled, false);
    }

    /**
     * Applies suggestions, load more flags and related UI state.
     *
     * @param suggestions updated candidate list
     * @param skipState whether text state update should be skipped
     * @param enableLoadMore whether loading more candidates is enabled
     * @param showToggle whether the "more" toggle button visibility is updated
     * @param isShowingAdd whether updates of the "more" toggle button are suppressed
     */
    public void applySuggestions(
        List<CandidateWord> suggestions,
        boolean skipState,
        boolean enableLoadMore,
        boolean showToggle,
        boolean isShowingAdd) {
        // Clears the old list and selection before copying the new words, then resets the scroll
        // and layout flags so the next draw pass lays out from scratch.
        resetState();
        canLoadMore = enableLoadMore;
        moreEnabled = showToggle;
        suppressMore = isShowingAdd;

        if (null != suggestions && null != this.suggestions) {
            this.suggestions.addAll(suggestions);
            loadedCount = this.suggestions.size();
            // Sized to the word count because each row holds at least one word.
            rowStartIndexes = new int[loadedCount];
        }
        skipStateUpdate = skipState;
        coordinatesComputed = false;
        scrollTo(getScrollX(), 0);
        scrollTargetY = 0;
        CandidateScrollReport.getInstance().reset();
        invalidate();
    }

    /**
     * Counts visible words, considering frequencies.
     * 
     * @param limit maximum number to consider
     * @return number of candidates with frequency greater than zero
     */
    public int countVisibleWords(int limit) {
        int visibleCount = 0;
        if (Tools.isEmptyList(suggestions)) {
            return visibleCount;
        }
        // Only the first limit words are checked, or all words if fewer.
        int maxCount = limit > suggestions.size() ? suggestions.size() : limit;
        for (int i = 0 ; i < maxCount; i++) {
            CandidateWord candidateWord = suggestions.get(i);
            if (candidateWord.getFrequency() > 0) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    /**
     * Indicates whether the "more" toggle button visibility is updated.
     * 
     * @return true if the toggle button visibility is updated
     */
    public boolean isMoreEnabled() {
        return moreEnabled;
    }

    /**
     * Handles the delayed touch messages of the view.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<MatrixCandidateView> viewRef;

        ActionHandler(MatrixCandidateView view) {
            super();
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each code acts only if its flag is still set, so a message that arrives after the
            // state changed does nothing.
            if (null == viewRef) {
                return;
            }

            MatrixCandidateView candidateView = viewRef.get();
            if (null == msg || null == candidateView) {
                return;
            }

            switch (msg.what) {
                case MSG_RESET_PRESSED:
                    if (candidateView.pressed) {
                        candidateView.pressed = false;
                        candidateView.invalidate();
                    }
                    break;

                case MSG_DO_LONG_PRESS:
                    if (candidateView.longPressPending) {
                        candidateView.handleTouchUp();
                    }
                    break;

                case MSG_ONLONG_DOWN:
                    if (candidateView.pendingLongPress) {
                        candidateView.cancelPendingLongPress();
                    }
                    break;

                case MSG_RESET_TOUCH:
                    if (OUT_OF_BOUNDS != candidateView.lastTouchX) {
                        candidateView.resetTouch();
                    } else if (OUT_OF_BOUNDS != candidateView.lastTouchY) {
                        candidateView.resetTouch();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Fetches batches while the last row's top is less than the visible bottom y plus one row.
         * It returns true, which stops onScroll, only when row data is missing; otherwise it
         * returns false so scrolling goes on.
         */
        private boolean handleOverScroll(int y) {
            boolean handled;
            if (null == rowStartIndexes) {
                Logger.logError(TAG, "handleOverScroll: mMatrixEachRowFirstIndex is null ,return.");
                return true;
            }
            int firstIndex = rowStartIndexes[rowCount - 1];
            if (null == suggestions || firstIndex >= suggestions.size()) {
                Logger.logError(TAG, "handleOverScroll: Index Out Of Bounds ,return.");
                return true;
            }
            CandidateWordParam candidateWordParam = suggestions.get(firstIndex).getExtParam();
            if (null == candidateWordParam) {
                Logger.logError(TAG, "handleOverScroll: candidateWordParam is null ,return");
                return true;
            }
            int offset = (int) candidateWordParam.getTextSize();
            float height = candidateWordParam.getSpacing();
            while (((int) height + y > offset) && hasMoreCandidates()) {
                if (null == getMoreCandidate()) {
                    break;
                }
                int lastRow = rowStartIndexes[rowCount - 1];
                CandidateWord moreWord = suggestions.get(lastRow);
                candidateWordParam = moreWord.getExtParam();
                if (null == candidateWordParam) {
                    Logger.logError(TAG,
                        "handleOverScroll: candidateWordParam is null ,break");
                    break;
                }
                offset = (int) candidateWordParam.getTextSize();
                height = candidateWordParam.getSpacing();
            }
            handled = false;
            return handled;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a scroll already under way can become a fling.
            if (!scrolling) {
                return false;
            }

            if (null != scroller
                && (Math.abs(velocityY) > FLING_VELOCITY_MIN
                    || Math.abs(velocityX) > FLING_VELOCITY_MIN)) {
                float multiVelocityY = velocityY;
                if (multiVelocityY > FLING_VELOCITY_THRESHOLD) {
                    multiVelocityY = FLING_VELOCITY_THRESHOLD * 1.0f;
                } else if (multiVelocityY < -FLING_VELOCITY_THRESHOLD) {
                    multiVelocityY = -FLING_VELOCITY_THRESHOLD * 1.0f;
                }
                int startX = 0;
                int startY = getScrollY();
                int minX = 0;
                int maxX = 0;
                int minY = 0 - getHeight();
                int maxY = contentHeight;

                // Velocity is negated because a downward finger fling should reduce the scroll y.
                // The range allows up to one view height above the top and down to the content
                // height; computeScroll clamps each step tighter.
                scroller.fling(startX, startY, 0, -(int) (multiVelocityY), minX, maxX, minY, maxY);
                flinging = false;
                CandidateScrollReport.getInstance().onFling(velocityY);
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
            int startX;
            int startY;
            // Slop is measured from the down event to the current event, not per step; the step
            // distances are used only when events are missing.
            if (null != e1 && null != e2) {
                startX = (int) e1.getX();
                startY = (int) e1.getY();
                int maxX = (int) e2.getX();
                int maxY = (int) e2.getY();
                startX = Math.abs(startX - maxX);
                startY = Math.abs(startY - maxY);
            } else {
                startX = (int) distanceX;
                startY = (int) distanceY;
            }

            if (!scrolling) {
                if (Math.abs(startY) < HANDLEMOTION_MIN_OFFSET && Math.abs(startX) < HANDLEMOTION_MIN_OFFSET) {
                    return false;
                }
                scrolling = true;
                pressed = false;
                // A gesture that starts mostly sideways only ends the press; nothing moves on this
                // event.
                if (Math.abs(startY) < HANDLEMOTION_MIN_OFFSET) {
                    invalidate();
                    return true;
                }
            }

            int visibleHeight = getHeight();
            int scrollY = getScrollY() + (int) distanceY;

            // The boundary of Y.
            int min = rowHeight - visibleHeight;
            int max = contentHeight - rowHeight;
            int candidate = scrollY + visibleHeight;

            // If the view's bottom would rise above the first row's bottom, pin at rowHeight minus
            // view height.
            if (candidate < rowHeight) {
                scrollY = min;
            }
            // Moving down within two rows of the content end fetches more before the bottom clamp
            // below.
            if (distanceY > 0) {
                int visibleBottom = visibleHeight + scrollY;
                candidate = rowHeight * MARGIN_DOUBLE_TIMES + visibleBottom;
                if ((candidate > contentHeight) && (rowCount > 0)) {
                    if (handleOverScroll(visibleBottom)) {
                        return true;
                    }
                }
            }
            candidate = rowHeight + scrollY;
            // Moving down, the last row may be scrolled to the top of the view but no further.
            if (distanceY > 0 && candidate > contentHeight) {
                scrollY = max;
            }

            scrollTargetY = scrollY;
            scrollTo(getScrollX(), scrollY);
            CandidateScrollReport.getInstance().onScroll(distanceY);
            invalidate();
            return true;
        }
    }
}
