/*
 * Draws a horizontally scrolling strip of input-method candidate words and turns touches and key
 * moves into selection and commits. setSuggestions lays the words out once in measureCandidates,
 * as does getMoreCandidate when a drag, fling or key move nears the end; each word's x positions
 * are stored in its CandidateWordParam. onDraw paints only the visible words and also hit-tests
 * the last touch point, which sets pressedWord, selectedIndex and detailIndex. A GestureDetector
 * handles drags and flings, while ACTION_DOWN and ACTION_UP become delayed Handler messages; the
 * queued tap-up calls resetTouchState, which submits the word found while drawing. Scrolling moves
 * toward scrollTargetX in fixed steps that redraws keep driving.
 */
package com.huawei.inputmethod.intelligent.ui.view;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.activity.TransferActivity;
import com.huawei.inputmethod.intelligent.ime.TextEntryState;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWordParam;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.report.CandidateScrollReport;
import com.huawei.inputmethod.intelligent.ui.theme.HorizontalCandidateTheme;
import com.huawei.inputmethod.intelligent.ui.theme.KeyboardDimenInfo;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.SmartCandidateWordGuide;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.inputmethod.intelligent.util.TypefaceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrollable view that draws candidate words.
 */
public class HorizontalCandidateView extends View {
    private static final String TAG = "HorizontalCandidateView";

    /**
     * Handler message posted on ACTION_UP. When handled, it first commits a long-pressed word if
     * the long-press flag is set, then runs resetTouchState to submit the tapped word.
     */
    private static final int MSG_ACTION_TAP_UP = 5;

    /**
     * Handler message posted longPressTimeout after ACTION_DOWN; it only sets longPressPending.
     * resetTouchState and commitPressedWord remove it, and a drag clears the flag it sets.
     */
    private static final int MSG_VIEW_LONG_CLICKED = 6;

    /**
     * Handler message sent SHOW_SELECTION_DELAYED ms after ACTION_DOWN; it redraws while the
     * pressed background is still shown, and ACTION_UP removes it.
     */
    private static final int MSG_NOTIFY_STYLE_CHANGE = 4;

    /**
     * Fling speed in pixels per second that either axis must exceed before onFling starts a fling.
     */
    private static final float FLING_VELOCITY_MIN = 500;

    /**
     * The horizontal fling speed is clamped to plus or minus this value before it is handed to the
     * Scroller.
     */
    private static final float FLING_VELOCITY_MAX = 2500;

    /**
     * Delay before a press counts as long: twice the platform long-press timeout, because the
     * GestureDetector's own long press is switched off.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout() * 2;

    /**
     * Length in milliseconds of the alpha fade-in started by setAlphaAnimIfNeed.
     */
    private static final int PAINT_ANIMATION_TIME = 500;

    /**
     * Pixels moved per smoothScrollStep call. onDraw calls it again until scrollTargetX is
     * reached, so this is the scroll speed per frame.
     */
    private static final int SCROLL_STEP_LENGTH = 40;

    private static final int SHOW_SELECTION_DELAYED = 120;

    /**
     * Corner radius in pixels of the detail button background.
     */
    private static final int DETAIL_CORNER_RADIUS = 4;

    /**
     * Words currently laid out, in drawing order. setSuggestions copies into this list and
     * getMoreCandidate appends to it; the field is never reassigned after construction, only
     * cleared in place.
     */
    private List<CandidateWord> suggestions;

    /**
     * Typefaces chosen by getTypeface from the first word's type: type 3 uses the symbol face,
     * type 11 the query face, all others the default.
     */
    private Typeface symbolTypeface;

    private Typeface queryTypeface;

    private Typeface defaultTypeface;

    /**
     * Paint for plain candidate text. Its size switches between the scaled and the normal theme
     * size in setSuggestions, and briefly to the base size in layoutWordPosition.
     */
    private Paint candidatePaint;

    /**
     * Paint for the detail button label; drawDetailButton recolours it for the button background
     * and then restores detailColor.
     */
    private Paint detailPaint;

    /**
     * Paint for words that carry an Intention. measureTextWord measures with it, and
     * drawQueryCandidate uses it for both filled text and a stroked frame, so its style is set
     * back to FILL before each text draw.
     */
    private Paint queryPaint;

    /**
     * Pressed background from the theme, drawn behind a touched plain word while showSelection is
     * true.
     */
    private Drawable selectDrawable = null;

    private int detailColor;

    private int detailPadding;

    private int detailWidth;

    private int normalColor;

    /**
     * Colour for the part of a type 7 word that matches its source tag.
     */
    private int highlightColor;

    /**
     * Accent colour for the selected or highlighted candidate and for the plain parts of type 7
     * text.
     */
    private int textColor;

    /**
     * Intention colours chosen by name in drawQueryCandidate: movie and TV queries, weather
     * queries and food queries.
     */
    private int movieColor;

    private int weatherColor;

    private int foodColor;

    /**
     * Distance in pixels that a drag must cover from its down point before onScroll starts
     * scrolling.
     */
    private int minScrollThreshold;

    /**
     * Scrollable content width in pixels: the end x of the last measured word, plus the detail
     * button width when that word has one. onDraw raises it to at least the view width once per
     * new list.
     */
    private int contentWidth;

    /**
     * Index into suggestions of the selected word, or -1 for none. Key moves, the hit test in
     * drawCandidates and setSelectedPinyinIndexByPinyin set it.
     */
    private int selectedIndex;

    /**
     * Copy of selectedIndex taken at ACTION_DOWN; it is restored after a drag when the service
     * highlights the first candidate.
     */
    private int pressedIndex;

    /**
     * View-relative x of the last touch that reached handleTouchAction, or -1 after a reset.
     * drawCandidates adds the scroll offset to it before comparing with content positions.
     */
    private int touchX;

    /**
     * Scroll x that smoothScrollStep moves toward; computeScroll, onScroll, the key moves and
     * alignFirstCandidate set it.
     */
    private int scrollTargetX;

    /**
     * Index of the word whose detail button the last touch hit, or -1. It is checked against the
     * touch again when the tap is submitted.
     */
    private int detailIndex;

    /**
     * Fifty density-independent pixels in pixels: how close to the content end a fling may come
     * before more candidates are loaded.
     */
    private int scrollMarginPx;

    /**
     * Word under the last touch, found while drawing. submitSelectedWord sends it to the service,
     * and resetTouchState clears it.
     */
    private CandidateWord pressedWord;

    /**
     * True once a drag has passed the threshold or a key move has started. It suppresses hit tests
     * and submission, lets onFling start, and keeps computeScroll applying the Scroller.
     */
    private boolean isScrolling;

    /**
     * True from ACTION_DOWN until release; drawSelectedBackground paints only while it is set.
     */
    private boolean showSelection;

    /**
     * True between posting MSG_ACTION_TAP_UP and handling it, so a new ACTION_DOWN or the
     * long-press commit can finish or cancel the pending release first.
     */
    private boolean pendingRelease;

    /**
     * Set by the delayed long-press message and cleared on each ACTION_DOWN and when a drag
     * starts; when it is set at tap-up, commitPressedWord runs before the normal release.
     */
    private boolean longPressPending;

    /**
     * True while the selection is moved by key, which makes setScrollTarget follow the selected
     * word instead of the fling position; every touch event clears it.
     */
    private boolean candidateMoving;

    /**
     * False after a new list is set, until the next draw widens contentWidth to at least the view
     * width.
     */
    private boolean widthMeasured;

    /**
     * True after ACTION_UP. In the plain highlight mode, getCandidateColor stops highlighting the
     * touched word once the finger is lifted.
     */
    private boolean upReleased;

    // false once the service returns no more candidates
    private boolean hasMore;

    /**
     * Guard against committing twice. It is set when a word is submitted and cleared by
     * setSuggestions, or once 500 ms have passed since lastSubmitTime.
     */
    private boolean submitting;

    /**
     * Leading offset of the first word when it is an icon word; computeMaxWidth also subtracts it.
     */
    private int recommendWidth;

    /**
     * The four item-width fields hold the gaps that layoutWordPosition adds before and after each
     * word. getItemWidth picks one by word kind: fallback for types 31 and 8, intention for words
     * with an Intention, icon for icon words, default otherwise.
     */
    private int fallbackItemWidth;

    private int intentionItemWidth;

    private int iconItemWidth;

    /**
     * Left margin of a plain first word, and the start of the query icon drawn by
     * drawIconCandidate.
     */
    private int iconMargin;

    /**
     * Gap kept at both view edges when computeItemPadding spreads the words; it is also the first
     * margin for a ten-word list of type 38 or 33.
     */
    private int edgePadding;

    private int defaultItemWidth;

    /**
     * Width budget for a lone type 2 icon word, computed once from the view width; 0 means not yet
     * computed.
     */
    private int maxItemWidth;

    /**
     * Even gap around each word of a ten-word list of type 38 or 33; 0 means not computed.
     * applyTheme resets it, so onLayout and measureCandidates compute it again from the real
     * width.
     */
    private int itemPadding;

    /**
     * Padding on each side of the query icon; the first word's leading offset counts it twice.
     */
    private int innerPadding;

    /**
     * Right margin subtracted in computeMaxWidth.
     */
    private int trailingPadding;

    /**
     * Height of the pressed background, centred vertically in the view.
     */
    private int iconHeight;

    /**
     * Set while computeScroll applies Scroller offsets. When the fling stops, it triggers the
     * final clamp of scrollTargetX into the content range.
     */
    private boolean scrollFinishing;

    /**
     * True when the first word is a query word, so a tap on its leading icon area opens the
     * matching app or link.
     */
    private boolean iconTouchable;

    /**
     * Horizontal gap between a smart candidate's icon and its text.
     */
    private float iconGap;

    /**
     * Space between the two text lines of an icon word, used for the cached baselines and for
     * StaticLayout.
     */
    private float lineSpacing;

    /**
     * Text width limits for icon words: the single limit applies when the list has one word, the
     * multi limit otherwise.
     */
    private float singleWidthLimit;

    private float multiWidthLimit;

