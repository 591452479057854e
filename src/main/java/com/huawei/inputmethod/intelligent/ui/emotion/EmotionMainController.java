/*
 * Builds the emoji and emoticon panel lazily on the first show; every show then reloads all pages
 * and jumps to the recent tab. Emoji pages come first in the pager and emoticon pages follow, so
 * emojiPageCount splits pager positions between EmojiData and EmoticonData. Tabs and pages stay in
 * step both ways: picking a tab moves the pager through selectTab, and a page change reports back
 * through onPageSelected, which highlights the owning tab and updates the indicator. addRecent
 * stores the picked emoji and swaps in a rebuilt page 0 without reloading the rest.
 */
package com.huawei.inputmethod.intelligent.ui.emotion;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.SymbolCandidate;
import com.huawei.inputmethod.intelligent.model.bean.SymbolPage;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.ui.adapter.SymbolTabAdapter;
import com.huawei.inputmethod.intelligent.ui.adapter.ViewPagerAdapter;
import com.huawei.inputmethod.intelligent.ui.model.EmojiData;
import com.huawei.inputmethod.intelligent.ui.model.EmoticonData;
import com.huawei.inputmethod.intelligent.ui.symbol.SymbolGridViewManager;
import com.huawei.inputmethod.intelligent.ui.symbol.ViewPagerManager;
import com.huawei.inputmethod.intelligent.ui.view.SymbolGridView;
import com.huawei.inputmethod.intelligent.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controller of the emoji/emoticon panel (the view emoticon_tab_host_root of the input view),
 * created and held by LatinIME: tabs of the recent emoji, the emoji categories and the emoticon
 * groups over one pager of symbol grids; page 0 is the recent tab.
 */
public class EmotionMainController {
    /**
     * Count of the emoji tabs, which are the recent tab and eight categories, at the front of the
     * tab list. Any tab index at or above it belongs to an emoticon group.
     */
    private static final int EMOJI_TABS = 9;

    private final View panelRoot;

    /**
     * Null until the first show; its nullness is what decides whether the layout still has to be
     * inflated.
     */
    private ViewPagerManager pagerManager;

    private RecyclerView tabView;

    private SymbolTabAdapter tabAdapter;

    /**
     * Replaced by loadPages on every show; addRecent patches it only once it exists.
     */
    private ViewPagerAdapter pagerAdapter;

    /**
     * Set by loadPages before the emoticon pages are appended. Pager positions below it are emoji
     * pages and positions from it on are emoticon pages.
     */
    private int emojiPageCount;

    public EmotionMainController(View panelRoot) {
        this.panelRoot = panelRoot;
    }

    public void show() {
        // With a null root, show does nothing, hide does nothing and isShowing returns false.
        if (panelRoot == null) {
            return;
        }
        if (pagerManager == null) {
            // Inflating with panelRoot as root attaches the layout to it and returns panelRoot
            // itself, so content is the panel root.
            View content = View.inflate(panelRoot.getContext(), R.layout.emotion_panel_layout, (ViewGroup) panelRoot);
            View pagerLayout = content.findViewById(R.id.emotion_pager_layout);
            // The fraction is read with base 1, so it is the raw ratio, which scaleWidth turns
            // into the pager height.
            pagerLayout.getLayoutParams().height = CommonUtils.scaleWidth(
                    panelRoot.getResources().getFraction(R.fraction.symbol_keyboard_area_hight, 1, 1));
            pagerManager = new ViewPagerManager(pagerLayout);
            // Swipes report through onPageSelected, the same path selectTab ends in, so the tab
            // highlight and indicator follow either way.
            pagerManager.setOnPageChangeListener(this::onPageSelected);
            initTabs(content);
        }
        // Runs on every show, building new grid views and a new adapter each time.
        loadPages();
        panelRoot.setVisibility(View.VISIBLE);
        // Must come after loadPages, because selectTab reads emojiPageCount and moves the pager
        // over the new adapter's pages.
        selectTab(0);
    }

