/*
 * Coordinates the symbol panel, made up of a paged grid area and an optional category tab strip.
 * setPanelVisibility is the entry point. Hiding the panel releases the page list, the cached views
 * and the adapter. Showing it rebuilds them in one of two modes: tab mode loads every symbol page
 * and keeps the tab strip, page indicator and pager in sync through SymbolData's index mapping,
 * while flat mode loads a single page list with a plain indicator. The tabMode flag set there
 * decides how later page changes are read. The controller assumes its context is the running
 * LatinIME instance.
 */
package com.huawei.inputmethod.intelligent.ui.symbol;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.ui.adapter.ViewPagerAdapter;
import com.huawei.inputmethod.intelligent.ui.model.SymbolData;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;
import java.util.Locale;

public class SymbolViewController {
    private final Context context;

    private final Resources resources;

    /**
     * Read by the page listener. When true, a page index is translated into a tab index and a
     * position within that tab. When false, the page index is used directly as the indicator
     * position.
     */
    private boolean tabMode = false;

    private View pagerView;

    private View tabView;

    private List<SymbolPage> symbolPages;

    private SparseArray<View> viewCache;

    private ViewPagerAdapter pagerAdapter;

    private ViewPagerManager pagerManager;

    private SymbolTabViewManager tabManager;

    private LatinIME ime;

    /**
     * The context must be a LatinIME, or the cast fails. ime is assigned before setupTabs because
     * setupTabs reads the keyboard switcher through it.
     */
    public SymbolViewController(Context context, View pagerView, View tabView) {
        this.context = context;
        this.ime = (LatinIME) context;
        this.resources = context.getResources();
        setupPager(pagerView);
        setupTabs(tabView);
    }


    /**
     * Continues only for tab 0, and only while an adapter exists. At present it just logs.
     */
    private void updateCommonSymbols(int position) {
        boolean needUpdate = position != 0;
        if (needUpdate) {
            return;
        }

        if (pagerAdapter == null) {
            return;
        }

        Logger.logDebug("SymbolViewController", "update common symbols");
    }