    /**
     * Cached baselines of the two text lines of icon words; 0 means not computed, and
     * drawCandidateText draws nothing until both are nonzero.
     */
    private float baselineTop;

    private float baselineBottom;

    /**
     * Time in milliseconds of the last submission, used to expire the submitting guard.
     */
    private long lastSubmitTime;

    private Context context;

    /**
     * Service that receives commits and supplies more candidates. setService must run before
     * touches or setSuggestions, because they use it and keyboardSwitcher without null checks.
     */
    private LatinIME service;

    private KeyboardSwitcher keyboardSwitcher;

    private ThemeManager themeManager;

    private GestureDetector gestureDetector;

    private Scroller scroller;

    private HorizontalCandidateTheme theme;

    /**
     * Created with the no-argument Handler constructor, so the delayed touch messages run on the
     * looper of the thread that built the view.
     */
    private Handler actionHandler = new ActionHandler(this);

    /**
     * Paints for the two text lines of icon words, created in initPaints; type 2 words swap their
     * roles.
     */
    private TextPaint mainTextPaint = null;

    private TextPaint subTextPaint = null;

    public HorizontalCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.suggestions = new ArrayList<>(16);
        this.widthMeasured = false;
        this.upReleased = false;
        this.scrollFinishing = false;
        this.hasMore = true;
        this.iconTouchable = false;
        this.detailIndex = -1;
        this.submitting = false;
        this.touchX = -1;

        // The context must be the LatinIME service itself, or this cast throws.
        this.themeManager = ((LatinIME) this.context).getThemeManager();
        this.minScrollThreshold =
                this.context.getResources().getDimensionPixelOffset(
                        R.dimen.min_scroll_threshold);
        this.candidatePaint = new Paint();
        this.candidatePaint.setAntiAlias(true);
        this.candidatePaint.setStrokeWidth(0);
        TypefaceManager typefaceManager =
                ChocolateApp.getInstance().getTypefaceManager();
        // Typefaces are fetched by index from the shared typeface manager; the symbol and query
        // faces come from the same index.
        this.defaultTypeface = typefaceManager.getTypeface(3);
        this.symbolTypeface = typefaceManager.getTypeface(0);
        this.queryTypeface = typefaceManager.getTypeface(0);
        if (this.defaultTypeface != null) {
            this.candidatePaint.setTypeface(this.defaultTypeface);
        }

        // The query and detail paints start as copies of the candidate paint, so they share its
        // anti-aliasing and typeface; applyTheme then gives them their own colours and sizes.
        this.queryPaint = new Paint(this.candidatePaint);
        this.detailPaint = new Paint(this.candidatePaint);

        applyTheme();

