package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolCandidate;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 符号（联想）网格View
 */
public class SymbolGridView extends View {
    private static final String TAG = "SymbolGridView";

    /**
     * Configuration of grid.
     */
    private int numColumn;
    private int numRow;
    private int cellWidth;
    private int cellHeight;

    /**
     * Attributes of grid.
     */
    private int lineColor;
    private float lineWidth;
    private int textColor;
    private float textSize;
    private Typeface typeface = Typeface.DEFAULT;
    private int highlightColor;
    private int textPaddingTop;

    /**
     * The paint to draw the lines of grid.
     */
    private Paint linePaint;
    /**
     * The paint to draw the text of symbol.
     */
    private Paint textPaint;
    /**
     * The paint to draw the background when pressed.
     */
    private Paint highlightPaint;

    /**
     * 记录Paint的测量得到的度量值
     */
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * The symbol candidates drawn on the grid, used to map touch positions to items.
     */
    private final List<SymbolCandidate> candidates = new ArrayList<SymbolCandidate>(10);

    /**
     * The bitmap object that caches the content of this view.
     */
    private Bitmap cacheBitmap;
    /**
     * The canvas object that caches the content of this view.
     */
    private Canvas cacheCanvas;

    /**
     * 是否被按下
     */
    private boolean pressed;

    /**
     * 被按下的位置索引号
     */
    private int pressedIndex = -1;