    private void initTabs(View content) {
        tabView = content.findViewById(R.id.rv_tab);
        LinearLayoutManager layoutManager = new LinearLayoutManager(panelRoot.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tabView.setLayoutManager(layoutManager);
        // The order must match EMOJI_TABS and the data order: nine emoji tabs (recent plus eight
        // categories), then five emoticon groups, giving indexes 0 to 13.
        tabAdapter = new SymbolTabAdapter(R.layout.symbol_tab_item_layout, Arrays.asList(R.string.recently_text,
                R.string.emoji_tab_people, R.string.emoji_tab_nature, R.string.emoji_tab_food,
                R.string.emoji_tab_objects, R.string.emoji_tab_activity, R.string.emoji_tab_travel,
                R.string.emoji_tab_flags, R.string.emoji_tab_symbols, R.string.emoticon_tab_happy,
                R.string.emoticon_tab_angry, R.string.emoticon_tab_surprised, R.string.emoticon_tab_cute,
                R.string.emoticon_tab_nostalgic));
        // A tap goes through selectTab, which moves the pager first and then updates the
        // highlight.
        tabAdapter.setOnItemSelectedListener((view, index) -> selectTab(index));
        tabView.setAdapter(tabAdapter);
    }

    private void loadPages() {
        // Copied into a new list so that appending emoticon pages leaves the list EmojiData
        // returned unchanged.
        List<SymbolPage> pages = new ArrayList<>(EmojiData.getInstance().getAllEmojiPageList(panelRoot.getContext(), false));
        // Read before the emoticon pages are added, so it counts emoji pages only.
        emojiPageCount = pages.size();
        pages.addAll(EmoticonData.getInstance().getAllEmoticonPageList(panelRoot.getContext()));
        SparseArray<View> views = new SparseArray<>();
        SymbolGridViewManager.createGridViews(panelRoot.getContext(), pages, views, true);
        // Only the emoji views get 8 columns; the emoticon views keep the layout createGridViews
        // gave them.
        for (int i = 0; i < emojiPageCount; i++) {
            setEmojiColumns(views.get(i));
        }
        pagerAdapter = new ViewPagerAdapter(views);
        pagerManager.setAdapter(pagerAdapter);
    }

    /**
     * A null view or one that is not a SymbolGridView is skipped, since instanceof fails for both.
     */
    private static void setEmojiColumns(View view) {
        // emoji pages hold rows of 8 one-column cells, emoticon pages rows of 4 columns
        if (view instanceof SymbolGridView) {
            ((SymbolGridView) view).setNumColumn(8);
        }
    }

    private void selectTab(int tab) {
        // Emoji tabs map through EmojiData's category offset. For example, tab 11 maps to
        // emojiPageCount plus the offset of emoticon group 2.
        int offset = tab < EMOJI_TABS ? EmojiData.getInstance().getCategoryOffset(tab)
                : emojiPageCount + EmoticonData.getInstance().getGroupOffset(tab - EMOJI_TABS);
        pagerManager.setCurrentPage(offset);
        // Called directly so the indicator and tab update even if the pager raises no page change;
        // if it does raise one, the same updates just run twice.
        onPageSelected(offset);
    }

    private void onPageSelected(int position) {
        int tab;
        int index;
        int count;
        // Positions below emojiPageCount resolve to an emoji category. The rest are shifted down
        // by emojiPageCount into group space, and their tab is 9 plus the group.
        if (position < emojiPageCount) {
            tab = EmojiData.getInstance().getCategoryIndex(position);
            index = EmojiData.getInstance().getRemainingCount(tab, position);
            count = EmojiData.getInstance().getCategoryCount(tab);
        } else {
            int group = EmoticonData.getInstance().getGroupIndex(position - emojiPageCount);
            index = EmoticonData.getInstance().getRemainingCount(group, position - emojiPageCount);
            count = EmoticonData.getInstance().getGroupCount(group);
            tab = EMOJI_TABS + group;
        }
        // The indicator position and dot count come from whichever data class owns the page, per
        // category or per group.
        pagerManager.updateIndicator(index, count);
        tabAdapter.setSelectedPosition(tab);
        // Redraws every tab so the old highlight clears; scrollToPosition then brings the new tab
        // into view in the horizontal strip.
        tabAdapter.notifyDataSetChanged();
        tabView.scrollToPosition(tab);
    }

    /**
     * Keeps a picked emoji in the recent list of ime.db and rebuilds the recent page (page 0).
     */
    public void addRecent(SymbolCandidate symbol) {
        // Only emoji are recorded; a null symbol or an emoticon is ignored.
        if (symbol == null || symbol.getSymbolType() != SymbolCandidate.SYMBOL_TYPE_EMOJI) {
            return;
        }
        // Saved before the pager check, so the pick is kept even when the panel was never shown.
        ImeDaoImpl.getInstance().saveRecentEmoticon("recentEmojis", symbol);
        if (pagerAdapter == null) {
            return;
        }
        // Only the first page of this recent list is rebuilt, and it replaces pager position 0.
        List<SymbolPage> recent = EmojiData.getInstance().getEmojiPageListByType(panelRoot.getContext(), 0, false);
        SparseArray<View> views = new SparseArray<>();
        SymbolGridViewManager.createGridViews(panelRoot.getContext(), recent.subList(0, 1), views, true);
        // The recent page is an emoji page, so it gets the same 8 columns loadPages gives it.
        setEmojiColumns(views.get(0));
        pagerAdapter.updatePage(0, views.get(0));
    }

    public void hide() {
        if (panelRoot != null) {
            // GONE takes the panel out of layout; the pager manager and tabs stay, so the next
            // show skips inflation.
            panelRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the panel is on screen
     *
     * @return true while the panel and its parents are visible
     */
    public boolean isShowing() {
        return panelRoot != null && panelRoot.isShown();
    }
}
