/*
 * Pager adapter over a SparseArray of page views keyed by page index. instantiateItem tags each
 * view with its index and adds it to the container. getItemPosition reads that tag, so
 * notifyDataSetChanged rebuilds only the page at index 0 while other pages keep their current
 * view. clear empties and drops the array, after which the adapter reports no pages.
 */
package com.huawei.inputmethod.intelligent.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * viewPager 适配器
 *
 */
public class ViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "ViewPagerAdapter";

    /**
     * 每一页的view的集合
     */
    private SparseArray<View> views;

    /**
     * 构造函数
     *
     * @param views viewPager的view的集合
     */
    public ViewPagerAdapter(SparseArray<View> views) {
        this.views = views;
    }

    /**
     * 更新page
     *
     * @param index 更新的页的下标
     * @param view 新的页的界面
     */
    public void updatePage(int index, View view) {
        // Only keys below the current size are accepted, which assumes keys run from 0 without
        // gaps. For an existing key, append acts like put, so the count stays the same.
        if (view == null || views == null || index >= views.size()) {
            return;
        }
        views.append(index, view);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container == null || object == null) {
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate page 0 on the next
        // notifyDataSetChanged, which picks up a view replaced through updatePage.
        if (object != null && (Integer) (((View) object).getTag()) == 0) {
            Logger.logDebug(TAG, "update viewPager adapter at index 0");
            return PagerAdapter.POSITION_NONE;
        } else {
            Logger.logDebug(TAG, "otherwise don't update");
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.logDebug(TAG, "start instantiateItem");
        if (views == null || views.size() <= position) {
            return null;
        }
        Logger.logDebug(TAG, "instantiateItem position " + position);
        View view = views.get(position);

        if (view == null) {
            return null;
        }
        // The tag lets getItemPosition tell which index this view was created for.
        view.setTag(position);
        if (container != null) {
            container.addView(view);
        }
        Logger.logDebug(TAG, "end instantiateItem");
        return view;
    }

    /**
     * 清空所有页面
     */
    public void clear() {
        if (views != null) {
            views.clear();
            notifyDataSetChanged();
            // Once the array is null, getCount returns 0 and updatePage does nothing, so the
            // adapter cannot be filled again.
            views = null;
        }
    }
}
