/*
 * Builds the pages shown in the symbol pager, one grid view per symbol page, and handles taps on
 * their symbols. createGridViews fills a caller-owned SparseArray keyed by page index. The first
 * page goes through createPageView, so it becomes an empty-state placeholder when it has no rows,
 * while every later page always becomes a grid. Each grid gets its own click listener, which
 * commits the tapped symbol through the running input method service and then either records it as
 * recent or returns the keyboard to its previous state.
 */
package com.huawei.inputmethod.intelligent.ui.symbol;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolCandidate;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.ui.emotion.EmotionMainController;
import com.huawei.inputmethod.intelligent.ui.view.SymbolGridView;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

public class SymbolGridViewManager {

    private SymbolGridViewManager() {
    }

    /**
     * Grid size depends on orientation and on fromCorpus: a corpus page is always 4 columns by 4
     * rows, and otherwise landscape gives 8 by 3 and portrait gives 6 by 4.
     */
    public static View createGridView(SymbolPage page, boolean isLand,
                                      Context context,  boolean fromCorpus) {
        int numColumn;
        int numRow;
        if (isLand) {
            if (!fromCorpus) {
                numColumn = 8;
                numRow = 3;
            } else {
                numColumn = 4;
                numRow = 4;
            }
        } else {
            if (!fromCorpus) {
                numColumn = 6;
                numRow = 4;
            } else {
                numColumn = 4;
                numRow = 4;
            }
        }
        SymbolGridView gridView = (SymbolGridView) View.inflate(context,
                R.layout.recycler_view_symbol_item_layout, null);
        gridView.setNumColumn(numColumn);
        gridView.setNumRow(numRow);
        gridView.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(0));
        gridView.setPage(page);
        gridView.setOnItemClickListener(new SymbolGridViewOnItemClickListener());
        return gridView;
    }

    private static View createEmptyView(Context context) {
        return View.inflate(context, R.layout.emoji_no_data, null);
    }

    /**
     * symbols must be non-null, because size() is read before any check. The map is cleared before
     * the context check, so a null context leaves it empty. Keys run from 0 to size - 1.
     */
    public static void createGridViews(Context context, List<SymbolPage> symbols,
                                       SparseArray<View> views, boolean fromCorpus) {
        boolean isLand = CommonUtils.isLandscape();
        int size = symbols.size();
        views.clear();
        if (context == null) {
            Logger.logInfo("SymbolGridViewManager", "createSymbolGridViews context is null.");
            return;
        }


        for (int i = 0; i < size; i++) {
            SymbolPage page = symbols.get(i);
            if (i == 0) {
                views.append(i, createPageView(context, page, isLand, fromCorpus));
            } else {
                views.append(i, createGridView(page, isLand, context, fromCorpus));
            }
        }

    }

    private static View createPageView(Context context, SymbolPage page,
                                       boolean isLand, boolean fromCorpus) {
        View view;
        // A null page or a page with no rows is shown with the emoji_no_data layout instead of an
        // empty grid.
        boolean isEmpty = page == null || Tools.isEmptyList(page.getRows());
        if (isEmpty) {
            view = SymbolGridViewManager.createEmptyView(context);
        } else {
            view = SymbolGridViewManager.createGridView(page, isLand, context, fromCorpus);
        }
        return view;
    }

    private static class SymbolGridViewOnItemClickListener implements SymbolGridView.OnItemClickListener {
        @Override
        public void onItemClick(SymbolCandidate symbolInfo, int itemSelectedState) {
            LatinIME latinIme = LatinIME.getInstance();
            if (symbolInfo == null) {
                return;
            }
            if (latinIme == null) {
                return;
            }
            // pressZeroKey runs before the text is committed. The symbol is still handled
            // afterwards even when its text is empty.
            latinIme.pressZeroKey();
            String text = symbolInfo.getText();
            if (!TextUtils.isEmpty(text)) {
                latinIme.commitString(text);
            }
            EmotionMainController emotionMainController = latinIme.getEmotionMainController();
            // While the emotion panel is showing, the symbol is added to its recents and the
            // candidate state is cleared. Otherwise the keyboard goes back unless the symbol-lock
            // preference is set.
            if (emotionMainController != null && emotionMainController.isShowing()) {
                emotionMainController.addRecent(symbolInfo);
                latinIme.clearCandidateState();
            } else {
                if (!KeyboardStatePref.getInstance().isSymbolLock()) {
                    latinIme.handleGoBackEmpty();
                }
            }
        }
    }
}
