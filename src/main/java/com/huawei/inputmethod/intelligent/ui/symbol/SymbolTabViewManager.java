/*
 * Drives a horizontal tab strip for the symbol categories, backed by a RecyclerView found in the
 * given root view. The tab labels are a fixed array of string resources, and a label's position in
 * that array is the tab index that callers pass around. When the user selects a tab, the strip
 * scrolls to it and highlights it, and only then is the external OnTabCheckedListener told. A null
 * root view leaves both the RecyclerView and the adapter unset, which turns the public methods
 * into no-ops.
 */
package com.huawei.inputmethod.intelligent.ui.symbol;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.adapter.SymbolTabAdapter;

import java.util.Arrays;
import java.util.Locale;

public class SymbolTabViewManager {
    private View view;

    private RecyclerView recyclerView;

    private SymbolTabAdapter tabAdapter;

    private OnTabCheckedListener tabListener;

    public SymbolTabViewManager(View view) {
        this.view = view;
        initRecyclerView();
    }

    /**
     * When the view is null this returns before the adapter is built, so tabAdapter stays null as
     * well.
     */
    private void initRecyclerView() {
        if (this.view == null) {
            return;
        }
        recyclerView = this.view.findViewById(R.id.rv_tab);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.view.getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        initTabAdapter();
    }

    private void initTabAdapter() {
        // The array order defines the tab indexes. Index 0 is the common tab, and callers map each
        // index to a pager offset.
        Integer[] tabs = new Integer[]{
                R.string.tab_common,
                R.string.tab_chinese,
                R.string.tab_english,
                R.string.tab_network,
                R.string.tab_spec,
                R.string.tab_math,
                R.string.tab_serial,
                R.string.tab_japaness,
                R.string.tab_greece,
                R.string.tab_zangwen,
                R.string.tab_russia,
                R.string.tab_latin,
                R.string.tab_zhuyin,
                R.string.tab_shoubu,
                R.string.tab_tabulate
        };
        tabAdapter = new SymbolTabAdapter(R.layout.symbol_tab_item_layout, Arrays.asList(tabs));
        tabAdapter.setOnItemSelectedListener(new SymbolTabAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // The highlight is updated first, so the listener runs with the strip already
                // showing the chosen tab.
                selectTab(position);
                if (tabListener != null) {
                    tabListener.onTabChecked(view, position);
                }
            }
        });

        if (recyclerView != null) {
            recyclerView.setAdapter(tabAdapter);
        }
    }

    public void setLocale(Locale locale) {
        if (tabAdapter != null) {
            tabAdapter.setLocale(locale);
        }
    }

    /**
     * RecyclerView 定位
     */
    public void selectTab(int position) {
        // The selection is applied only when the RecyclerView exists. notifyDataSetChanged rebinds
        // every tab so the old highlight is cleared and the new one is drawn.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
            if (tabAdapter != null) {
                tabAdapter.setSelectedPosition(position);
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnTabCheckedListener(OnTabCheckedListener listener) {
        this.tabListener = listener;
    }

    public interface OnTabCheckedListener {
        void onTabChecked(View view, int position);
    }
}
