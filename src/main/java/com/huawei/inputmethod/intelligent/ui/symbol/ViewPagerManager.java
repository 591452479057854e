/*
 * Wraps a ViewPager and its circle indicator, both looked up inside the given root view, and lets
 * one external listener observe page selections. Callers size and position the indicator
 * themselves, either through updateIndicator or setIndicatorPosition, because page changes never
 * move it here. Every method checks for the missing views, so a null root view turns them into
 * no-ops.
 */
package com.huawei.inputmethod.intelligent.ui.symbol;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.view.CirclePagerIndicator;

public class ViewPagerManager {

    private View view;

    private CirclePagerIndicator indicator;

    private ViewPager viewPager;

    private OnPageChangeListener pageListener;

    public ViewPagerManager(View view) {
        this.view = view;
        initViews();
    }

    private void initViews() {
        if (view == null) {
            return;
        }

        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.view_pager);

        initPageListener();
    }

    private void initPageListener() {
        if (viewPager == null) {
            return;
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The external listener runs before the superclass callback.
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
                super.onPageSelected(position);
            }
        });
    }

    /**
     * The count is set first, so the position applies to the new number of circles.
     */
    public void updateIndicator(int position, int size) {
        setIndicatorCount(size);
        setIndicatorPosition(position);
    }

    private void setIndicatorCount(int total) {
        if (indicator != null) {
            indicator.setCircleCount(total);
        }
    }

    public void setAdapter(PagerAdapter adapter){
        if (adapter != null && viewPager != null) {
            viewPager.setAdapter(adapter);
            // A limit of count - 1 keeps every page attached. For example, 5 pages give a limit of
            // 4. ViewPager raises values below 1 to 1.
            viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        }
    }


    public void setIndicatorPosition(int position) {
        if (indicator != null) {
            indicator.setCurrentPage(position);
        }
    }

    public void setCurrentPage(int position) {
        if (viewPager != null) {
            // Passing false switches pages without a smooth-scroll animation.
            viewPager.setCurrentItem(position, false);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Removes only the pager's child views. The adapter stays set until replaced.
     */
    public void clear() {
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
