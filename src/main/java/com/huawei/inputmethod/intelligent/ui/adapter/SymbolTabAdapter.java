/*
 * Binds each symbol tab. The item is turned into a label for the stored locale, styled with a
 * shared typeface and size, and padded by its position. It is marked selected when its index
 * matches the stored one, and wired to report clicks by index. setSelectedPosition and setLocale
 * only store values, so tabs change only when RecyclerView binds them again, for example after the
 * caller notifies the adapter.
 */
package com.huawei.inputmethod.intelligent.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TextUtil;

import java.util.List;
import java.util.Locale;

/**
 * 符号tab适配器
 *
 */
public class SymbolTabAdapter extends CommonAdapter<Integer> {
    /**
     * 点击选中index
     */
    private int selectedPosition;

    /**
     * tab点击回调接口实例
     */
    private OnItemSelectedListener itemSelectedListener;

    /**
     * tab排版语言
     */
    private Locale locale;

    /**
     * 构造函数
     *
     * @param layoutId 布局id
     * @param items 放置的数据
     */
    public SymbolTabAdapter(int layoutId, List<Integer> items) {
        super(layoutId, items);
    }

    @Override
    public void convert(CommonAdapter.ViewHolder viewHolder, int currentIndex, Integer symbol) {
        if (viewHolder == null) {
            Logger.logInfo("SymbolTabAdapter", "convert viewHolder is null.");
            return;
        }
        TextView textView = viewHolder.findView(R.id.tv_symbol_tab);
        Typeface typeface = ChocolateApp.getInstance().getTypefaceManager().getTypeface(3);
        // If the row layout has no tv_symbol_tab view, styling and text are skipped, but the click
        // listener is still set.
        if (textView != null) {
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CommonUtils.getPixelOffsetForDimen(R.dimen.tab_symbol_text_size));
            Resources resources = textView.getResources();
            Context context = textView.getContext();
            boolean isLandscape = CommonUtils.isLandscape();
            applyPadding(textView, currentIndex, isLandscape, resources);

            // 设置tab字颜色
            final ColorStateList itemTextColor =
                textView.getContext().getColorStateList(R.color.emoticon_navigation_tab_text_selector);
            textView.setTextColor(itemTextColor);

            // locale stays null until setLocale is called, and it is passed on unchanged.
            String str = TextUtil.getLocaleString(context, locale, symbol);
            // selectedPosition defaults to 0, so the first tab shows as selected until another
            // index is stored. The selector color list styles the selected state.
            if (selectedPosition == currentIndex) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            // Text is set only when it differs, which avoids a new layout pass on every rebind.
            if (!str.equals(textView.getText().toString())) {
                textView.setText(str);
            }
        }

        // itemSelectedListener is read at click time, so a listener set after binding still
        // receives clicks. The index is the position captured at bind time.
        viewHolder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(view, currentIndex);
                }
            }
        });
    }

    /**
     * 设置tab点选项
     *
     * @param selectedPosition 选中index
     */
    public void setSelectedPosition(int selectedPosition) {
        // This only stores the index; no rebind is triggered here.
        this.selectedPosition = selectedPosition;
    }

    /**
     * 回调接口
     *
     * @param callback 实例对象
     */
    public void setOnItemSelectedListener(OnItemSelectedListener callback) {
        itemSelectedListener = callback;
    }

    /**
     * Outer edges get the left gap and inner edges the right gap. With three tabs, index 0 gets
     * (left, right), index 1 gets (right, right) and index 2 gets (right, left). A single tab gets
     * the left gap on both sides. Vertical padding is always 0.
     */
    private void applyPadding(View view, int index, boolean land, Resources resources) {
        float rightGap;
        float leftGap;
        if (land) {
            rightGap = getFraction(resources, R.fraction.symbol_tab_right_padding_landscape);
            leftGap = getFraction(resources, R.fraction.symbol_tab_left_padding_landscape);
        } else {
            rightGap = getFraction(resources, R.fraction.symbol_tab_right_padding);
            leftGap = getFraction(resources, R.fraction.symbol_tab_left_padding);
        }

        int rightPadding = CommonUtils.scaleHeight(rightGap);
        int leftPadding = CommonUtils.scaleHeight(leftGap);

        int left = index == 0 ? leftPadding : rightPadding;
        int right = index == getItemCount() - 1 ? leftPadding : rightPadding;
        view.setPadding(left, 0, right, 0);
    }

    private float getFraction(Resources resources, int resId) {
        // Base and parent base are both 1, so the fraction is returned unscaled in either fraction
        // form.
        return resources.getFraction(resId, 1, 1);
    }

    /**
     * tab栏item点击事件
     */
    public interface OnItemSelectedListener {
        /**
         * 点击事件回调
         *
         * @param view 所点击的view
         * @param index tab对应的索引
         */
        void onItemSelected(View view, int index);
    }

    /**
     * 更新输入语言变化之后symbol的排版
     *
     * @param locale 输入语言
     */
    public void setLocale(Locale locale) {
        // The new locale takes effect on the next bind only.
        this.locale = locale;
    }
}
