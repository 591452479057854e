package com.huawei.inputmethod.intelligent.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.huawei.inputmethod.intelligent.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平滚动控件
 */
public class TabHorizontalScrollLayout extends ViewGroup
        implements GestureDetector.OnGestureListener {
    private static final String TAG = "TabHorizontalScrollLayout";

    private Scroller scroller;
    private GestureDetector gestureDetector;
    private boolean intercepted = false;
    private int currentIndex;
    private List<View> items;
    private int itemWidth;
    private int column;
    private int maxScrollX;
    private OnTabChangeListener onTabChangeListener;

    /**
     * 按钮切换
     */
    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }

    public TabHorizontalScrollLayout(Context context) {
        this(context, null);
    }

    public TabHorizontalScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabHorizontalScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TabHorizontalScrollLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        items = new ArrayList<View>(10);
    }

    /**
     * 水平滚动控件按钮回调函数
     */
    private void setCallBack(int currentIndex) {
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            if (i == currentIndex) {
                // 索引跳转
                if (onTabChangeListener != null) {
                    onTabChangeListener.onTabSelected(currentIndex);
                }
            }
        }
    }

    private void setSelectedItem(int position) {
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View element = getChildAt(i);
            if (i == position) {
                element.setSelected(true);
            } else {
                element.setSelected(false);
            }
        }
    }

    /**
     * 重写计算滚动的方法，根据 Scroller 类中的 computeScrollOffset 方法返回的值判断滚动没有结束
     */
    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 重写惯性滑动事件，按水平速度在有效范围内滑动
     *
     * @param down     The motion event that describe the user’s finger when it initially came down.
     * @param move     The motion event that describe the user’s finger at the instant this method is called.
     * @param velocityX The velocity of the finger as it moved horizontally.
     * @param velocityY The velocity of the finger as it moved vertically.
     * @return always true.
     */
    @Override
    public boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        if (scroller != null) {
            // The fling is limited horizontally to between 0 and maxScrollX. The velocity is
            // negated because positive scrollX moves the content left.
            scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        return true;
    }

    /**
     * 重写拦截事件
     *
     * @param ev The motion event being dispatched down the hierarchy.
     * @return true if MotionEvent would be intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.logDebug(TAG, "enter onInterceptTouchEvent");
        if (ev == null || gestureDetector == null) {
            Logger.logInfo(TAG, "onInterceptTouchEvent ev is null.");
            return true;
        }
        // The detector sees every event, so taps and scrolls act even when the event is not
        // intercepted.
        boolean supResult = gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the detector reports a scroll, later moves and the up event are taken from
                // the children, so no tab click fires.
                intercepted = intercepted || supResult;
                break;
            case MotionEvent.ACTION_UP:
                // Any drag that left the range is pulled back on finger up.
                clampScrollX();
                if (intercepted) {
                    intercepted = false;
                    return true;
                }
                break;
            default:
                break;
        }
        Logger.logDebug(TAG, "exit onInterceptTouchEvent");
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Children are laid out side by side using the measured width, also when tabs come
            // after the bounds are set.
            childView.layout(childView.getMeasuredWidth() * i, 0, childView.getMeasuredWidth() * (i + 1),
                    childView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets 1/column of the view's width. If column is 0, the float division gives
        // infinity and Math.round yields Integer.MAX_VALUE.
        itemWidth = Math.round(getMeasuredWidth() * 1.0f / column);
        final int h = getMeasuredHeight();

        Logger.logDebug(TAG, "itemWidth：" + itemWidth);
        Logger.logDebug(TAG, "measuredWidth：" + getMeasuredWidth());

        // all children's width, height are the same
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            LayoutParams childLayoutParams = childView.getLayoutParams();
            childLayoutParams.width = itemWidth;
            childLayoutParams.height = h;
            // Set the child's childLayoutParams.
            childView.setLayoutParams(childLayoutParams);
            // Execute the measuring method of the child.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        // Calculate the maximum value to slide.
        maxScrollX = itemWidth * childCount - getMeasuredWidth();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * 重写滚动事件
     *
     * @param down   The motion event that contains the starting position.
     * @param move   The motion event that contains the current position.
     * @param distanceX The distance along the X axis that has been scrolled since the last call to onScroll.
     * This is NOT the distance between MotionEvent and MotionEvent2
     * @param distanceY The distance along the Y axis that has been scrolled since the last call to onScroll.
     * This is NOT the distance between MotionEvent and MotionEvent2
     * @return true if MotionEvent would be scrolled.
     */
    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        int curScrollX = getScrollX();
        if (distanceX < 0) { // 向屏幕右侧滑动
            // Leftward movement is clamped so that scrollX never goes below 0.
            if (curScrollX + distanceX > 0) { // 确定滑动距离没有越界
                scrollBy((int) (distanceX), 0);
            } else {
                scrollBy(-curScrollX, 0);
            }
        } else {
            // 向屏幕左侧滑动
            int remainScrollX = maxScrollX - curScrollX; // 剩余滑动距离
            // Rightward movement is clamped so that scrollX never exceeds maxScrollX.
            if (remainScrollX - distanceX > 0) {
                scrollBy((int) (distanceX), 0);
            } else { // 滑动最右侧的item位置
                scrollBy(remainScrollX, 0);
            }
        }
        return true;
    }

    /**
     * 点击最右侧可见项时向左滑动，点击最左侧可见项时向右滑动
     *
     * @param e The up motion event that completed the tap.
     * @return always false, except true when the event is null.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int curScrollX = getScrollX();
        if (e == null) {
            Logger.logInfo(TAG, "onSingleTapUp e is null.");
            return true;
        }
        float curTouchX = e.getX();
        // The tap falls in the rightmost visible column, for example between 750 and 1000 when
        // itemWidth is 250 and column is 4.
        if ((column - 1) * itemWidth < curTouchX && column * itemWidth > curTouchX) { // in right slide screen
            int remainScrollX = maxScrollX - curScrollX;
            if (remainScrollX > 0 && remainScrollX < itemWidth) { // less than one item left
                smoothScrollByDistance(remainScrollX);
            } else {
                if (remainScrollX >= itemWidth) { // at least one item left
                    // This scrolls one item plus the remainder. For example, remain 600 with
                    // itemWidth 250 scrolls 350.
                    smoothScrollByDistance(itemWidth + (remainScrollX % itemWidth));
                }
            }
        } else if (itemWidth > curTouchX && curTouchX > 0) { // in left slide screen
            if (curScrollX > 0 && curScrollX < itemWidth) { // less than one item scrolled
                smoothScrollByDistance(-curScrollX);
            } else {
                if (curScrollX >= itemWidth) { // at least one item scrolled
                    smoothScrollByDistance(-itemWidth - (curScrollX % itemWidth));
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }

    /**
     * 设置可见的列数
     *
     * @param column 可见列数
     */
    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * 设置按钮的索引值
     *
     * @param currentIndex 按钮的索引值
     */
    public void setCurrentItem(int currentIndex) {
        setSelectedItem(currentIndex);
        // Reselecting the current tab is a no-op only when all tabs fit. Otherwise the scroll is
        // recomputed.
        if (this.currentIndex == currentIndex) {
            if (getChildCount() <= column) {
                return;
            }
        }
        int curScrollX = getScrollX(); // 当前的滚动位置
        // curScrollX is reused as a negated distance. smoothScrollByDistance(-curScrollX) is
        // called below, so each branch stores the opposite of the desired move.
        if (currentIndex <= this.currentIndex) { // 向左侧滑动
            if (currentIndex < 1) {
                curScrollX = curScrollX - itemWidth * currentIndex;
            } else {
                if (currentIndex >= getChildCount() - (column - 2)) {
                    if (itemWidth * currentIndex > (int) (getMeasuredWidth() + curScrollX)) {
                        curScrollX = -(maxScrollX - curScrollX);
                    } else {
                        curScrollX = 0;
                    }
                } else {
                    curScrollX = curScrollX + itemWidth - itemWidth * currentIndex;
                }
            }
        } else {
            int visibleColumn = 0;
            if (currentIndex >= column - 1) {
                if (currentIndex < getChildCount() - 1) {
                    visibleColumn = column - 2;
                } else {
                    visibleColumn = column - 1;
                }
                // This aims to leave the selected tab visibleColumn slots from the left edge. It
                // is one slot before the end unless this is the last tab.
                curScrollX = curScrollX + visibleColumn * itemWidth - itemWidth * currentIndex;
            } else {
                if (itemWidth * currentIndex >= curScrollX) {
                    curScrollX = 0;
                }
            }
        }
        Logger.logDebug(TAG, "distance：" + curScrollX);
        // The scroll animates from the current position and is not clamped to 0..maxScrollX here.
        smoothScrollByDistance(-curScrollX);
        this.currentIndex = currentIndex;
    }

    /**
     * 设置数据
     *
     * @param itemList 列表
     */
    public void setItems(List<View> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        if (items != null) {
            items.clear();
            items.addAll(itemList);
        }
        // The earlier tabs go first, so repeated calls replace them.
        removeAllViews();
        addTabViews();
        setCurrentItem(0);
    }

    /**
     * 设置标签变更监听
     *
     * @param onTabChangeListener 标签变更监听器
     */
    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    /**
     * 添加视图到内容里面, 将每个tab的子视图添加到子容器中.向viewgroup里面添加这些子控件，并且把事件的回调函数写完毕
     */
    private void addTabViews() {
        if (items == null) {
            return;
        }
        int num = items.size();
        if (num == 0) {
            return;
        }
        for (int i = 0; i < num; i++) {
            View view = items.get(i);
            // The tag holds the index, which the click handler reads back with an unboxing cast.
            view.setTag(Integer.valueOf(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    setSelectedItem(tag);
                    // A tab click changes the selection and notifies the listener, but it does not
                    // scroll or update currentIndex.
                    setCallBack(tag);
                }
            });
            addView(view);
        }
    }

    /**
     * 将滚动位置限制在有效范围内
     */
    private void clampScrollX() {
        if (getScrollX() < 0) {
            scrollTo(0, 0);
        }
        // When all tabs fit, maxScrollX is negative and the range is 0 alone.
        if (getScrollX() >= maxScrollX) {
            scrollTo(Math.max(maxScrollX, 0), 0);
        }
        invalidate();
    }

    /**
     * 加载缓慢滑动动画，输入distance > 0 向主屏幕左侧滑动， distance < 0 向主屏幕右侧滑动
     *
     * @param distance 滑动距离
     */
    private void smoothScrollByDistance(int distance) {
        if (scroller != null) {
            // The scroll always takes 1000 ms. computeScroll advances it on each frame until the
            // Scroller finishes.
            scroller.startScroll(getScrollX(), 0, distance, 0, 1000);
        }
        invalidate();
    }
}