        this.scrollMarginPx =
                (int) (context.getResources().getDisplayMetrics().density * 50);
        this.scroller = new Scroller(this.context);
        this.gestureDetector =
                new GestureDetector(context, new GestureListener());
        // Long press is detected through the delayed Handler message instead.
        this.gestureDetector.setIsLongpressEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        // Without this, the View would skip onDraw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        scrollTo(0, getScrollY());
    }

    @Override
    public int computeHorizontalScrollRange() {
        return contentWidth;
    }

    @Override
    public int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    public void computeScroll() {
        // When no drag or key move is active, a running fling is stopped so it cannot move the
        // view.
        if (!this.isScrolling) {
            if (this.scroller != null && !this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }
            return;
        }
        if (this.scroller == null) {
            return;
        }
        boolean isFlinging;
        // The Scroller's current x becomes the candidate position. deltaX is positive when the
        // fling moves toward the end of the content.
        if (this.scroller.computeScrollOffset()) {
            int scrollX = getScrollX();
            int deltaX = this.scroller.getCurrX() - scrollX;
            this.scrollFinishing = true;
            int width = getWidth();
            int margin = this.scrollMarginPx;
            int startx = scrollX + deltaX;
            int halfWidth = width / 2;
            // The fling may overshoot the start by at most half the view. With width 1000,
            // positions below -500 are set to -500 and the fling ends.
            if (startx + width < halfWidth) {
                startx = halfWidth - width;
                this.scroller.forceFinished(true);
                isFlinging = false;
            } else {
                isFlinging = true;
            }
            if (this.keyboardSwitcher == null) {
                return;
            }
            // load more candidates when flinging close to the end
            if (!this.keyboardSwitcher.isRecentMode() && deltaX > 0
                    && startx + width + margin > this.contentWidth && hasMoreCandidates()) {
                getMoreCandidate();
            }
            // The same half-width overshoot applies at the end. With contentWidth 3000 and width
            // 1000, the position stops at 2500.
            if (deltaX > 0 && this.contentWidth < startx + halfWidth) {
                startx = this.contentWidth - halfWidth;
                this.scroller.forceFinished(true);
                isFlinging = false;
            }
            // setScrollTarget takes this fling position, or during a key move keeps the selected
            // word in view.
            setScrollTarget(width, startx);
            scrollTo(this.scrollTargetX, getScrollY());
            postInvalidate();
        } else {
            isFlinging = false;
        }
        // Once the fling is over, the target is pulled back into the content. With contentWidth
        // 3000 and width 1000, a target of 2500 becomes 2000, and a negative target becomes 0;
        // smoothScrollStep then animates there.
        if (this.scrollFinishing && !isFlinging) {
            this.scrollFinishing = false;
            if (this.scrollTargetX > 0 && getWidth()
                    + this.scrollTargetX > this.contentWidth) {
                this.scrollTargetX = this.contentWidth - getWidth();
            }
            if (this.scrollTargetX < 0) {
                this.scrollTargetX = 0;
            }
            smoothScrollStep();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public LatinIME getService() {
        return service;
    }

    /**
     * Returns a new list, so callers cannot change the list that is laid out and drawn.
     */
    public List<CandidateWord> getSuggestions() {
        if (Tools.isEmptyList(suggestions)) {
            return new ArrayList<>(16);
        }
        return new ArrayList<CandidateWord>(suggestions);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.logDebug(TAG, "HorizontalCandidateView is attached to window");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.logDebug(TAG, "HorizontalCandidateView is detached from window");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.logDebug(TAG, "onDraw");
        if (null == canvas) {
            return;
        }
        if (Tools.isEmptyList(this.suggestions)) {
            return;
        }

        final int height = getHeight();
        final int width = getWidth();

        // Nothing is drawn before the view has a real size; these checks return for a width or
        // height of 0 or 1.
        if (isTrailingWordType(width)) {
            return;
        }

        if (isLeadingWordType(height)) {
            return;
        }

        Trace.beginSection("CandiateView_draw");
        // Once per new list, contentWidth is raised to at least the view width, so the scroll
        // clamps treat a short list as exactly one screen.
        if (!this.widthMeasured) {
            this.widthMeasured = true;

            if (this.contentWidth < width) {
                this.contentWidth = width;
            }
        }
        final Paint paint = this.candidatePaint;
        // The typeface follows the first word's type and applies to every word drawn with this
        // paint.
        paint.setTypeface(getTypeface());
        int scrollX = getScrollX();
        drawCandidates(canvas, paint, scrollX, width);

        // keep stepping towards the scroll target
        if (scrollX != this.scrollTargetX) {
            // Each step moves 40 px and invalidates, so drawing repeats until the target is
            // reached.
            smoothScrollStep();
        }
        Trace.endSection();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Words of type 38 or 33 and icon words are measured with getWidth or getHeight, which may
        // still be unset when setSuggestions runs. A changed layout while itemPadding is still 0
        // therefore measures the current list again from x 0.
        if (changed) {
            if (Tools.isEmptyList(this.suggestions)) {
                return;
            }
            if (this.itemPadding != 0) {
                return;
            }
            CandidateWord word = this.suggestions.get(0);
            if (isType38Word(word) || isType33Word(word) || hasIconWord(word)) {
                measureCandidates(this.suggestions, 0);
                updateScrollRange();
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch ends key-driven movement, so later fling positions set the scroll target
        // directly again.
        this.candidateMoving = false;
        // While a custom keyboard is shown, touches are swallowed without effect.
        if (this.service.isCustomKeyboardShown()) {
            return true;
        }

        final int action = event.getAction();

        if (MotionEvent.ACTION_DOWN == action) {
            CandidateScrollReport.getInstance().clearStandbyEvents();
        }

        int touchX = (int) event.getX();

        // Events the detector consumes, such as drags, stop here and leave touchX unchanged.
        // ACTION_UP always continues, so both a tap and the end of a drag reach handleTouchAction.
        if (this.gestureDetector.onTouchEvent(event)
                && MotionEvent.ACTION_UP != action) {
            return true;
        }

        this.touchX = touchX;

        handleTouchAction(event, action);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void requestLayout() {
        // The grandparent is asked to lay out again as well, which requires a parent that has a
        // parent of its own.
        super.requestLayout();
        if (getParent() != null) {
            getParent().getParent().requestLayout();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedPinyinIndexByPinyin(String text) {
        // Only in recent mode; otherwise the selection is left as it is.
        if (this.keyboardSwitcher.isRecentMode()) {
            this.selectedIndex = findIndexByText(text);
        }
    }

    public void setService(LatinIME service) {
        this.service = service;
        this.keyboardSwitcher = service.getKeyboardSwitcher();
    }

    /**
     * Replaces the list. It clears the old state, picks the text size, copies the words in,
     * returns to scroll 0 and lays the words out from x 0, which also lets an over-wide first word
     * be aligned. A null or empty list leaves contentWidth 0 and draws nothing. submitting is
     * cleared, so a tap on the new list is not blocked by the repeat guard.
     */
    public void setSuggestions(List<CandidateWord> suggestions, int type) {
        Trace.beginSection("setSuggestions");
        this.submitting = false;

        // add animation
        setAlphaAnimIfNeed(type);
        // clear
        clearSuggestions();

        // The text size must be set before measuring, since widths come from this paint.
        if (this.keyboardSwitcher.isSymbolPanel()) {
            this.candidatePaint
                    .setTextSize(this.theme
                            .getScaledTextSize());
        } else {
            this.candidatePaint.setTextSize(this.theme.getTextSize());
        }

        if (Tools.isEmptyList(suggestions)) {
            this.contentWidth = 0;
        } else {
            Logger.logDebug(TAG, "setSuggestions() " + suggestions.size());
            this.widthMeasured = false;

            if (null != this.suggestions) {
                this.suggestions.addAll(suggestions);
            }
            scrollTo(0, getScrollY());
            this.scrollTargetX = 0;
            measureCandidates(suggestions, 0);
            updateScrollRange();
        }
        GuideController.getInstance().dismissGuide(SmartCandidateWordGuide.class);
        CandidateScrollReport.getInstance().reset();
        invalidate();
        Trace.endSection();
    }

    /**
     * clear suggestions
     */
    public void clearSuggestions() {
        if (!Tools.isEmptyList(this.suggestions)) {
            this.suggestions.clear();
        }
        // Touch and detail state point at the old words, so they are dropped together with them.
        this.touchX = -1;
        this.pressedWord = null;
        // In recent mode the selection survives a reset.
        if (!this.keyboardSwitcher.isRecentMode()) {
            this.selectedIndex = -1;
        }
        this.detailIndex = -1;
        // A new list may load more candidates again, even if the previous one ran out.
        this.hasMore = true;
    }

    /**
     * move left to select candidate
     */
    public void startLeftMoveCandidate() {
        if (Tools.isEmptyList(this.suggestions)) {
            Logger.logInfo(TAG, "startLeftMoveCandidate:Suggestions is empty.");
            return;
        }
        this.candidateMoving = true;
        this.isScrolling = true;

        // Nothing happens at index 0 or with no selection. Otherwise the previous word is
        // selected; if its slot start lies left of the visible area, the target puts its end at
        // the right edge. A slot ending at 900 in a 1000 px view gives -100, which is clamped to
        // 0.
        if (this.selectedIndex != -1 && this.selectedIndex != 0) {
            this.selectedIndex--;
            CandidateWord word = this.suggestions.get(this.selectedIndex);
            CandidateWordParam param = word.getParam();
            int candidateLeft = param.getMode() - getScrollX();

            if (candidateLeft < 0) {
                this.scrollTargetX = param.getHeight() - getWidth();
                if (this.scrollTargetX < 0) {
                    this.scrollTargetX = 0;
                }
            }
            invalidate();
        }
    }

    /**
     * move right to select candidate and get more candidate if has more
     */
    public void startRightMoveCandidate() {
        if (Tools.isEmptyList(this.suggestions)) {
            Logger.logInfo(TAG, "startRightMoveCandidate:Suggestions is empty.");
            return;
        }
        this.candidateMoving = true;
        this.isScrolling = true;
        int wordsNum = this.suggestions.size();
        // With no selection, the move starts as if index 0 were selected, so the first press
        // selects index 1.
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        }
        this.selectedIndex++;
        // Past the last word the index is restored and nothing scrolls.
        if (wordsNum < this.selectedIndex + 1) {
            this.selectedIndex--;
            return;
        }
        CandidateWord word = this.suggestions.get(this.selectedIndex);
        CandidateWordParam param = word.getParam();
        int scrollRangeMax = this.contentWidth;
        int candidateWidth = param.getHeight() - getScrollX();

        // scroll when the selected candidate ends beyond the visible area
        if (candidateWidth > getWidth()) {
            // Example: width 1000, contentWidth 2500, and a slot from 1800 to 2100 at scroll 0.
            // Since 2100 exceeds 1000, the target becomes 1800. Only 700 px remain after it, so
            // more words are loaded; if none remain, the target is pulled back to 1500.
            this.scrollTargetX = param.getMode();
            if (getWidth() >= (scrollRangeMax - this.scrollTargetX)) {
                // load MORE candidate and then refresh scrollRange
                if (hasMoreCandidates()) {
                    getMoreCandidate();
                } else {
                    this.scrollTargetX = scrollRangeMax - getWidth();
                }
            }
        }

        invalidate();
    }

    /**
     * Compares with each word's resolved text and returns the position of the first equal word;
     * null text or no match gives -1.
     */
    private int findIndexByText(String text) {
        if (text != null && this.suggestions != null) {
            for (CandidateWord candidateWord : this.suggestions) {
                if (text.equals(candidateWord.resolveText().toString())) {
                    return this.suggestions.indexOf(candidateWord);
                }
            }
        }
        return -1;
    }

    private boolean isLeadingWordType(int height) {
        return height <= 1;
    }

    private boolean isTrailingWordType(int width) {
        return width <= 1;
    }

    private boolean isType38Word(CandidateWord candidateWord) {
        if (candidateWord == null) {
            return false;
        }
        return 38 == candidateWord.getType();
    }

    private boolean isType33Word(CandidateWord candidateWord) {
        if (candidateWord == null) {
            return false;
        }
        return 33 == candidateWord.getType();
    }

    private boolean isType2Word(CandidateWord candidateWord) {
        if (candidateWord == null) {
            return false;
        }
        return 2 == candidateWord.getType();
    }

    /**
     * Unlike the other type checks, this one requires a non-null word.
     */
    private boolean isType7Word(CandidateWord candidateWord) {
        return 7 == candidateWord.getType();
    }

    /**
     * These three types are exactly those that have an icon in getQueryIconRes.
     */
    private boolean isQueryWord(CandidateWord word) {
        int type = word.getType();
        return type == 30 ||
                type == 46 ||
                type == 49;
    }

    private boolean isType2(int type) {
        return type == 2;
    }

    private boolean hasIntention(CandidateWord word) {
        return word != null && word.getIntention() != null;
    }

    /**
     * Only type 49 words with a non-empty label get a detail button; tapping it opens the label as
     * a URL.
     */
    private boolean hasSubtitleIcon(CandidateWord word) {
        return word.getType() == 49 && !TextUtils.isEmpty(word.getLabel());
    }

    /**
     * Runs when a touch that scrolled is released. It clamps the target into 0 to contentWidth
     * minus width and starts stepping there. Then it either clears the selection or restores the
     * one held at ACTION_DOWN.
     */
    private void updateScrollAndSelection() {
        if (this.scrollTargetX > 0 && getWidth()
                + this.scrollTargetX > this.contentWidth) {
            this.scrollTargetX = this.contentWidth - getWidth();
        }

        if (this.scrollTargetX < 0) {
            this.scrollTargetX = 0;
        }

        smoothScrollStep();

        if (!this.service.isHighlightFirstCandidate()) {
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = this.pressedIndex;
        }
    }

    /**
     * More words are requested only while the local flag is still true and the service reports
     * more. Once a fetch returns nothing, the flag blocks further requests until the next list.
     */
    private boolean hasMoreCandidates() {
        boolean hasMoreCandidates = false;
        if (this.hasMore) {
            if (this.service != null) {
                hasMoreCandidates = this.service.isHasMoreCandidates();
            }
            Logger.logDebug(TAG, "hasMoreCandidates(), isHasMore:"
                    + hasMoreCandidates);
        }
        return hasMoreCandidates;
    }

    /**
     * Appends the service's next words and measures them from the current contentWidth, so they
     * continue after the last word and skip the first-word offset and alignment. Nothing is
     * fetched for one keyboard layout value, or when there are no words or no service.
     */
    private List<CandidateWord> getMoreCandidate() {
        Logger.logDebug(TAG, "enter getMoreCandidate");
        if (KeyboardStatePref.getInstance().getKeyboardLayout()
                == 335548416) {
            return null;
        }
        if (Tools.isEmptyList(this.suggestions) || this.service == null) {
            return null;
        }
        List<CandidateWord> moreWords = this.service.getMoreCandidates();
        if (Tools.isEmptyList(moreWords)) {
            // reset has more flag
            this.hasMore = false;
            return null;
        }
        this.suggestions.addAll(moreWords);
        measureCandidates(moreWords, this.contentWidth);
        updateScrollRange();
        invalidate();
        Logger.logDebug(TAG, "exit getMoreCandidate");
        return moreWords;
    }

    /**
     * Opens the app tied to the word's type through TransferActivity when that package is
     * installed. A type without a package, or a missing app, opens the word's label as a URL
     * instead.
     */
    private void onIconClick(CandidateWord word) {
        Logger.logInfo(TAG, "onIconClick");
        if (word == null) {
            return;
        }

        String packageName = getPackageForType(word.getType());

        if (isAppInstalled(packageName)) {
            Logger.logInfo(TAG, "onIconClick start app activity.");
            Intent intent = new Intent(this.context, TransferActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("packageName", packageName);
            this.context.startActivity(intent);
        } else {
            openDetailUrl(word.getLabel());
        }
    }

    /**
     * Reads the first word, so the list must not be empty; onDraw checks this before calling.
     */
    private Typeface getTypeface() {
        if (this.suggestions == null) {
            return null;
        }
        Typeface aTypeFace = null;
        CandidateWord word = this.suggestions.get(0);
        if (word != null) {
            int type = word.getType();
            if (type == 11) {
                aTypeFace = this.queryTypeface;
            } else if (type == 3) {
                aTypeFace = this.symbolTypeface;
            } else {
                aTypeFace = this.defaultTypeface;
            }
        }
        return aTypeFace;
    }

    /**
     * Reads colours, text sizes and spacing from the current theme and dimension info. itemPadding
     * is reset to 0 so computeItemPadding runs again, and initPaints clears the cached baselines,
     * so words measured earlier must be measured again. Without a theme manager nothing changes.
     */
    private void applyTheme() {
        if (this.themeManager == null) {
            return;
        }
        this.theme = this.themeManager.getHorizontalCandidateTheme();
        if (this.theme != null) {
            this.normalColor = this.theme.getPrimaryTextColor();
            this.highlightColor = this.theme.getGray3Color();
            this.textColor = this.theme.getAccentColor();
            if (this.context != null) {
                this.movieColor = this.context.getColor(R.color.query_candidate_color_movie);
                this.foodColor = this.context.getColor(R.color.query_candidate_color_food);
                this.weatherColor = this.context.getColor(R.color.query_candidate_color_weather);
            }
            int candidateTextSize = this.theme.getTextSize();
            this.selectDrawable = this.theme.getPressedBackground();
            this.candidatePaint.setColor(this.normalColor);
            this.candidatePaint.setTextSize(candidateTextSize);
            int queryCandTextSize = this.theme.getQueryTextSize();
            this.queryPaint.setTextSize(queryCandTextSize);
            this.innerPadding = this.theme.getQueryResultIconPadding();
            this.detailColor = this.theme.getGray7Color();
            int detailTextSize = this.theme.getDetailsTextSize();
            this.detailPadding = this.theme.getDetailsTextPadding();
            this.detailPaint.setColor(this.detailColor);
            this.detailPaint.setTextSize(detailTextSize);
        }

        // The detail width depends on the detail paint's size, which is set just above.
        updateDetailWidth();

        KeyboardDimenInfo keyboardDimenInfo =
                this.themeManager.getKeyboardDimenInfo();
        this.iconMargin = keyboardDimenInfo.getFirstCandidateLeftMargin();
        this.edgePadding = keyboardDimenInfo.getDefaultNumCandidateGap();
        this.recommendWidth =
                keyboardDimenInfo.getFirstSmartCandidateLeftMargin();
        this.trailingPadding =
                keyboardDimenInfo.getSingleSmartCandidateRightMargin();
        this.defaultItemWidth =
                keyboardDimenInfo.getNormalCandidateXGap();
        this.iconItemWidth =
                keyboardDimenInfo.getSmartCandidateXGap();
        this.intentionItemWidth =
                keyboardDimenInfo.getQueryCandidateXGap();
        this.fallbackItemWidth =
                keyboardDimenInfo.getSymbolCandidateXGap();

        this.itemPadding = 0;
        this.iconHeight =
                CommonUtils.scaleWidth(keyboardDimenInfo
                        .getPressedBgWidthHeight());

        initPaints();
    }

    /**
     * Width of the detail button slot: the label width plus padding on both sides, so a 60 px
     * label with 8 px padding gives 76.
     */
    private void updateDetailWidth() {
        if (this.context == null) {
            return;
        }
        String details_label = this.context.getString(R.string.smart_candidate_details);
        if (this.detailPaint != null) {
            float detailLabelWidth =
                    this.detailPaint.measureText(details_label, 0,
                            details_label.length());
            this.detailWidth = (int) (detailLabelWidth + this.detailPadding * 2);
        }
    }

    /**
     * contentWidth follows the last word's end, stored through setHeight in layoutWordPosition. A
     * last word with a detail button adds the width stored through setBottom, matching the end
     * that layoutWordPosition returns.
     */
    private void updateScrollRange() {
        if (!Tools.isEmptyList(this.suggestions)) {
            CandidateWord word = this.suggestions.get(this.suggestions.size() - 1);
            CandidateWordParam param = word.getParam();
            if (param == null) {
                return;
            }
            this.contentWidth = param.getHeight();
            if (hasSubtitleIcon(word)) {
                this.contentWidth += param.getBottom();
            }
        }
    }

    /**
     * Moves at most 40 px toward scrollTargetX and never past it: from 0 to a target of 100 the
     * scroll goes 40, 80, 100. When already at the target, the else branch snaps to it, so the
     * position stays put.
     */
    private void smoothScrollStep() {
        int scrollX = getScrollX();
        if (scrollX < this.scrollTargetX) {
            scrollX += SCROLL_STEP_LENGTH;
            if (scrollX >= this.scrollTargetX) {
                scrollTo(this.scrollTargetX, getScrollY());
            } else {
                scrollTo(scrollX, getScrollY());
            }

        } else {
            scrollX -= SCROLL_STEP_LENGTH;
            if (scrollX <= this.scrollTargetX) {
                scrollTo(this.scrollTargetX, getScrollY());
            } else {
                scrollTo(scrollX, getScrollY());
            }
        }

        invalidate();
    }

    /**
     * Only type 1 fades the view in from transparent to opaque over 500 ms.
     */
    private void setAlphaAnimIfNeed(int type) {
        if (type == 1) {
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            objectAnimator.setDuration(PAINT_ANIMATION_TIME);
            objectAnimator.start();
        }
    }

    private void setMessageLongPressNeedProcess(boolean process) {
        this.longPressPending = process;
    }

    /**
     * The view with id recommend draws plain words in the normal colour, without highlighting.
     */
    private boolean isRecommendView() {
        return getId() == R.id.recommend;
    }

    /**
     * whether the touch hits the detail button of a candidate
     */
    private boolean isTouchInside(CandidateWordParam param, int startX) {
        boolean isScrolling = this.isScrolling;

        int x = this.touchX;
        int touchPosition = startX + x;

        // The detail button spans from the value stored with setRight to that plus the width
        // stored with setBottom, in content coordinates; layoutWordPosition sets these only for
        // words with a detail button.
        int pos = param.getRight();
        int len = param.getBottom();
        return !isScrolling && x != -1 && touchPosition >= pos && touchPosition < pos + len;
    }

    /**
     * Tests the touch against a word's slot, from the value stored with setTop to the end stored
     * with setHeight. The touch x is shifted by the scroll offset, and no hit is reported while
     * scrolling or without a touch.
     */
    private boolean isTouchOnWord(CandidateWordParam param, int startX) {
        boolean isScrolling = this.isScrolling;

        int x = this.touchX;
        int touchPosition = startX + x;

        int pos = param.getTop();
        int len = param.getHeight();
        return !isScrolling && x != -1 && touchPosition >= pos && touchPosition < len;
    }

    /**
     * The icon area of a first query word runs from content x 0 to the value stored with setMode
     * in measureWordLayout, which for query words is the leading offset covering the icon.
     */
    private boolean isIconTouched() {
        if (this.iconTouchable) {
            int x = this.touchX + getScrollX();

            if (Tools.isEmptyList(this.suggestions)) {
                return false;
            }
            CandidateWord word = this.suggestions.get(0);
            int len = word.getParam().getMode();
            return x >= 0 && x < len;
        }
        return false;
    }

    /**
     * Splits the free width evenly. For width 1080, edgePadding 20 and ten words with 600 px of
     * text, each word gets (1080 - 40 - 600) / 10 / 2 = 22 px on both sides. A single word uses
     * the default width, and words without content are not counted. The result is cached while
     * nonzero.
     */
    private void computeItemPadding() {
        if (this.itemPadding != 0) {
            return;
        }
        final int width = getWidth();
        if (isTrailingWordType(width)) {
            return;
        }

        if (this.suggestions.size() == 1) {
            this.itemPadding = this.defaultItemWidth;
        } else {
            int textWidth = 0;
            int itemCount = 0;
            Paint candidatePaint = this.candidatePaint;
            for (CandidateWord word : this.suggestions) {
                if (word == null || TextUtils.isEmpty(word.getContent())) {
                    continue;
                }
                itemCount = ++itemCount;

                textWidth =
                        (int) (textWidth + candidatePaint.measureText(word
                                .getContent().toString()));
            }

            this.itemPadding = (width - this.edgePadding * 2 - textWidth)
                    / itemCount / 2;
        }
    }

    /**
     * Cached after the first real width: for width 1080, a recommend width of 40 and a trailing
     * padding of 30, the budget is 1010.
     */
    private void computeMaxWidth() {
        if (this.maxItemWidth != 0) {
            return;
        }
        final int width = getWidth();
        if (isTrailingWordType(width)) {
            return;
        }

        this.maxItemWidth = width - this.recommendWidth - this.trailingPadding;
    }

    /**
     * Three highlight rules. In recent mode, or without a switcher, only the selected word is
     * highlighted. When the service highlights the first candidate, the selected word is, or the
     * first word if nothing is selected. Otherwise the selected word is highlighted only until the
     * finger is lifted. All other words use the normal colour.
     */
    private int getCandidateColor(int position) {
        if (this.keyboardSwitcher == null
                || this.keyboardSwitcher.isRecentMode()) {
            if (this.selectedIndex == position) {
                return this.textColor;
            }
        } else if (this.service != null && this.service.isHighlightFirstCandidate()) {
            int selIdx = this.selectedIndex;
            if (selIdx == position || selIdx == -1
                    && position == 0) {
                return this.textColor;
            }
        } else if (this.selectedIndex == position && !this.upReleased) {
            return this.textColor;
        }

        return this.normalColor;
    }

    /**
     * Icon words are exactly the types that have a resource in getCandidateIconRes.
     */
    private boolean hasIconWord(CandidateWord key) {
        return key != null && -1 != getCandidateIconRes(key.getType());
    }

    /**
     * Builds the two paints for icon words and reads their spacing and width limits. The baselines
     * are reset to 0 because they depend on these paints; computeTextBaselines recomputes them
     * when needed.
     */
    private void initPaints() {
        HorizontalCandidateTheme candidateTheme =
                this.themeManager.getHorizontalCandidateTheme();

        this.mainTextPaint = new TextPaint();
        this.mainTextPaint.setAntiAlias(true);
        this.mainTextPaint.setColor(candidateTheme.getTextColor());
        this.mainTextPaint.setTextSize(candidateTheme.getSubTextSize());

        TypefaceManager typefaceManager =
                ChocolateApp.getInstance().getTypefaceManager();
        Typeface typeface =
                typefaceManager.getTypeface(4);
        this.mainTextPaint.setTypeface(typeface);
        this.mainTextPaint.setFakeBoldText(true);

        this.subTextPaint = new TextPaint();
        this.subTextPaint.setColor(candidateTheme.getSecondaryTextColor());
        this.subTextPaint.setAntiAlias(true);
        this.subTextPaint.setTextSize(candidateTheme.getSubTextSizeAlt());
        Typeface typefaceSub =
                typefaceManager.getTypeface(3);
        this.subTextPaint.setTypeface(typefaceSub);

        this.iconGap = candidateTheme.getTextMarginStart();
        this.lineSpacing = candidateTheme.getSubTextMarginTop();
        this.singleWidthLimit = candidateTheme.getSingleSmartWordMaxWidth();
        this.multiWidthLimit = candidateTheme.getMultiSmartWordMaxWidth();

        this.baselineTop = 0;
        this.baselineBottom = 0;
    }

    /**
     * Centres the two lines as one block. With height 120, line heights 40 and 32, and spacing 8,
     * the block starts at (120 - 40 - 8 - 32) / 2 = 20, and each baseline is the top of its line
     * minus its paint's ascent. Results are cached once both are nonzero, and nothing is computed
     * before the view has a height.
     */
    private void computeTextBaselines() {
        if (this.baselineTop != 0 && this.baselineBottom != 0) {
            return;
        }
        final int height = getHeight();
        if (isLeadingWordType(height)) {
            return;
        }


        if (this.mainTextPaint == null || this.subTextPaint == null) {
            return;
        }

        float mainTextHeight =
                this.mainTextPaint.getFontMetrics().descent -
                        this.mainTextPaint.getFontMetrics().ascent;
        float subTextHeight =
                this.subTextPaint.getFontMetrics().descent -
                        this.subTextPaint.getFontMetrics().ascent;
        float topBaseline =
                (height - mainTextHeight - lineSpacing - subTextHeight) / 2;
        this.baselineTop = topBaseline - this.mainTextPaint.getFontMetrics().ascent;
        this.baselineBottom =
                topBaseline + mainTextHeight + lineSpacing -
                        this.subTextPaint.getFontMetrics().ascent;
    }

    /**
     * Finishes a release. It cancels pending tap-up and long-press messages and lets the repeat
     * guard expire after 500 ms. Then it either submits the word found under the touch or, after a
     * drag, settles the scroll and selection. A blocked repeat submit returns early and leaves the
     * pressed state as it is; otherwise the pressed background, pressed word and touch position
     * are cleared.
     */
    private void resetTouchState() {
        this.actionHandler.removeMessages(MSG_ACTION_TAP_UP);
        this.pendingRelease = false;

        this.actionHandler.removeMessages(MSG_VIEW_LONG_CLICKED);

        long currTime = System.currentTimeMillis();

        if (currTime - this.lastSubmitTime > 500) {
            this.submitting = false;
        }

        if (!this.isScrolling
                && submitSelectedWord(currTime)) {
            return;
        } else if (this.isScrolling) {
            updateScrollAndSelection();

        }

        this.showSelection = false;
        this.pressedWord = null;
        clearTouchPosition();
        invalidate();
    }

    /**
     * Returns true when the URL was opened or is empty, so callers stop trying. Returns false when
     * the given package is not installed or no activity handles the intent, so the next option can
     * be tried. A null or empty package lets the system choose the handler.
     */
    private boolean openUrl(String url, String packageName) {
        Logger.logInfo(TAG, "onDetailClicked");
        if (TextUtils.isEmpty(url)) {
            Logger.logError(TAG, "onDetailClicked url is empty.");
            return true;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(packageName)) {
            if (isAppInstalled(packageName)) {
                intent.setPackage(packageName);
            } else {
                return false;
            }
        }
        Logger.logInfo(TAG, "onDetailClicked start browser.");
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Logger.logError(TAG, "onDetailClicked ActivityNotFoundException.");
            return false;
        }
        return true;
    }

    private void clearTouchPosition() {
        this.touchX = -1;
        invalidate();
    }

    /**
     * Called only when not scrolling, and returns true only when the guard blocks a repeated
     * submit. pressedWord and selectedIndex come from the hit test in drawCandidates. After
     * sending the word, the selection is cleared outside recent mode, and a touch on the query
     * icon or on a detail button opens its app or link.
     */
    private boolean submitSelectedWord(final long currentTime) {
        if (this.pressedWord != null) {
            if (this.submitting) {
                Logger.logInfo(TAG, "Repeated Submit, need intercept.");
                return true;
            }
            this.submitting = true;
            this.lastSubmitTime = currentTime;

            // The first word is recorded as the text being replaced by the chosen word.
            CharSequence originalWord = this.suggestions.get(0).getContent();
            TextEntryState.onTextChanged(originalWord,
                    this.pressedWord.getContent());

            this.service.playKeyClick(5);
            if (-1 != this.selectedIndex) {
                // Recent mode updates the composing text. Emoji mode commits most words directly
                // as text. All other cases, including emoji-mode types 7 and 33, go through
                // handleCandidateClick.
                if (this.keyboardSwitcher.isRecentMode()) {
                    this.service.updateComposingWithCandidate(this.selectedIndex,
                            this.pressedWord);
                } else if (this.service.getKeyboardSwitcher().isEmojiMode()
                        && this.pressedWord.getType() != 7
                        && this.pressedWord.getType() != 33) {
                    this.service.commitString(this.pressedWord.getContent().toString());
                } else {
                    this.service.handleCandidateClick(this.selectedIndex, this.pressedWord, true);
                }
            }

        }

        if (!this.keyboardSwitcher.isRecentMode()) {
            this.selectedIndex = -1;
        }

        if (isIconTouched() && !Tools.isEmptyList(this.suggestions)) {
            onIconClick(this.suggestions.get(0));
        }

        // detail hits
        if (this.detailIndex > -1 && !Tools.isEmptyList(this.suggestions)
                && this.suggestions.size() > this.detailIndex) {
            // The stored detail index is checked against the current touch once more, so a touch
            // elsewhere does not open the link.
            CandidateWord word = this.suggestions.get(this.detailIndex);
            if (isTouchInside(word.getParam(), getScrollX())) {
                openDetailUrl(word.getLabel());
            }
        }
        return false;
    }

    /**
     * Tries two preferred browser packages in turn, then any app that can view the URL. An attempt
     * that fails because its package is missing moves on to the next.
     */
    private void openDetailUrl(String url) {
        if (openUrl(url, "com.huawei.browser")) {
            return;
        }
        if (openUrl(url, "com.android.browser")) {
            return;
        }
        Logger.logDebug(TAG, "onDetailClicked package name is invalid.");
        openUrl(url, null);
    }

    /**
     * Turns presses and releases into delayed messages, leaving room for a draw to find the
     * touched word. CANCEL and any other action do nothing here.
     */
    private void handleTouchAction(MotionEvent event, int touchAction) {
        switch (touchAction) {
            default:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                Logger.logDebug(TAG, "onTouchEvent: ACTION_DOWN");
                this.upReleased = false;
                // A release still waiting in the queue is finished before the new press starts.
                if (this.pendingRelease) {
                    resetTouchState();
                }
                this.isScrolling = false;
                // Saved so updateScrollAndSelection can restore it if this touch becomes a drag.
                this.pressedIndex = this.selectedIndex;

                // step1: show pressed static selection background
                this.showSelection = true;
                this.actionHandler.removeMessages(MSG_NOTIFY_STYLE_CHANGE);
                this.actionHandler.sendMessageDelayed(
                        this.actionHandler.obtainMessage(MSG_NOTIFY_STYLE_CHANGE),
                        SHOW_SELECTION_DELAYED);

                // step2: reset long press flag
                setMessageLongPressNeedProcess(false);

                // step3: schedule long press detection
                this.actionHandler.removeMessages(MSG_VIEW_LONG_CLICKED);
                // The event is attached to the message, but the handler only sets the long-press
                // flag.
                Message msg = this.actionHandler.obtainMessage(MSG_VIEW_LONG_CLICKED, event);
                this.actionHandler.sendMessageDelayed(msg, longPressTimeout);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                Logger.logDebug(TAG, "onTouchEvent: ACTION_MOVE");
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                Logger.logDebug(TAG, "onTouchEvent: ACTION_UP");
                // Reports the click through the standard View path, as accessibility services
                // expect.
                performClick();
                this.upReleased = true;
                // cancel static background
                this.showSelection = false;
                this.actionHandler.removeMessages(MSG_NOTIFY_STYLE_CHANGE);
                invalidate();
                // commit up pressed item
                this.actionHandler.removeMessages(MSG_ACTION_TAP_UP);
                // The submit itself runs later, when MSG_ACTION_TAP_UP is handled; pendingRelease
                // marks that it is still due.
                this.actionHandler.sendMessage(
                        this.actionHandler.obtainMessage(MSG_ACTION_TAP_UP));
                this.pendingRelease = true;
                CandidateScrollReport.getInstance().checkLastScroll();
                break;
        }
    }

    /**
     * The first parameter receives the view width from computeScroll. Outside a key move, the
     * fling position is used as it is. During a key move, the target changes only when the
     * selected word is also the pressed word: it becomes the word's slot start if its end lies
     * beyond the width, and 0 otherwise.
     */
    private void setScrollTarget(int contentWidth, int startx) {
        if (!this.candidateMoving) {
            this.scrollTargetX = startx;
            return;
        }
        if (Tools.isEmptyList(this.suggestions)
                || this.selectedIndex >= this.suggestions.size()
                || this.selectedIndex < 0) {
            return;
        }
        CandidateWord word = this.suggestions.get(this.selectedIndex);
        if (word != this.pressedWord) {
            return;
        }
        CandidateWordParam param = word.getParam();
        if (contentWidth < param.getHeight()) {
            this.scrollTargetX = param.getMode();
        } else {
            this.scrollTargetX = 0;
        }
    }

    /**
     * Long-press path. For a selected word of type 14, 13, 16, 15 or 7, the pending tap-up is
     * cancelled and the word goes to onCandidatePicked instead of the normal submit. Other words
     * fall through to the normal release, which the handler runs next if it is still pending.
     */
    private void commitPressedWord() {
        this.actionHandler.removeMessages(MSG_VIEW_LONG_CLICKED);
        this.longPressPending = false;
        if (-1 != this.selectedIndex && null != this.pressedWord
                && (this.pressedWord.getType() == 14
                || this.pressedWord.getType() == 13
                || this.pressedWord.getType() == 16
                || this.pressedWord.getType() == 15
                || this.pressedWord.getType() == 7)) {
            if (this.pendingRelease) {
                this.actionHandler.removeMessages(MSG_ACTION_TAP_UP);
                this.pendingRelease = false;
            }
            this.service.onCandidatePicked(this.pressedWord);
            this.selectedIndex = -1;
        }
    }

    /**
     * Lays words out left to right from x. Each word gets a new CandidateWordParam: slot start
     * stored with setMode and setTop, text left with setLeft, end with setHeight, and measured
     * text width with setMaxWidth. Each slot starts where the previous one ended; words without
     * content are skipped and get no new param.
     */
    private void measureCandidates(List<CandidateWord> suggestions, int x) {
        Trace.beginSection("measureCandidates");
        if (Tools.isEmptyList(suggestions)) {
            Trace.endSection();
            return;
        }

        int count = suggestions.size();
        CandidateWord word;
        CandidateWordParam param;
        int startx = x;
        for (int i = 0; i < count; i++) {
            word = suggestions.get(i);
            if (word == null) {
                continue;
            }

            if (isType38Word(word) || isType33Word(word)) {
                // type 38 and type 33 need compute item padding
                computeItemPadding();
            } else if (isType2Word(word)) {
                // type 2 needs compute max item width
                computeMaxWidth();
            }

            if (TextUtils.isEmpty(word.getContent())) {
                continue;
            }
            param = new CandidateWordParam(startx);
            param.setMode(startx);
            param.setTop(startx);

            boolean hasIconWord = hasIconWord(word);
            if (hasIconWord) {
                // icon candidate, need compute baselines
                computeTextBaselines();
                measureIconWord(word, param);
            } else {
                measureTextWord(word, param);
            }
            int defaultItemWidth = getItemWidth(word);
            // compute first candidate start position
            if (startx == 0) {
                // Runs while startx is still 0, which is the first word of a list laid out from x
                // 0; the leading offset replaces the start.
                startx = measureWordLayout(word, param, hasIconWord, startx);
            }

            startx = layoutWordPosition(word, param, hasIconWord, startx, defaultItemWidth);

            // Appended batches start at contentWidth and skip the alignment.
            if (x == 0) {
                alignFirstCandidate(i, param);
            }
        }
        Trace.endSection();
    }

    /**
     * leading offset of the first candidate
     */
    private int measureWordLayout(CandidateWord word, CandidateWordParam param, boolean hasIcon, int startx) {
        boolean isQueryWord = isQueryWord(word);
        // iconTouchable is reset here and set only for a first query word, whose offset covers the
        // query icon.
        this.iconTouchable = false;
        if (hasIcon) {
            startx = this.recommendWidth;
        } else if (isQueryWord) {
            this.iconTouchable = true;
            int resId = getQueryIconRes(word.getType());
            if (this.context != null) {
                Drawable drawable = this.context.getDrawable(resId);
                if (drawable != null) {
                    // Example: a 48 px icon with iconMargin 12 and innerPadding 6 gives an offset
                    // of 72, matching the icon that drawIconCandidate draws at x 18.
                    startx = drawable.getIntrinsicWidth() + this.iconMargin + this.innerPadding * 2;
                }
            }
        } else {
            startx = getItemMargin(word.getType());
        }
        param.setTop(startx);
        // For query words the offset is also stored with setMode, so isIconTouched knows the icon
        // area; other first words store 0.
        param.setMode(isQueryWord ? startx : 0);
        return startx;
    }

    private void alignFirstCandidate(int i, CandidateWordParam param) {
        // keep the end of an over-wide first candidate visible
        if (i == 0 && this.service != null) {
            if (!this.service.isHighlightFirstCandidate()) {
                return;
            }
            int widthMax = getWidth();
            int candidateWidth = param.getHeight();
            if (candidateWidth > widthMax && widthMax > 0) {
                // If the first word ends at 1300 in a 1000 px view at scroll 0, the view jumps to
                // 300 so that the end sits at the right edge.
                this.scrollTargetX = candidateWidth - widthMax - getScrollX();
                scrollTo(this.scrollTargetX, getScrollY());
            }
        }
    }

    /**
     * Adds the interval before the text and, unless a detail button follows, after it. Example:
     * startx 30, interval 24 and text 100 give left 54 and end 178; the stored width is the end
     * minus the slot start. Words with a detail button return end plus the button width, so the
     * next word starts after the button.
     */
    private int layoutWordPosition(CandidateWord word, CandidateWordParam param,
                                   boolean hasIcon, int startx, int interval) {
        int left = startx + interval;
        int end = (hasIcon ? param.getWidth() : (int) param.getMaxWidth()) + left;
        boolean hasSubtitleIcon = hasSubtitleIcon(word);
        if (!hasSubtitleIcon) {
            end += interval;
        }
        param.setLeft(left);
        param.setHeight(end);

        if (this.candidatePaint != null && this.theme != null) {
            // For words with an Intention, the text height at the base size is stored with
            // setMinWidth, and drawQueryCandidate uses it as the frame height. The paint then
            // returns to the normal size for the following words.
            if (hasIntention(word)) {
                this.candidatePaint.setTextSize(this.theme.getBaseTextSize());
                param.setMinWidth(this.candidatePaint.descent() - this.candidatePaint.ascent());
                this.candidatePaint.setTextSize(this.theme.getTextSize());
            } else {
                param.setMinWidth(this.candidatePaint.descent() - this.candidatePaint.ascent());
            }
        }

        param.setWidth(param.getHeight() - param.getTop());

        if (hasSubtitleIcon) {
            param.setRight(param.getHeight());
            param.setBottom(this.detailWidth);
        }

        word.setParam(param);
        return hasSubtitleIcon ? end + this.detailWidth : end;
    }

    /**
     * Ten-word lists of type 38 or 33 start at edgePadding to match computeItemPadding; every
     * other first word starts at iconMargin.
     */
    private int getItemMargin(int type) {
        int margin;
        if (!Tools.isEmptyList(this.suggestions)
                && this.suggestions.size() == 10
                && (type == 38 || type == 33)) {
            margin = this.edgePadding;
        } else {
            margin = this.iconMargin;
        }
        return margin;
    }

    /**
     * Stores the text width with setMaxWidth, and the icon width plus gap plus text width with
     * setWidth. The text width is the wider of content and preview, capped by a limit. A lone type
     * 2 word may use maxItemWidth minus icon and gap, another lone word the single limit, and any
     * word in a longer list the multi limit. Type 2 swaps the main and sub paints.
     */
    private void measureIconWord(CandidateWord word, CandidateWordParam param) {
        int candidateType = word.getType();
        int resId = getCandidateIconRes(candidateType);
        if (resId == -1) {
            Logger.logError(TAG, "not support candidate type");
            return;
        }

        Drawable drawable = getContext().getDrawable(resId);
        if (null == drawable) {
            return;
        }

        int iconWidth = drawable.getIntrinsicWidth();
        // The icon never counts as wider than the view is tall.
        iconWidth = Math.min(iconWidth, getHeight());
        boolean isType2 = isType2(candidateType);
        TextPaint mainPaint = isType2 ? this.subTextPaint : this.mainTextPaint;
        TextPaint subPaint = isType2 ? this.mainTextPaint : this.subTextPaint;

        float maxTextWidth = this.singleWidthLimit;
        if (this.suggestions != null && this.suggestions.size() == 1) {
            if (word.getType() == 2) {
                maxTextWidth = this.maxItemWidth - iconWidth - this.iconGap;
            }
        } else {
            maxTextWidth = this.multiWidthLimit;
        }

        float mainTextWidth = !TextUtils.isEmpty(word.getContent()) ? mainPaint.measureText(word.getContent().toString()) : 0;
        float subTextWidth = !TextUtils.isEmpty(word.getPreview()) ? subPaint.measureText(word.getPreview().toString()) : 0;
        float maxWidth =
                NumberUtil.min(NumberUtil.max(mainTextWidth, subTextWidth), maxTextWidth);

        param.setMaxWidth(maxWidth);
        param.setWidth((int) (iconWidth + this.iconGap + maxWidth));
    }

    /**
     * Stores only the width of the display text. Words with an Intention are measured with the
     * query paint, because that paint draws them.
     */
    private void measureTextWord(CandidateWord word, CandidateWordParam param) {
        Paint currentPaint = hasIntention(word) ? this.queryPaint : this.candidatePaint;
        CharSequence displayText = Tools.getDisplayText(word);
        float currentTextWidth = currentPaint.measureText(displayText, 0, displayText.length());
        param.setMaxWidth(currentTextWidth);
    }

    /**
     * icon resource of a smart candidate type, or -1 if the type has no icon
     */
    private int getCandidateIconRes(int candidateType) {
        switch (candidateType) {
            case 1:
                return R.drawable.candidate_type_verifycode;
            case 2:
                return R.drawable.candidate_type_clipboard;
            case 36:
                return R.drawable.candidate_type_contact;
            case 37:
                return R.drawable.candidate_type_calendar;
            default:
                return -1;
        }
    }

    /**
     * icon resource of a query candidate type, or -1 if the type has no icon
     */
    private int getQueryIconRes(int candidateType) {
        switch (candidateType) {
            case 30:
                return R.drawable.ic_query_candidate_movie;
            case 49:
                return R.drawable.ic_query_candidate_weather;
            case 46:
                return R.drawable.ic_query_candidate_food;
            default:
                return -1;
        }
    }
    /**
     * Package of the app for a query type, or null otherwise. Null makes isAppInstalled return
     * false, so onIconClick falls back to the label URL.
     */
    private String getPackageForType(int candidateType) {
        switch (candidateType) {
            case 30:
                return "com.sankuai.movie";
            case 46:
                return "com.sankuai.meituan";
            default:
                return null;
        }
    }

    /**
     * Icon words take precedence over intention words, and both over the type rules. The computed
     * even padding applies only to ten-word lists of type 38 or 33, matching getItemMargin.
     */
    private int getItemWidth(CandidateWord word) {
        if (hasIconWord(word)) {
            return this.iconItemWidth;
        } else if (hasIntention(word)) {
            return this.intentionItemWidth;
        }

        int word_type = word.getType();
        if (null != this.suggestions
                && this.suggestions.size() == 10
                && (word_type == 38 || word_type == 33)) {
            return this.itemPadding;
        } else if (word_type == 31 || word_type == 8) {
            return this.fallbackItemWidth;
        }

        return this.defaultItemWidth;
    }

    /**
     * Looks the package up with flags 0. A missing package throws NameNotFoundException and counts
     * as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            return packageManager.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "isAppInstalled NameNotFoundException.");
            return false;
        }
    }

    /**
     * Compute baseline of 'one-height' layout.
     */
    private float computeBaseline(Paint paint) {
        final int height = getHeight();
        if (isLeadingWordType(height)) {
            return 0;
        }

        // Centres one line vertically. With height 100, ascent -30 and descent 10, the text is 40
        // tall, so the baseline is (100 - 40) / 2 + 30 = 60.
        float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        return (height - textHeight) / 2 - paint.getFontMetrics().ascent;
    }

    /**
     * Paints the words whose slots overlap the visible range from x to x + width. Drawing also
     * does the hit test: the word under touchX becomes pressedWord and selectedIndex, and a touch
     * on a detail button sets detailIndex. Submitting therefore uses what the last draw after the
     * touch found.
     */
    private void drawCandidates(Canvas canvas, Paint paint, int x, int width) {
        float baseline = computeBaseline(paint);
        if (Tools.isEmptyList(this.suggestions)) {
            return;
        }

        CandidateWord word;
        CandidateWordParam param;

        int startX = x;
        int endX = startX + width;
        int i;
        for (i = 0; i < this.suggestions.size(); ++i) {
            word = this.suggestions.get(i);
            if (word == null) {
                continue;
            }

            CharSequence displayText = word.getContent();

            if (TextUtils.isEmpty(displayText)) {
                continue;
            }

            param = word.getParam();
            if (param == null || param.getHeight() <= startX) {
                continue;
            }

            // Slots grow left to right, so the first word starting at or past the right edge ends
            // the loop.
            if (param.getMode() >= endX) {
                break;
            }

            if (isTouchOnWord(param, startX)) {
                if (!hasIconWord(word)
                        && !hasIntention(word)
                        && !isQueryWord(word)) {
                    drawSelectedBackground(canvas, param);
                }
                this.pressedWord = word;
                this.selectedIndex = i;
            }

            if (isTouchInside(param, startX)) {
                this.detailIndex = i;
            }
            // The baseline is stored on the param with setTextSize and read back by the plain and
            // highlighted text drawers.
            param.setTextSize(baseline);
            drawCandidateWord(canvas, paint, word, i);

            if (hasSubtitleIcon(word)) {
                drawDetailButton(word, canvas);
            }
        }
    }

    /**
     * The order matters: type 7 is checked before the icon types, and Intention before the query
     * types, so a word matching several rules is drawn by the first match.
     */
    private void drawCandidateWord(Canvas canvas, Paint paint, CandidateWord candidateWord, int position) {
        if (isType7Word(candidateWord)) {
            drawTextWithHighlight(canvas, paint, candidateWord);
        } else if (hasIconWord(candidateWord)) {
            drawIconWord(canvas, candidateWord);
        } else if (hasIntention(candidateWord)) {
            drawQueryCandidate(canvas, candidateWord, position);
        } else if (isQueryWord(candidateWord)) {
            drawIconCandidate(canvas, paint, candidateWord, position);
        } else {
            drawNormalCandidate(canvas, paint, candidateWord, position);
        }
    }

    /**
     * Draws in the word's own coordinates by translating to its slot start and back. The
     * background spans the slot width and is iconHeight tall, centred vertically.
     */
    private void drawSelectedBackground(Canvas canvas, CandidateWordParam param) {
        canvas.translate(param.getTop(), 0);
        if (this.showSelection) {
            int top = (getHeight() - this.iconHeight) / 2;
            int bottom = (getHeight() + this.iconHeight) / 2;
            int selectRight = param.getWidth();
            if (this.selectDrawable != null) {
                this.selectDrawable.setBounds(0, top, selectRight, bottom);
                this.selectDrawable.draw(canvas);
            }
        }
        canvas.translate(-param.getTop(), 0);
    }

    /**
     * The button sits right after the word's end, stored with setHeight. Its rounded background is
     * drawn in a fixed gray, then the label in detailColor, which leaves the paint ready for the
     * next call. The baseline formula centres the label on a quarter of the view height.
     */
    private void drawDetailButton(CandidateWord word, Canvas canvas) {
        CandidateWordParam param = word.getParam();
        if (this.context == null || this.detailPaint == null) {
            return;
        }
        String details_label = this.context.getString(R.string.smart_candidate_details);
        float detailLabelWidth =
                this.detailPaint.measureText(details_label, 0,
                        details_label.length());
        int detailPos = param.getHeight();

        this.detailPaint.setColor(this.context
                .getColor(R.color.emui_color_gray_1));

        float bottom = this.detailPaint.descent();
        float top = this.detailPaint.ascent();
        float baseline = getHeight() / 4.0F + (top - bottom) / 2.0F - top;
        canvas.drawRoundRect(detailPos + detailPadding,
                (int) (top + baseline),
                (int) (detailPadding + detailPos + detailLabelWidth),
                (int) (bottom + baseline),
                DETAIL_CORNER_RADIUS,
                DETAIL_CORNER_RADIUS, this.detailPaint);
        this.detailPaint.setColor(this.detailColor);
        canvas.drawText(details_label, detailPos + detailPadding, baseline, this.detailPaint);
    }

    private void drawNormalCandidate(Canvas canvas, Paint paint, CandidateWord candidateWord, int position) {
        if (!isRecommendView()) {
            paint.setColor(getCandidateColor(position));
        } else {
            paint.setColor(this.normalColor);
        }
        CharSequence displayText = Tools.getDisplayText(candidateWord);
        canvas.drawText(displayText, 0, displayText.length(), candidateWord.getParam().getLeft(), candidateWord.getParam().getTextSize(), paint);
    }

    /**
     * Only the word at position 0 draws the query icon, at iconMargin plus innerPadding and
     * centred vertically inside the offset reserved in measureWordLayout; the text is then drawn
     * like a plain word.
     */
    private void drawIconCandidate(Canvas canvas, Paint paint, CandidateWord candidateWord, int position) {

        if (position == 0 && this.context != null) {
            int type = candidateWord.getType();

            final Drawable drawable =
                    this.context.getDrawable(getQueryIconRes(type));
            if (drawable != null) {
                int iconWidth = drawable.getIntrinsicWidth();
                int iconHeight = drawable.getIntrinsicHeight();
                int left = this.iconMargin + this.innerPadding;
                int top = (getHeight() - iconHeight) / 2;
                drawable.setBounds(left, top, iconWidth + left, iconHeight + top);
                drawable.draw(canvas);
            }
        }
        paint.setColor(getCandidateColor(position));
        CharSequence displayText = Tools.getDisplayText(candidateWord);
        canvas.drawText(displayText, 0, displayText.length(), candidateWord.getParam().getLeft(), candidateWord.getParam().getTextSize(), paint);
    }

    /**
     * Picks the frame and text colour from the Intention name; a selected word draws its text in
     * the normal colour but keeps the coloured frame. The text is centred vertically. Then the
     * paint switches to a 3 px stroke for a pill-shaped frame, whose height comes from setMinWidth
     * and whose round ends reach half that height past each side of the text.
     */
    private void drawQueryCandidate(Canvas canvas, CandidateWord candidateWord, int position) {
        CharSequence displayText = Tools.getDisplayText(candidateWord);
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        Paint queryPaint = this.queryPaint;
        if (queryPaint != null) {
            queryPaint.setStyle(Paint.Style.FILL);
        }
        Intention intention = candidateWord.getIntention();
        int intentionColor = this.textColor;
        String name = intention.getName();
        if ("queryMovie".equals(name) || "queryTv".equals(name)) {
            intentionColor = this.movieColor;
        } else if ("queryDelicacy".equals(name)) {
            intentionColor = this.foodColor;
        } else if ("queryWeather".equals(name)) {
            intentionColor = this.weatherColor;
        }
        if (this.queryPaint == null) {
            Logger.logInfo(TAG, "drawQueryCandidateWord mQueryCandidatePaint is null.");
            return;
        }
        if (this.selectedIndex == position) {
            this.queryPaint.setColor(this.normalColor);
        } else {
            this.queryPaint.setColor(intentionColor);
        }

        int length = displayText.length();
        CandidateWordParam param = candidateWord.getParam();
        float ascent = this.queryPaint.ascent();
        float descent = this.queryPaint.descent();
        float xPos = param.getLeft();
        canvas.drawText(displayText, 0, length, xPos,
                getHeight() / 2.0F + (descent - ascent) / 2.0F - descent, this.queryPaint);

        // rounded frame around the query text
        int frameHeight = (int) param.getMinWidth();
        this.queryPaint.setAntiAlias(true);
        this.queryPaint.setColor(intentionColor);
        this.queryPaint.setStrokeWidth(3.0F);
        this.queryPaint.setStyle(Paint.Style.STROKE);
        int frameTop = (getHeight() - frameHeight) / 2;
        float textWidth = param.getMaxWidth();
        float radius = frameHeight / 2;
        canvas.drawRoundRect(xPos - radius, frameTop, xPos + textWidth + radius, frameTop + frameHeight,
                radius, radius, this.queryPaint);
        GuideController.getInstance().onQueryCandidateDrawn();
    }

    /**
     * Highlights the first occurrence of the source tag in the display text. For text nihao and
     * tag hao, ni is drawn in the accent colour and hao in highlightColor, with any remainder
     * drawn in the accent colour again. Each part starts at left plus the measured width of the
     * text before it. With no tag or no match, the whole text uses the accent colour.
     */
    private void drawTextWithHighlight(Canvas canvas, Paint paint, CandidateWord candidateWord) {
        CharSequence displayText = Tools.getDisplayText(candidateWord);
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        int length = displayText.length();
        float left = candidateWord.getParam().getLeft();
        float height = candidateWord.getParam().getTextSize();

        String sourceCode = candidateWord.getSourceTag();
        paint.setColor(this.textColor);
        if (TextUtils.isEmpty(sourceCode)) {
            canvas.drawText(displayText, 0, length, left, height, paint);
            return;
        }

        String pinYin = String.valueOf(displayText);
        int startIndex = pinYin.indexOf(sourceCode);

        if (-1 == startIndex) {
            canvas.drawText(displayText, 0, length, left, height, paint);
            return;
        }
        //draw normal text firstly
        if (0 != startIndex) {
            int normal_text_end_index = startIndex;
            if (length < normal_text_end_index) {
                normal_text_end_index = length;
            }
            canvas.drawText(displayText, 0, normal_text_end_index, left, height, paint);
        }

        // draw highlight
        if (startIndex == length) {
            return;
        }
        paint.setColor(this.highlightColor);
        float measureTextSpace = 0;
        int endIndex = startIndex + sourceCode.length();
        if (length < endIndex) {
            endIndex = length;
        }

        if (0 != startIndex) {
            measureTextSpace = paint.measureText(displayText, 0, startIndex);
        }

        canvas.drawText(displayText, startIndex, endIndex, left + measureTextSpace, height, paint);
        if (endIndex == length) {
            return;
        }

        // draw normal later
        paint.setColor(this.textColor);
        measureTextSpace = paint.measureText(displayText, 0, endIndex);
        int  normalTextStartIndex = endIndex;

        canvas.drawText(displayText, normalTextStartIndex, displayText.length(), left + measureTextSpace, height, paint);
    }

    /**
     * If the icon cannot be drawn, no text is drawn either. Type 2 text is wrapped in a
     * StaticLayout; other types use the two cached baselines.
     */
    private void drawIconWord(Canvas canvas, CandidateWord key) {
        int iconWidth = drawSmartIcon(canvas, key);
        if (iconWidth == 0) {
            return;
        }

        if (key.getType() == 2) {
            drawLayoutText(canvas, key, iconWidth);
        } else {
            drawCandidateText(canvas, key, iconWidth);
        }
    }

    /**
     * Wraps the content into at most two lines of the measured text width, ellipsizing the rest,
     * and centres the block vertically beside the icon. For type 2, the only caller's case, this
     * draws with the sub paint.
     */
    private void drawLayoutText(Canvas canvas, CandidateWord key, int iconWidth) {
        TextPaint textPaint = isType2(key.getType()) ? this.subTextPaint : this.mainTextPaint;
        CharSequence content = key.getContent();
        float left = key.getParam().getLeft() + this.iconGap + iconWidth;
        StaticLayout layout =
                StaticLayout.Builder
                        .obtain(content, 0, content.length(), textPaint, (int) key.getParam().getMaxWidth())
                        .setMaxLines(2)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setLineSpacing(this.lineSpacing, 1.0f)
                        .build();
        int offsetTop = (getHeight() - layout.getHeight()) / 2;
        canvas.translate(left, offsetTop);
        layout.draw(canvas);
        canvas.translate(-left, -offsetTop);
    }

    /**
     * draws the content and preview lines next to the icon of a smart candidate
     */
    private void drawCandidateText(Canvas canvas, CandidateWord key, int iconWidth) {
        // Nothing is drawn until computeTextBaselines has set both baselines; each line is
        // ellipsized to the measured text width.
        if (baselineTop != 0 && baselineBottom != 0) {
            TextPaint topPaint = this.mainTextPaint;
            TextPaint bottomPaint = this.subTextPaint;
            if (isType2(key.getType())) {
                topPaint = this.subTextPaint;
                bottomPaint = this.mainTextPaint;
            }

            final float left = iconWidth + (key.getParam().getLeft() + iconGap);
            if (!TextUtils.isEmpty(key.getContent())) {
                CharSequence drawable =
                        TextUtils.ellipsize(key.getContent(), topPaint,
                                key.getParam().getMaxWidth(), TextUtils.TruncateAt.END);
                canvas.drawText(drawable, 0, drawable.length(), left, baselineTop, topPaint);
            }

            if (!TextUtils.isEmpty(key.getPreview())) {
                CharSequence drawable =
                        TextUtils.ellipsize(key.getPreview(), bottomPaint,
                                key.getParam().getMaxWidth(), TextUtils.TruncateAt.END);
                canvas.drawText(drawable, 0, drawable.length(), left, baselineBottom, bottomPaint);
            }
        }

    }

    /**
     * draws the icon of a smart candidate and returns its width, or 0 if nothing was drawn
     */
    private int drawSmartIcon(Canvas canvas, CandidateWord word) {
        int candidateType = word.getType();
        int resId = getCandidateIconRes(candidateType);
        int top = 0;
        if (resId == -1) {
            Logger.logError(TAG, "drawSmartSuggestionWord invalid icon, invalid smart type.");
            return 0;
        }

        Drawable drawable = getContext().getDrawable(resId);
        if (drawable == null) {
            return 0;
        }
        int left = word.getParam().getLeft();
        int iconWidth = drawable.getIntrinsicWidth();
        int right = left + iconWidth;
        int bottom = getHeight();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int centeredTop = (bottom - intrinsicHeight) / 2;
        // An icon that fits is centred vertically; a taller one is stretched from 0 to the view
        // height. Its width always stays the intrinsic width.
        if (bottom >= intrinsicHeight) {
            bottom = centeredTop + intrinsicHeight;
            top = centeredTop;
        }
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        return iconWidth;
    }

    /**
     * Counts the words with a positive frequency among the first maxCount words, or among all
     * words if there are fewer; an empty list gives 0.
     */
    public int countVisibleWords(int maxCount) {
        int visibleWords = 0;

        if (!Tools.isEmptyList(this.suggestions)) {
            int wordCount =
                    maxCount > this.suggestions.size() ? this.suggestions.size()
                            : maxCount;
            for (int i = 0; i < wordCount; i++) {
                if (this.suggestions.get(i).getFrequency() > 0) {
                    visibleWords++;
                }
            }
        }
        return visibleWords;
    }

    /**
     * Holds the view through a weak reference, so queued messages do not keep a discarded view in
     * memory; messages that arrive after the view is gone are dropped.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<HorizontalCandidateView> viewRef;

        ActionHandler(HorizontalCandidateView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (null == this.viewRef) {
                return;
            }

            HorizontalCandidateView view = this.viewRef.get();
            // weak ref will release instance if memory is not enough
            if (view == null || msg == null) {
                return;
            }
            switch (msg.what) {
                // A long press on a pickable word is committed first. Otherwise, or for any other
                // word, the normal release runs.
                case MSG_ACTION_TAP_UP:
                    if (view.longPressPending) {
                        view.commitPressedWord();
                    }
                    if (view.pendingRelease) {
                        view.resetTouchState();
                    }
                    break;

                case MSG_VIEW_LONG_CLICKED:
                    view.setMessageLongPressNeedProcess(true);
                    break;

                case MSG_NOTIFY_STYLE_CHANGE:
                    if (view.showSelection) {
                        view.invalidate();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a drag that has already started scrolling can turn into a fling.
            if (!HorizontalCandidateView.this.isScrolling) {
                return false;
            }

            if (HorizontalCandidateView.this.scroller != null) {
                if ((Math.abs(velocityY) > FLING_VELOCITY_MIN || Math.abs(velocityX) > FLING_VELOCITY_MIN)) {

                    // Example: a velocity of 4000 becomes 2500, and -3000 becomes -2500.
                    float curVelocityX = velocityX > FLING_VELOCITY_MAX ? FLING_VELOCITY_MAX :
                            (velocityX < -FLING_VELOCITY_MAX) ? -FLING_VELOCITY_MAX : velocityX;

                    // The Scroller works in scroll coordinates, hence the negated velocity. Its
                    // range runs from minus the view width to contentWidth, and computeScroll
                    // narrows the overshoot to half a width.
                    if (HorizontalCandidateView.this.contentWidth > getWidth()) {
                        HorizontalCandidateView.this.scroller.fling(
                                getScrollX(), 0, -(int) curVelocityX, 0, 0 - getWidth(),
                                HorizontalCandidateView.this.contentWidth, 0, 0);
                    }
                    // Cleared so that computeScroll marks the new fling as running on its first
                    // step.
                    HorizontalCandidateView.this.scrollFinishing = false;
                    CandidateScrollReport.getInstance().onFling(velocityX);

                    invalidate();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With both events, delta is the total distance from the down point, so a slow drag
            // still reaches the threshold; otherwise the distance of this step is used.
            int delta;
            if (e1 == null || e2 == null) {
                delta = (int) distanceX;
            } else {
                delta = Math.abs((int) e1.getX() - (int) e2.getX());
            }

            // ignore small movements until scrolling has started
            if (!HorizontalCandidateView.this.isScrolling
                    && Math.abs(delta) < HorizontalCandidateView.this.minScrollThreshold) {
                return false;
            }

            // A drag that has started clears the long-press flag.
            setMessageLongPressNeedProcess(false);

            int width = getWidth();

            HorizontalCandidateView.this.isScrolling = true;

            // Content no wider than the view does not move, although the drag still counts as
            // scrolling.
            if (HorizontalCandidateView.this.contentWidth > width) {
                int startx = getScrollX();
                startx += (int) distanceX;
                int endx = startx + width;

                if (endx < width / 2) {
                    // scroll left half ,can't less than start position in constraint of scrollstart
                    startx = width / 2 - width;
                    endx = startx + width;
                }

                // scroll right: load more candidates if the end passes the scroll range
                if (!HorizontalCandidateView.this.keyboardSwitcher.isRecentMode()) {
                    if (distanceX > 0 && endx > HorizontalCandidateView.this.contentWidth
                            && hasMoreCandidates()) {
                            getMoreCandidate();
                    }
                }

                // then scroll range will be updated
                // scroll right can't go more than half a view past the scroll range
                if (distanceX > 0 && HorizontalCandidateView.this.contentWidth < startx + width / 2) {
                        startx = HorizontalCandidateView.this.contentWidth
                                        - width / 2;
                }
                // With width 1000 and contentWidth 3000, the position stays between -500 and 2500.
                // The view jumps there directly, and the release later pulls it back into range
                // through updateScrollAndSelection.
                HorizontalCandidateView.this.scrollTargetX = startx;
                scrollTo(HorizontalCandidateView.this.scrollTargetX, getScrollY());
            }
            CandidateScrollReport.getInstance().onScroll(distanceX);

            invalidate();

            return true;
        }
    }
}