    private void setupPagerListener() {
        if (pagerManager == null) {
            return;
        }
        pagerManager.setOnPageChangeListener(new ViewPagerManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!tabMode) {
                    pagerManager.setIndicatorPosition(position);
                } else {
                    // Example: SymbolData maps the page to its tab. getRemainingCount then gives
                    // the circle to highlight within that tab, and getTabCount gives how many
                    // circles to draw. After that the strip is moved to the tab.
                    int tabPosition = SymbolData.getInstance().getTabIndex(position);
                    Logger.logDebug("SymbolViewController", "tabId：" + tabPosition + " position：" + position);
                    int circle = SymbolData.getInstance().getRemainingCount(tabPosition, position);
                    int total = SymbolData.getInstance().getTabCount(tabPosition);
                    pagerManager.updateIndicator(circle, total);
                    selectTab(tabPosition);
                    updateCommonSymbols(tabPosition);
                }
            }
        });
    }

    private void selectTab(int position) {
        if (tabManager != null) {
            tabManager.selectTab(position);
        }
    }

    private void setupTabs(View view) {
        if (view == null) {
            return;
        }
        this.tabView = view;

        tabManager = new SymbolTabViewManager(view);
        updateTabLocale(ime.getKeyboardSwitcher());
        tabManager.selectTab(0);
        tabManager.setOnTabCheckedListener(new SymbolTabViewManager.OnTabCheckedListener() {
            @Override
            public void onTabChecked(View view, int position) {
                // The click sound plays only while both the pager and the tapped tab are on
                // screen.
                if (pagerView != null
                        && pagerView.isShown()
                        && view != null
                        && view.isShown()) {
                    ime.playKeyClick(5);
                }
                if (pagerManager == null) {
                    return;
                }
                // The pager jumps without animation to the tab's first page. If the page actually
                // changes, the pager's listener then refreshes the indicator and the tab
                // highlight.
                int posOfTab = SymbolData.getInstance().getTabOffset(position);
                updateCommonSymbols(position);
                pagerManager.setCurrentPage(posOfTab);
            }
        });
    }

    private void setupPager(View view) {
        this.pagerView = view;
        if (pagerView == null) {
            return;
        }

        boolean isLandscape = CommonUtils.isLandscape();
        // The layout params must be MarginLayoutParams. The height is a fraction resource scaled
        // by CommonUtils.scaleWidth, and a width of -1 is MATCH_PARENT.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pagerView.getLayoutParams();
        if (isLandscape) {
            params.height = CommonUtils.scaleWidth(getFraction(R.fraction.symbol_keyboard_area_hight_landscape));
        } else {
            params.height = CommonUtils.scaleWidth(getFraction(R.fraction.symbol_keyboard_area_hight));
        }
        params.width = -1;
        pagerView.setLayoutParams(params);

        // Created only when a pager view exists. The listener registration in the next call
        // depends on it.
        pagerManager = new ViewPagerManager(view);
        setupPagerListener();
    }

    private float getFraction(int id) {
        // With base and parent base both 1, this returns the fraction's plain value.
        return resources.getFraction(id, 1, 1);
    }

    /**
     * Clears the pager's child views and then drops the cached views, the page list and the
     * adapter. The next time the panel is shown everything is rebuilt from SymbolData.
     */
    private void releaseResources() {
        if (pagerManager != null) {
            pagerManager.clear();
        }
        if (viewCache != null) {
            viewCache.clear();
            viewCache = null;
        }
        if (symbolPages != null) {
            symbolPages.clear();
            symbolPages = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.clear();
            pagerAdapter = null;
        }
    }

    /**
     * Needs the tab manager. An empty page list returns early and leaves the pager without a new
     * adapter. The starting tab is 9 for Greek and 2 for Latin, checked in that order, and 0
     * otherwise, which includes a null switcher. The mode is read through ime's switcher even
     * though the checks use the argument.
     */
    private void loadSwitcherSymbols(KeyboardSwitcher switcher) {

        if (tabManager == null) {
            return;
        }
        symbolPages = SymbolData.getInstance().getAllSymbolPageList(context);
        boolean isEmpty = Tools.isEmptyList(symbolPages);
        if (isEmpty) {
            return;
        }

        viewCache = new SparseArray<>();
        SymbolGridViewManager.createGridViews(context, symbolPages, viewCache, false);
        pagerAdapter = new ViewPagerAdapter(viewCache);
        int mode = ime.getKeyboardSwitcher().getMasterMode();
        boolean isLatin = switcher != null && switcher.isLatinModeCode(mode);
        boolean isGreek = switcher != null && switcher.isGreekMode(mode);
        int tabPosition;
        if (isGreek) {
            tabPosition = 9;
        } else if (isLatin) {
            tabPosition = 2;
        } else {
            tabPosition = 0;
        }
        tabManager.selectTab(tabPosition);
        if (pagerManager != null) {
            pagerManager.setAdapter(pagerAdapter);
            // The pager opens on the chosen tab's first page, and the indicator restarts at circle
            // 0, sized to that tab's page count.
            int pos = SymbolData.getInstance().getTabOffset(tabPosition);
            pagerManager.setCurrentPage(pos);
            int size = SymbolData.getInstance().getTabCount(tabPosition);
            pagerManager.updateIndicator(0, size);
        }
    }

    /**
     * Any visibility other than VISIBLE releases resources and stops. When shown, tablet mode uses
     * a flat list whose id depends on whether the stored layout is Greek. On a phone, flat mode is
     * used when the current or previous mode equals the constant tested here, and tab mode is used
     * otherwise.
     */
    public void setPanelVisibility(int visibility) {
        Logger.logDebug("SymbolViewController", "setVisibility start");
        if (pagerView != null && pagerView.getVisibility() != visibility) {
            pagerView.setVisibility(visibility);
        }

        if (visibility != View.VISIBLE) {
            releaseResources();
            return;
        }

        if (ime == null) {
            Logger.logInfo("SymbolViewController", "setVisibility mLatinIme is null.");
            return;
        }

        KeyboardSwitcher switcher = ime.getKeyboardSwitcher();
        if (switcher == null) {
            return;
        }

        if (switcher.isTabletMode()) {
            tabMode = false;
            if (switcher.isGreekMode(KeyboardStatePref.getInstance().getKeyboardLayout())) {
                symbolPages = SymbolData.getInstance().getSymbolPageList(context, 9);
            } else {
                symbolPages = SymbolData.getInstance().getSymbolPageList(context, 18);
            }
            loadSymbols();
        } else {
            int mode = switcher.getCurrentMode();
            // With no previous keyboard, oldMode is 0, so only the current mode can match the
            // constant.
            int oldMode = switcher.getPreviousKeyboard() != null ? switcher.getPreviousKeyboard().getMode() : 0;
            boolean isStroke = mode == 553718032
                    || oldMode == 553718032;
            if (!isStroke) {
                updateTabLocale(switcher);
                tabMode = true;
                loadSwitcherSymbols(switcher);
            } else {
                tabMode = false;
                symbolPages = SymbolData.getInstance().getSymbolPageList(context, 17);
                loadSymbols();
            }
        }

        Logger.logDebug("SymbolViewController", "setVisibility end ");
    }

    /**
     * Needs a non-null ime. The tab strip is forced to GONE in exactly the cases where
     * setPanelVisibility uses flat mode. With no switcher, the requested visibility is applied as
     * is.
     */
    public void setTabViewVisibility(int visibility) {
        if (tabView != null) {
            KeyboardSwitcher switcher = this.ime.getKeyboardSwitcher();
            if (switcher == null) {
                tabView.setVisibility(visibility);
                return;
            }
            int mode = switcher.getCurrentMode();
            int oldMode = switcher.getPreviousKeyboard() != null ? switcher.getPreviousKeyboard().getMode() : 0;
            boolean isStroke = mode == 553718032
                    || oldMode == 553718032
                    || switcher.isTabletMode();
            if (isStroke) {
                tabView.setVisibility(View.GONE);
            } else {
                tabView.setVisibility(visibility);
            }
        }
    }

    /**
     * Requires a pager view, since pagerView is dereferenced without a check.
     */
    public boolean isPanelShown() {
        return pagerView.getVisibility() == View.VISIBLE;
    }

    private void updateTabLocale(KeyboardSwitcher switcher) {
        if (tabManager == null) {
            return;
        }

        if (switcher == null) {
            return;
        }

        // The first matching check wins. If none matches, the system default locale is kept.
        Locale locale = Locale.getDefault();
        if (switcher.isMasterChinese()) {
            locale = Locale.CHINESE;
        } else if (switcher.isMasterEnglish()) {
            locale = Locale.ENGLISH;
        } else if (switcher.isMasterBo()) {
            locale = new Locale("bo");
        } else if (switcher.isMasterLatin()) {
            locale = Locale.ENGLISH;
        }
        tabManager.setLocale(locale);
    }

    /**
     * Flat mode: the indicator counts every page and starts at 0, and it is sized before the
     * adapter is attached. Grids are built as non-corpus pages, so they use the 8x3 or 6x4 layout.
     */
    private void loadSymbols() {
        boolean isEmpty = Tools.isEmptyList(symbolPages);
        if (isEmpty) {
            return;
        }

        int size = symbolPages.size();
        viewCache = new SparseArray<>();
        SymbolGridViewManager.createGridViews(context, symbolPages, viewCache, false);
        pagerAdapter = new ViewPagerAdapter(viewCache);
        if (pagerManager != null) {
            pagerManager.updateIndicator(0, size);
            pagerManager.setAdapter(pagerAdapter);
        }
        if (ime != null) {
            ime.updateImeInfoState();
        }
    }
}
