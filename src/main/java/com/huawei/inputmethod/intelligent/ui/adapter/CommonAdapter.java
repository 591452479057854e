/*
 * Base RecyclerView adapter that inflates one layout for every row and hands each bound row to the
 * subclass's convert, with its position and item. The item list is kept by reference, not copied,
 * so the count follows the list as it stands whenever RecyclerView asks.
 */
package com.huawei.inputmethod.intelligent.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.List;

/**
 * adapter公共类
 *
 * @param <T> 存储的数据类型
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
    /**
     * 布局id
     */
    private int layoutId;

    /**
     * 放置的数据
     */
    private List<T> items;

    /**
     * 构造函数
     *
     * @param layoutId 布局id
     * @param items 放置的数据
     */
    CommonAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * 返回布局id
     *
     * @return 布局id
     */
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding is skipped for out-of-range positions, and for any position when the list is
        // null or empty, so convert always receives a real item.
        if (position < 0 || Tools.isEmptyList(items) || position >= items.size()) {
            return;
        }
        convert(holder, position, items.get(position));
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so its layout params are resolved.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    /**
     * This method is package-private, so only subclasses in this package can implement it.
     */
    abstract void convert(ViewHolder viewHolder, int position, T data);

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * 缓存所有的view,key为viewId,value为view
         */
        private SparseArray<View> views;

        /**
         * 根布局
         */
        private View rootView;

        /**
         * 构造函数
         *
         * @param view 根视图
         */
        private ViewHolder(View view) {
            super(view);
            rootView = view;
            views = new SparseArray<>();
        }

        /**
         * 获取view
         *
         * @param viewId viewId
         * @param <T> 泛型
         * @return view
         */
        <T extends View> T findView(int viewId) {
            // Each view is cached by id after its first lookup. An id that is not found caches
            // null and is searched again on the next call. The unchecked cast fails at the caller
            // if the view is not the expected type.
            View view = views.get(viewId);
            if (view == null && rootView != null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * 点击事件
         *
         * @param listener 监听对象
         */
        void setItemClickListener(View.OnClickListener listener) {
            // Each call replaces any listener that an earlier bind set on this row.
            if (itemView != null) {
                itemView.setOnClickListener(listener);
            }
        }
    }
}
