/*
 * Lays out text emoticons of varying width into pages of rows, with width counted in columns.
 * addCandidates measures each string and queues it with a column width. getPages then drains that
 * queue page by page through fillPage and fillRow, until the done flag, set when the queue
 * empties, stops it. getAllEmoticonPageList runs this for five groups and records each group's
 * page count for the position helpers. SymbolData also feeds its tab 3 through addCandidates and
 * getPages, so both classes share this singleton's queue and done flag.
 */
package com.huawei.inputmethod.intelligent.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolCandidate;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmoticonData {

    private static final Object LOCK = new Object();

    private static volatile EmoticonData INSTANCE = null;

    /**
     * Queue of measured candidates waiting to be placed, kept in insertion order. fillRow removes
     * each candidate it places.
     */
    private final List<SymbolCandidate> candidates = new ArrayList<>(10);


    // Set once all candidates have been placed into rows
    private boolean done;

    private int rowsPerPage = 0;
    private int columnsPerRow = 0;
    private int itemWidth = 0;


    /**
     * Page count per group 0 to 4, written by getAllEmoticonPageList.
     */
    private final int[] pageCounts = new int[5];

    public static EmoticonData getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new EmoticonData();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Sets a fixed grid of 4 rows by 4 columns. itemWidth is the screen width divided evenly
     * across the columns and rounded.
     */
    private void initLayout() {
        rowsPerPage = 4;
        columnsPerRow = 4;
        itemWidth = Math.round(ChocolateApp.getInstance().getScreenWidth() * 1.0f / columnsPerRow);
    }


    /**
     * Adds group page counts while the running start is at or below position, and returns the last
     * group reached. With counts {2, 1}, position 2 falls in group 1. Groups with no pages are
     * stepped over.
     */
    public int getGroupIndex(int position) {
        int currentIndex = 0;
        int groupIndex = 0;
        for (int i = 0; i < 5; i++) {
            if (currentIndex <= position) {
                currentIndex += pageCounts[i];
                groupIndex = i;
            } else {
                break;
            }
        }
        return groupIndex;
    }

    /**
     * Fills whole pages until fillRow empties the queue, then clears done for the next call. At
     * least one candidate must be queued, since done is only set when fillRow removes the last
     * one. The last page keeps its full row count, so rows after the final candidate are empty.
     */
    public List<SymbolPage> getPages(int rows, int columns) {
        // Each item in the list represents a page
        final List<SymbolPage> pages = new ArrayList<>(10);
        while (true) {
            if (done) {
                break;
            }
            fillPage(pages, rows, columns);
        }
        done = false;
        return pages;
    }

    private String[] getEmoticonArray(Context context, int groupIndex) {
        final Resources resources = context.getResources();
        switch (groupIndex) {
            case 0:
                return resources.getStringArray(R.array.emoticon_happy_array);
            case 1:
                return resources.getStringArray(R.array.emoticon_angry_array);
            case 2:
                return resources.getStringArray(R.array.emoticon_surprised_array);
            case 3:
                return resources.getStringArray(R.array.emoticon_cute_array);
            case 4:
                return resources.getStringArray(R.array.emoticon_nostalgic_array);
            default:
                return null;
        }
    }




    /**
     * Returns the flat index of the group's first page, which is the sum of page counts of earlier
     * groups. groupIndex must be 0 to 5.
     */
    public int getGroupOffset(int groupIndex) {
        int groupOffset = 0;
        for (int i = 0; i < groupIndex; i++) {
            groupOffset += pageCounts[i];
        }
        return groupOffset;
    }


    /**
     * Column width is the ceiling of (measured text width plus padding) divided by itemWidth. If
     * that is wider than one column, it becomes a full row when above half the row, or half a row
     * when odd. With 4 columns and itemWidth 270, a 600 px text gives ceil(2.22) = 3, which
     * exceeds 2 and becomes 4. With 8 columns, a width of 3 becomes 4 and a width of 2 stays 2. So
     * no width exceeds columnsPerRow.
     */
    void addCandidates(Context context, String[] texts, int groupIndex, int columnsPerRow, int itemWidth) {
        float textWidth;
        int column;
        // Calculate the width of text and put in candidate
        Resources resources = context.getResources();
        Paint paint = new Paint();
        paint.setTextSize(resources.getDimension(R.dimen.emoticon_text_size));
        float paddingLeft = resources.getDimension(R.dimen.emoticon_text_padding_left);
        float paddingRight = resources.getDimension(R.dimen.emoticon_text_padding_right);

        for (String text : texts) {
            // 1)Calculate the width of the text
            textWidth = paint.measureText(text) + paddingLeft + paddingRight;

            // 2)Calculate the number of columns required for width
            column = (int) Math.ceil(textWidth / itemWidth);

            if (column > 1) {
                if (column > columnsPerRow / 2) {
                    // If the width of the content is too long, the row itself will be occupied
                    column = columnsPerRow;
                } else {
                    // An odd number of columns takes half a row
                    if (NumberUtil.isOdd(column)) {
                        column = columnsPerRow / 2;
                    }
                }
            }
            // Set the width attribute (number of occupied columns) on each candidate
            SymbolCandidate candidate = new SymbolCandidate(16, text, column, groupIndex);
            candidates.add(candidate);

            Logger.debug("EmoticonData", "text：" + text + " textWidth：" + textWidth + " mItemWidth："
                    + itemWidth + " column：" + column);
        }
    }

    /**
     * Packs a row first-fit: scans the queue in order and takes each candidate whose width fits
     * the columns left. It stops when the row is full or the queue is empty, rescanning up to
     * columnsPerRow times. Spare columns are then handed out from the last placed item backwards,
     * one to each odd width. With 4 columns and widths {2, 4, 1}, the 2 and the 1 are taken, the 4
     * waits for a later row, and the spare column widens the 1 to 2.
     */
    private void fillRow(List<SymbolPage.Row> rows, int columnsPerRow) {
        int availableWidth;
        boolean enough = false;
        List<SymbolCandidate> findCandidates;
        int columnSum = 0;

        SymbolPage.Row row = new SymbolPage.Row();
        findCandidates = new ArrayList<>(10);

        for (int i = 0; i < columnsPerRow; i++) {
            Iterator<SymbolCandidate> iterator = candidates.iterator();
            while (iterator.hasNext()) {
                SymbolCandidate candidate = iterator.next();
                availableWidth = candidate.getWidth();
                if (availableWidth <= columnsPerRow - columnSum) {
                    findCandidates.add(candidate);
                    iterator.remove();
                    columnSum += availableWidth;
                }
                // Emptying the queue ends paging: getPages stops after the current page is
                // finished.
                if (candidates.size() == 0) {
                    done = true;
                    break;
                }
                if (columnSum == columnsPerRow) {
                    enough = true;
                    break;
                }
            }
            if (enough) {
                break;
            }
        }
        // A row with nothing placed, as happens once the queue is empty, skips padding and is
        // added empty.
        if (columnSum > 0 && columnSum < columnsPerRow) {
            int d = columnsPerRow - columnSum;
            Logger.debug("EmoticonData", "remainingWidth：" + d);

            for (int i = findCandidates.size() - 1; i >= 0; i--) {
                SymbolCandidate candidate = findCandidates.get(i);
                int itemWidth = candidate.getWidth();
                Logger.debug("EmoticonData", "text：" + candidate.getText() + " old width：" + itemWidth);
                if (d > 0 && NumberUtil.isOdd(itemWidth)) {
                    itemWidth++;
                    candidate.setWidth(itemWidth);
                    d--;
                    Logger.debug("EmoticonData", "text：" + candidate.getText() + " new width：" + itemWidth);
                }
            }
        }
        row.setSymbols(findCandidates);
        rows.add(row);
    }


    /**
     * Always appends exactly rowsPerPage rows, even when the queue runs out partway through.
     */
    private void fillPage(List<SymbolPage> pages, int rowsPerPage, int columnsPerRow) {
        SymbolPage page = new SymbolPage();
        List<SymbolPage.Row> rows = new ArrayList<>(rowsPerPage);
        for (int j = 0; j < rowsPerPage; j++) {
            fillRow(rows, columnsPerRow);
        }
        page.setRows(rows);
        pages.add(page);
    }


    /**
     * initLayout must run first, because addCandidates and getPages read the grid and itemWidth it
     * sets. Groups whose array is missing or empty are skipped and keep their previous page count.
     */
    public List<SymbolPage> getAllEmoticonPageList(Context context) {
        if (context == null) {
            Logger.debug("EmoticonData", "getAllEmoticonPageList context is null");
            return new ArrayList<>();
        }
        initLayout();
        // Each item in the list represents a page
        List<SymbolPage> pageList = new ArrayList<>(10);
        for (int i = 0; i < 5; i++) {
            String[] array = getEmoticonArray(context, i);
            if (array == null || array.length == 0) {
                continue;
            }
            Logger.debug("EmoticonData", "length = " + array.length);
            addCandidates(context, array, i, columnsPerRow, itemWidth);
            List<SymbolPage> pages = getPages(rowsPerPage, columnsPerRow);
            int pageSize = pages.size();
            if (pageSize > 0) {
                Logger.debug("EmoticonData", "pageSize = " + pageSize);
                pageCounts[i] = pageSize;
                pageList.addAll(pages);
            }
        }
        return pageList;
    }


    public int getGroupCount(int groupIndex) {
        if (groupIndex < pageCounts.length) {
            return pageCounts[groupIndex];
        }
        return 0;
    }

    /**
     * Returns the page number within the group: position minus the pages in earlier groups, so
     * counts {2, 1} with position 2 in group 1 give 0.
     */
    public int getRemainingCount(int groupIndex, int position) {
        return position - getGroupOffset(groupIndex);
    }
}
