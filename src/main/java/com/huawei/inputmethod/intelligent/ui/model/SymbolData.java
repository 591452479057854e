/*
 * Builds the symbol keyboard's pages for fifteen tabs, each loaded from a string-array resource
 * chosen by tab number. Most tabs go through paginate, a fixed grid where every item takes one
 * column. In getAllSymbolPageList, tab 3 is instead measured and packed by EmoticonData using this
 * class's grid and column width. That method joins all tabs' pages and records per-tab page counts
 * for the index and offset helpers. EmojiData also calls paginate with its own grid sizes.
 */
package com.huawei.inputmethod.intelligent.ui.model;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolCandidate;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SymbolData {

    private static final String TAG = "SymbolData";
    private static final Object LOCK = new Object();

    private static volatile SymbolData INSTANCE = null;
    private int rowsPerPage = 0;
    private int columnsPerRow = 0;


    /**
     * Page count per tab 0 to 14, written by getAllSymbolPageList.
     */
    private final int[] pageCounts = new int[15];
    private int itemWidth;

    public static SymbolData getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new SymbolData();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Landscape uses 3 rows of 8 and portrait uses 4 rows of 6. itemWidth is the screen width
     * divided by the column count, so a 1080 px screen in portrait gives 180.
     */
    private void initLayout() {

        if (CommonUtils.isLandscape()) {
            rowsPerPage = 3;
            columnsPerRow = 8;
        } else {
            rowsPerPage = 4;
            columnsPerRow = 6;
        }

        itemWidth = Math.round(ChocolateApp.getInstance().getScreenWidth() * 1.0f / columnsPerRow);
    }


    /**
     * Adds tab page counts while the running start is at or below position, and returns the last
     * tab reached. Tabs with no pages are stepped over, and a position past the end gives 14.
     */
    public int getTabIndex(int position) {
        int currentIndex = 0;
        int pageIndex = 0;
        for (int i = 0; i < 15; i++) {
            if (currentIndex <= position) {
                currentIndex += pageCounts[i];
                pageIndex = i;
            } else {
                break;
            }
        }
        return pageIndex;
    }


    /**
     * Looks up the resource for tabs 9 to 14. Any other tab yields null.
     */
    private String[] getTabSymbols(Resources resources, int tab) {
        String[] array;
        switch (tab) {
            case 10:
                array = resources.getStringArray(R.array.symbols_for_tab_russia);
                break;
            case 11:
                array = resources.getStringArray(R.array.symbols_for_tab_latin);
                break;
            case 12:
                array = resources.getStringArray(R.array.symbols_for_tab_zhuyin);
                break;
            case 13:
                array = resources.getStringArray(R.array.symbols_for_tab_shoubu);
                break;
            case 14:
                array = resources.getStringArray(R.array.symbols_for_tab_tabulate);
                break;
            case 9:
                array = resources.getStringArray(R.array.symbols_for_tab_zangwen);
                break;
            default:
                array = null;
                break;
        }
        return array;
    }

    /**
     * Tabs 18 and 17 share the arrays of tabs 1 and 2, and tabs not listed here fall through to
     * getTabSymbols. A null context gives an empty array.
     */
    private String[] getSymbols(Context context, int tab) {
        if (context == null) {
            Logger.warn(TAG, "getSymbols context is null.");
            return new String[0];
        }
        String[] symbols;
        final Resources resources = context.getResources();
        int res;

        switch (tab) {
            case 0:
                res = R.array.symbols_for_tab_common;
                break;
            case 1:
            case 18:
                res = R.array.symbols_for_tab_chinese;
                break;
            case 2:
            case 17:
                res = R.array.symbols_for_tab_english;
                break;
            case 3:
                res = R.array.symbols_for_tab_english_network;
                break;
            case 4:
                res = R.array.symbols_for_tab_graph;
                break;
            case 5:
                res = R.array.symbols_for_tab_math;
                break;
            case 6:
                res = R.array.symbols_for_tab_serial;
                break;
            case 8:
                res = R.array.symbols_for_tab_greece;
                break;

            case 7:
                res = R.array.symbols_for_tab_japanese;
                break;
            default:
                return getTabSymbols(resources, tab);
        }
        symbols = resources.getStringArray(res);
        return symbols;
    }

    /**
     * Items loaded from resources get type -1. A null array, from an unknown tab, is passed on as
     * null.
     */
    private List<SymbolPage> buildPages(String[] items, int tab) {
        if (items == null) {
            return null;
        }
        int length = items.length;
        int[] types = new int[length];
        for (int i = 0; i < length; i++) {
            types[i] = -1;
        }
        return paginate(items, types, tab, rowsPerPage, columnsPerRow);
    }


    /**
     * Recomputes the grid for the current orientation before paging a single tab. Here tab 3 is
     * laid out as a uniform grid rather than packed by width.
     */
    public List<SymbolPage> getSymbolPageList(Context context, int tab) {
        initLayout();
        final String[] chars = getSymbols(context, tab);
        return buildPages(chars, tab);
    }


    /**
     * Splits the items into ceil(length / (rows × columns)) pages and fills each page row by row,
     * with every candidate one column wide. With 30 items on a 4 by 6 grid, page 1 holds 24 items,
     * and page 2 has from = 24 and to = 6. Rows stop at the first missing item. When the items end
     * exactly at a row boundary, as on that second page, one empty row follows. No items gives an
     * empty list.
     */
    List<SymbolPage> paginate(String[] items, int[] types, int type, int rowsPerPage, int columnsPerRow) {
        if (items == null) {
            return null;
        }

        final int length = items.length;
        final int pageItems = rowsPerPage * columnsPerRow;
        final double pages = Math.ceil((double) length / pageItems);
        final List<SymbolPage> pageList = new ArrayList<>(10);

        for (int i = 0; i < pages; i++) {
            final int from = i * pageItems;
            // To is the number of keys in this page
            final int to = (length < pageItems * (i + 1)) ? (length - from) : pageItems;
            List<SymbolCandidate> symbols;
            // Generates the actual list of characters for this page

            final String[] targetPageItems = new String[to];
            final int[] targetPageTypes = new int[to];
            System.arraycopy(items, from, targetPageItems, 0, to);
            // Without a types array, every item type stays 0.
            if (types != null) {
                System.arraycopy(types, from, targetPageTypes, 0, to);
            }
            boolean completed = false;
            final SymbolPage eachPage = new SymbolPage();
            final List<SymbolPage.Row> list = new ArrayList<>(10);
            for (int row = 0; row < rowsPerPage; row++) {
                final SymbolPage.Row eachRow = new SymbolPage.Row();
                symbols = new ArrayList<>(10);
                for (int column = 0; column < columnsPerRow; column++) {
                    int indexInPage = row * columnsPerRow + column;
                    // Last row might not be complete
                    if (indexInPage >= targetPageItems.length) {
                        completed = true;
                        break;
                    }
                    String key = targetPageItems[indexInPage];

                    SymbolCandidate candidate = new SymbolCandidate(type, key, 1, targetPageTypes[indexInPage]);
                    symbols.add(candidate);
                }
                // Set the page's row
                eachRow.setSymbols(symbols);
                list.add(eachRow);
                if (completed) {
                    break;
                }
            }
            // Set page information
            eachPage.setRows(list);
            eachPage.setSymbolType(type);
            // Set the type of this page to the first item's type
            eachPage.setType(targetPageTypes[0]);
            // Add this page to the list of pages and get ready for next page
            pageList.add(eachPage);
        }
        return pageList;
    }


    /**
     * Returns the flat index of the tab's first page, which is the sum of page counts of earlier
     * tabs. tab must be 0 to 15.
     */
    public int getTabOffset(int tab) {
        int groupOffset = 0;
        int i = 0;
        for (; i < tab; i++) {
            groupOffset += pageCounts[i];
        }
        Logger.debug(TAG, "i：" + i + " index：" + groupOffset);
        return groupOffset;
    }


    public List<SymbolPage> getAllSymbolPageList(Context context) {
        initLayout();
        List<SymbolPage> pageList = new ArrayList<>(10);
        for (int i = 0; i < 15; i++) {
            final String[] symbols = getSymbols(context, i);
            List<SymbolPage> pages;
            // Tab 3 holds text emoticons of variable width
            if (i == 3) {
                // Passes this class's grid and itemWidth, so emoticon widths are measured against
                // symbol columns. The candidates go into EmoticonData's shared queue, and getPages
                // drains it.
                EmoticonData.getInstance().addCandidates(context, symbols, i, columnsPerRow, itemWidth);
                pages = EmoticonData.getInstance().getPages(rowsPerPage, columnsPerRow);
            } else {
                pages = buildPages(symbols, i);
            }

            // For tabs 0 to 14, getSymbols always returns an array, so pages is never null here.
            // Tabs with no pages keep their previous count.
            int pageSize = pages.size();
            if (pageSize > 0) {
                Logger.debug(TAG, "pageSize = " + pageSize);
                pageCounts[i] = pageSize;
                pageList.addAll(pages);
            }
        }
        return pageList;
    }


    public int getTabCount(int tab) {
        if (tab < pageCounts.length) {
            return pageCounts[tab];
        }
        return 0;
    }

    /**
     * Returns the page number within the tab. For example, counts {2, 3} with position 3 in tab 1
     * give 3 - 2 = 1.
     */
    public int getRemainingCount(int tab, int position) {
        return position - getTabOffset(tab);
    }
}