    /**
     * 分页数据
     */
    private SymbolPage page;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * Called when the item at specified <code>position</code> has been clicked.
         *
         * @param itemData The data of clicked item.
         * @param position The position of clicked item in the drawn candidates.
         */
        void onItemClick(SymbolCandidate itemData, int position);
    }

    public SymbolGridView(Context context) {
        this(context, null);
    }

    public SymbolGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SymbolGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SymbolGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SymbolGridView, defStyleAttr, defStyleRes);
        // Indices refer to the attributes of R.styleable.SymbolGridView
        try {
            lineColor = a.getColor(0,
                    getContext().getColor(android.R.color.black));
            lineWidth = a.getDimensionPixelSize(1,
                    getResources().getDimensionPixelOffset(R.dimen.line_width));
            highlightColor = a.getColor(2,
                    getContext().getColor(android.R.color.black));
            textColor = a.getColor(3,
                    getContext().getColor(android.R.color.black));
            textSize = a.getDimensionPixelOffset(4,
                    getResources().getDimensionPixelOffset(R.dimen.symbol_text_size));
        } finally {
            a.recycle();
        }
    }

    private void initPaints() {
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(highlightColor);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaddingTop = getResources().getDimensionPixelOffset(R.dimen.symbol_text_padding_top);
    }

    /**
     * Update the cell size.
     *
     * @return {@code true} when updating successfully, {@code false} otherwise.
     */
    private boolean updateCellSize() {
        // An empty or missing page yields false, which makes onDraw skip drawing entirely,
        // including the background.
        if (page == null || Tools.isEmptyList(page.getRows())) {
            return false;
        }

        int width = getWidth();
        int height = getHeight();

        // Zero columns or rows would divide by zero below. Until setNumColumn and setNumRow are
        // called, both fields are 0, so nothing is drawn.
        if (width == 0 || height == 0 || numColumn < 1 || numRow < 1) {
            return false;
        }

        final float w = width - getPaddingLeft() - getPaddingRight();
        final float h = height - getPaddingTop() - getPaddingBottom();

        // Cell sizes are rounded, so the cells can overrun the padded area by up to half a pixel
        // per column. For example, w=1000 and numColumn=3 gives 333 and 3*333=999, while w=1001
        // gives 334 and 1002.
        cellWidth = Math.round(w / numColumn);
        cellHeight = Math.round(h / numRow);

        return true;
    }

    /**
     * Ensure the bitmap of cache is existing and size match this view.
     *
     * @return True if the bitmap size is changed; False if there's no need to recreate the bitmap.
     */
    private boolean ensureCacheBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        // Recreate the bitmap if the size of view is changed
        if (cacheBitmap == null || cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
            // The canvas is recreated before the old bitmap is recycled, so it never points at a
            // recycled bitmap.
            cacheCanvas = new Canvas();
            recycleCacheBitmap();
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return true;
        } else {
            return false;
        }
    }

    private void recycleCacheBitmap() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateCellSize()) {
            return;
        }
        // Hardware canvases draw directly. Software canvases reuse cacheBitmap, which is redrawn
        // only after it has been recycled to null by setPage or a touch event.
        if (canvas.isHardwareAccelerated()) {
            drawContent(canvas);
        } else {
            // Get the bitmap to draw on this canvas to improve performance.
            if (cacheBitmap == null) {
                // Update cache canvas when bitmap changed.
                if (ensureCacheBitmap()) {
                    cacheCanvas.setBitmap(cacheBitmap);
                }
                if (cacheCanvas == null || cacheBitmap == null) {
                    return;
                }
                // Draw the content of this view to cache bitmap
                drawContent(cacheCanvas);
            }
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.logInfo(TAG, "onTouchEvent ev is null.");
            return true;
        }
        final int action = ev.getAction();
        // Cache bitmap will be recreated in onDraw when user interacts.
        recycleCacheBitmap();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press outside every item stores -1, so the highlight matches nothing and no
                // click follows.
                pressedIndex = findItemIndex(ev);
                pressed = true;
                invalidate();
                Logger.logDebug(TAG, "ACTION_DOWN");
                return true;
            case MotionEvent.ACTION_UP:
                Logger.logDebug(TAG, "ACTION_UP");
                final int upItemIndex = findItemIndex(ev);
                // A click fires only when the lift lands on the same item as the press, the
                // listener is set, and an item was hit. The listener runs before performClick.
                if (upItemIndex == pressedIndex && onItemClickListener != null && upItemIndex != -1) {
                    onItemClickListener.onItemClick(candidates.get(upItemIndex), upItemIndex);
                    performClick();
                }
                pressed = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                Logger.logDebug(TAG, "ACTION_CANCEL");
                pressed = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Sets number of columns of grid view.
     *
     * @param numColumn The number of columns of grid view.
     */
    public void setNumColumn(int numColumn) {
        this.numColumn = numColumn;
    }

    /**
     * Sets number of rows of grid view.
     *
     * @param numRow The number of rows of grid view.
     */
    public void setNumRow(int numRow) {
        this.numRow = numRow;
    }

    /**
     * Sets the event listener for user clicking the item.
     *
     * @param onItemClickListener The event listener to be called when the item is clicked
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setPage(SymbolPage page) {
        this.page = page;
        recycleCacheBitmap();
        invalidate();
    }

    /**
     * Sets the text color of Symbols.
     *
     * @param textColor The color of Symbols.
     */
    public void setTextColor(int textColor) {
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    /**
     * Sets the text size of Symbols.
     *
     * @param textSize The text size of Symbols.
     */
    public void setTextSize(int textSize) {
        if (textPaint != null) {
            textPaint.setTextSize(textSize);
        }
    }

    /**
     * Sets the typeface of Symbols.
     *
     * @param typeface The typeface to be set to text paint.
     */
    public void setTypeface(Typeface typeface) {
        if (textPaint != null) {
            textPaint.setTypeface(typeface);
        }
    }

    /**
     * 绘制SymbolGridView视图内容
     *
     * @param canvas 绘制符号（联想视图）所需的画布
     */
    private void drawContent(Canvas canvas) {
        canvas.drawColor(CommonUtils.getThemeColor(ChocolateApp.getInstance(), android.R.attr.colorBackground));
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, linePaint);

        if (page != null) {
            // Draw rows of candidates
            drawRows(canvas, page.getRows());

        }
    }

    /**
     * 绘制单个候选词和其周围分割线
     *
     * @param canvas   The canvas object to draw the candidate on it.
     * @param candidate The candidate to draw.
     * @param rowIndex The index of the row the candidate belongs to.
     */

    private void drawCandidate(Canvas canvas, SymbolCandidate candidate, int rowIndex) {
        final float itemLeft = 0;
        final float itemTop = 0;
        final float itemRight = cellWidth * candidate.getWidth();
        final float itemBottom = cellHeight;
        final String text = candidate.getText();

        if (!TextUtils.isEmpty(text)) {
            // The highlight is matched by identity through indexOf, so equal duplicate candidates
            // resolve to the first occurrence.
            if (pressed && pressedIndex == candidates.indexOf(candidate)) {
                canvas.drawRect(0, 0, itemRight - itemLeft, itemBottom - itemTop, highlightPaint);
            }
            // The canvas has already been translated to this cell's origin, so coordinates here
            // are relative to the cell. centerX is half of the cell span, for example cellWidth
            // 100 and width 2 gives 100.
            float centerX = (itemRight - itemLeft + 0) / 2;
            float baseline;
            // The first row places its baseline from textPaddingTop plus half the cell height. The
            // other rows centre the text vertically from the font metrics: (cellHeight + (-ascent
            // - descent)) / 2.
            if (rowIndex == 0) {
                baseline = CommonUtils.getTextBaseline(
                        textPaddingTop + Math.round(cellHeight * 1.0f / 2), textPaint);
            } else {
                // Calc offset to make text center
                textPaint.getFontMetrics(fontMetrics);
                baseline = (itemBottom - itemTop + (-fontMetrics.ascent - fontMetrics.descent)) / 2;
            }
            canvas.drawText(text, centerX, baseline, textPaint);
        }
        canvas.drawLine(itemRight, itemTop, itemRight, itemBottom, linePaint);
        canvas.drawLine(0, itemBottom, itemRight - itemLeft, itemBottom, linePaint);
        // Each call moves the canvas right by the candidate's span, so the next candidate draws at
        // 0,0.
        canvas.translate(itemRight - itemLeft, 0);
    }

    /**
     * Draw all rows in the page.
     *
     * @param canvas The canvas object to draw the content on it.
     * @param rows   The candidate rows.
     */
    private void drawRows(Canvas canvas, List<SymbolPage.Row> rows) {
        // This shadows the field numRow. The loop count comes from the page data, not the
        // configured row count.
        final int numRow = rows.size();
        // Rebuilt on every draw so the list does not keep growing
        candidates.clear();

        for (int rowIndex = 0; rowIndex < numRow; rowIndex++) {
            SymbolPage.Row row = rows.get(rowIndex);
            if (row == null) {
                continue;
            }
            List<SymbolCandidate> list = row.getSymbols();
            if (list == null) {
                continue;
            }
            // Current line has total number of cells that symbol width is included.
            int totalNumItem = 0;
            for (SymbolCandidate candidate : list) {
                if (candidate == null) {
                    continue;
                }
                // The whole row list is appended once per non-null candidate, so candidates holds
                // repeats. indexOf still returns the first occurrence, which is the index used for
                // clicks.
                candidates.addAll(list);
                drawCandidate(canvas, candidate, rowIndex);
                totalNumItem = totalNumItem + candidate.getWidth();
            }
            // The canvas returns to the left and moves down a row only when the row's spans sum
            // exactly to numColumn. Otherwise the next row continues on the same line.
            if (totalNumItem == numColumn) {
                canvas.translate(-numColumn * cellWidth, cellHeight);
            }
        }
    }

    /**
     * Calc the index of the item at the location of this tap.
     *
     * @param event MotionEvent containing the touch position.
     * @return the index of the touched item in the drawn candidates, or -1 if no item is at the position.
     */
    private int findItemIndex(MotionEvent event) {
        if (page == null) {
            return -1;
        }
        List<SymbolPage.Row> rows = page.getRows();
        if (rows == null) {
            return -1;
        }
        int eventIndex = -1;
        for (SymbolPage.Row row : rows) {
            if (row == null) {
                continue;
            }
            List<SymbolCandidate> rowList = row.getSymbols();
            if (rowList == null) {
                continue;
            }
            // indexOf gives the first equal row, so duplicate rows map to the first one's line.
            int lineIndex = rows.indexOf(row);
            int width = 0;
            for (SymbolCandidate candidate : rowList) {
                if (candidate == null) {
                    continue;
                }
                int itemHeight = cellHeight;
                width = width + candidate.getWidth();
                // The hit test uses grid coordinates without padding or translation. Shared edges
                // match both cells, and the later candidate wins because the loop keeps the last
                // match.
                if ((width - candidate.getWidth()) * cellWidth <= event.getX() && event.getX()
                        <= width * cellWidth && lineIndex * itemHeight <= event.getY()
                        && event.getY() <= (lineIndex + 1) * itemHeight) {
                    // The result depends on candidates having been filled by the last draw. Before
                    // any draw, it stays -1.
                    eventIndex = candidates.indexOf(candidate);
                }
            }
        }
        return eventIndex;
    }
}
