/*
 * A popup panel that lays out one icon-and-label tile per enabled keyboard mode, in rows of four,
 * and follows a finger sliding across the tiles to pick one. selectMode must be called first, with
 * the pressed switch key. It loads the modes, chooses the initial selection from the key code,
 * rebuilds the tiles, sizes the window and stores the offsets that getPosX and getPosY read. Raw
 * motion events then go to selectViewInMoving, which maps screen points to a tile, moves the
 * highlight and, on ACTION_UP, keeps the choice as the default for the next move.
 */
package com.huawei.inputmethod.intelligent.ui.view.bubble;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.inputmethod.intelligent.Keyboard;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.ui.theme.BubbleTheme;
import com.huawei.inputmethod.intelligent.util.KeyClickEffectUtil;
import com.huawei.inputmethod.intelligent.util.KeyboardSettingUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

public class SkbSwitchBaseView extends FrameLayout {
    /**
     * Tiles per row, used both when building rows and when mapping a touch point back to a tile.
     */
    private static final int SKB_SWITCH_WINDOW_LINE_COUNT = 4;

    /**
     * Supplies the background, icons, tile sizes, gaps and text sizes; if it is null, the sizes
     * stay 0.
     */
    private BubbleTheme theme = null;

    private ViewGroup rootView = null;

    private ViewGroup switchContainer = null;

    private LinearLayout bgLayout;

    private int itemGap;

    private int itemWidth;

    private int itemHeight;

    private int keyCode = 0;

    /**
     * Mode currently highlighted; it changes while the finger moves, and getSlectedKeyMode
     * converts it to a code.
     */
    private int selectedMode = 0;

    /**
     * Mode highlighted when the finger is outside every tile; it is set by selectMode and replaced
     * on ACTION_UP.
     */
    private int defaultMode = selectedMode;

    private int itemCount = 0;

    /**
     * Pixel offset from a dimension resource, added in getPosY.
     */
    private int yOffset = 0;

    /**
     * Half the window width, subtracted in getPosX so the popup is centred on the key.
     */
    private int centerX = 0;

    /**
     * Window height plus key height, subtracted in getPosY so the popup sits above the key.
     */
    private int popupOffsetY = 0;

    private int bubbleWindowWidth = 0;

    private int bubbleWindowHeight = 0;

    /**
     * Becomes true once any tile is reached and stays true until the setter resets it;
     * selectViewInMoving returns it.
     */
    private boolean hasPointInPopupWindow = false;

    private Integer[] modes;

    /**
     * Tile views keyed by mode value, so iteration follows ascending mode, not layout order.
     */
    private final SparseArray<TextView> itemViews = new SparseArray<>();

    public SkbSwitchBaseView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // The context must be the LatinIME service; any other context makes this cast throw. The
        // theme is read before inflating because inflateViews uses its background.
        LatinIME latinIME = (LatinIME) context;
        theme = latinIME.getThemeManager().getBubbleTheme();

        inflateViews(context);
        loadSizes(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With this view passed as root, the layout is attached here and the returned root is this
        // view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.bubble_skb_switch_view, this);
        switchContainer = rootView.findViewById(R.id.skb_switch_container);
        bgLayout = rootView.findViewById(R.id.skb_all_bg);
        if (bgLayout != null) {
            bgLayout.setBackgroundResource(theme.getPopupBackground());
        }
    }

    private void loadSizes(Context context) {
        Resources res = context.getResources();
        yOffset = res.getDimensionPixelOffset(R.dimen.qwerty_bubble_window_y_offset);
        if (theme != null) {
            itemGap = theme.getSkbItemGap();
            itemWidth = theme.getSkbItemWidth();
            itemHeight = theme.getSkbItemHeight();
        }
    }

    /**
     * bubble window height
     */
    public int getBubbleWindowHeight() {
        return bubbleWindowHeight;
    }

    /**
     * bubble window width
     */
    public int getBubbleWindowWidth() {
        return bubbleWindowWidth;
    }

    /**
     * get the selected key mode
     */
    public int getSlectedKeyMode() {
        // Converts the selected mode value to a key code through KeyboardSettingUtil.
        return KeyboardSettingUtil.codeForMode(selectedMode);
    }

    /**
     * set has point in popup window
     */
    public void setHasPointInPopupWindow(boolean hasPointInPopupWindow) {
        this.hasPointInPopupWindow = hasPointInPopupWindow;
    }

    /**
     * select mode
     */
    public void selectMode(Keyboard.Key switchKey, int code) {
        // The order matters: layoutItems computes the window size that updateBgLayoutParams and
        // updatePopupPosition then read. clearItems sets itemCount to 0 before it is reset to
        // modes.length.
        keyCode = code;
        modes = KeyboardSettingUtil.getEnabledModesWithExtras();
        selectedMode = getModeForKeyCode(keyCode);
        defaultMode = selectedMode;

        clearItems();
        itemCount = modes.length;
        layoutItems();
        updateBgLayoutParams();
        updatePopupPosition(switchKey);
    }

    /**
     * The index is a mode value, not a layout position. It returns 0 without a theme and -1 for
     * modes outside 0–7; the result goes straight to getDrawable.
     */
    private int getItemIconRes(int index) {
        if (theme == null) {
            Logger.warn("SkbSwitchBaseView", "getItemRes mBubbleTheme is null.");
            return 0;
        }
        int switchRes = -1;
        switch (index) {
            case 0:
                switchRes = theme.getIconPhonetic();
                break;
            case 1:
                switchRes = theme.getIconNineKey();
                break;
            case 2:
                switchRes = theme.getIconEn();
                break;
            case 3:
                switchRes = theme.getIconStroke();
                break;
            case 4:
                switchRes = theme.getIconHandwriting();
                break;
            case 5:
                switchRes = theme.getIconBo();
                break;
            case 6:
                switchRes = theme.getIconEmotion();
                break;
            case 7:
                switchRes = theme.getIconSetting();
                break;
            default:
                break;
        }
        return switchRes;
    }

    private void updateBgLayoutParams() {
        if (bgLayout != null) {
            ViewGroup.LayoutParams layoutParams = bgLayout.getLayoutParams();
            // Copies the size computed by layoutItems onto the background, so it must run after
            // layoutItems.
            layoutParams.width = bubbleWindowWidth;
            layoutParams.height = bubbleWindowHeight;
            bgLayout.setLayoutParams(layoutParams);
        }
    }

    private int getItemTextRes(int index) {
        // The flag from isLegacyModeEnabled picks the variant strings; the nine-key string is the
        // result for mode 1 without the flag and for any unknown mode.
        boolean isDarkTheme = Settings.getInstance().isLegacyModeEnabled();
        int switchRes = R.string.switch_popup_chinese_9key;
        switch (index) {
            case 0:
                if (isDarkTheme) {
                    switchRes = R.string.switch_popup_chinese_cht_qwerty;
                } else {
                    switchRes = R.string.switch_popup_chinese_qwerty;
                }
                break;
            // 9宫格分简繁体显示
            case 1:
                if (isDarkTheme) {
                    switchRes = R.string.switch_popup_chinese_cht_9key;
                }
                break;
            case 2:
                switchRes = R.string.switch_popup_english_qwerty_all;
                break;
            // 笔画分简繁体做区分
            case 3:
                if (isDarkTheme) {
                    switchRes = R.string.switch_popup_chinese_cht_stroke;
                } else {
                    switchRes = R.string.switch_popup_chinese_stroke;
                }
                break;
            // 手写分简繁体做区分
            case 4:
                if (isDarkTheme) {
                    switchRes = R.string.switch_popup_chinese_traditional_hand_writing;
                } else {
                    switchRes = R.string.switch_popup_chinese_hand_writing;
                }
                break;
            case 5:
                switchRes = R.string.switch_popup_tibetan_qwerty_all;
                break;
            case 6:
                switchRes = R.string.emotion_keyboard;
                break;
            // 中文繁体显示繁体设置，其余显示通用设置
            case 7:
                // Only a "zh" language together with the flag selects the variant settings label.
                String curLocale = getResources().getConfiguration().locale.getLanguage();
                if ("zh".equals(curLocale) && isDarkTheme) {
                    switchRes = R.string.switch_popup_chinese_traditional_settings;
                } else {
                    switchRes = R.string.settings;
                }
                break;
            default:
                break;
        }
        return switchRes;
    }

    /**
     * update selected view in moving.
     */
    public boolean selectViewInMoving(MotionEvent event) {
        boolean isInPopupWindow = false;
        if (switchContainer == null) {
            return isInPopupWindow;
        }

        if (event == null) {
            Logger.warn("SkbSwitchBaseView", "setSelectedViewInMoving event is null.");
            return isInPopupWindow;
        }

        // Raw coordinates are screen coordinates, matching getLocationOnScreen in getIndexAt.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // 获取移动的位置所在的每项下标
        int idx = getIndexAt(x, y);
        int selIdx;
        if (idx >= 0) { // idx >= 0则说明手指在选择框内 更新弹框选择样式
            selIdx = idx;
            hasPointInPopupWindow = true;
        } else { // 获取默认选项的下标
            // Outside every tile, the default mode's position is used; if the default mode is
            // absent, indexOfKey gives a negative value and the next check exits.
            selIdx = itemViews.indexOfKey(defaultMode);
        }

        // 获取默认选项失败 退出
        if (selIdx < 0 || selIdx >= itemViews.size()) {
            return isInPopupWindow;
        }

        // 更新选择框样式
        if (itemViews.keyAt(selIdx) != selectedMode) {
            // 更新选择框内容样式
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.valueAt(i).setSelected(selIdx == i);
                if (selIdx == i) {
                    selectedMode = itemViews.keyAt(i);
                    KeyClickEffectUtil.vibrateByPref();
                }
            }
        }
        // Returns the sticky flag, so after the finger has once touched a tile, it stays true even
        // when this event is outside.
        isInPopupWindow = hasPointInPopupWindow;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 保存选择 下次重新选择时为默认选项
            selectedMode = itemViews.keyAt(selIdx);
            defaultMode = selectedMode;
        }

        return isInPopupWindow;
    }

    private void clearItems() {
        itemCount = 0;
        itemViews.clear();
        if (switchContainer != null) {
            switchContainer.removeAllViews();
        }
    }

    /**
     * get pop view posY
     */
    public int getPosY(View parentView, Keyboard.Key switchKey) {
        // If parentView is null, its location stays (0, 0). Example: yOffset 10, parent y 500, key
        // y 200, key height 80, window height 300 give popupOffsetY 380 and a result of 10 + 500 +
        // 200 + 80 − 380 = 410, which is the key top minus the window height plus yOffset.
        int[] parentLatInScreen = new int[2];
        if (parentView != null) {
            parentView.getLocationInWindow(parentLatInScreen);
        }

        if (switchKey != null) {
            return SkbSwitchBaseView.this.yOffset
                    + parentLatInScreen[1]
                    + switchKey.getY()
                    + switchKey.getHeight()
                    - popupOffsetY;
        }

        Logger.warn("SkbSwitchBaseView", "getPosY key is null.");
        return 0;
    }

    // 获取滑动点所在的子选项在一个一个group中的下标
    private int getIndexAt(int x, int y) {
        if (switchContainer == null) {
            return -1;
        }
        // itemGap切换弹出窗ITEMS的间隔
        int padding = itemGap / 2;
        int[] containerLatInScreen = new int[2];
        switchContainer.getLocationOnScreen(containerLatInScreen);
        int containerLeft = containerLatInScreen[0] + padding;
        int containerRight = containerLeft + switchContainer.getMeasuredWidth() - padding;
        int containerTop = containerLatInScreen[1] + padding;
        int containerBottom = containerTop + switchContainer.getMeasuredHeight() - padding;
        // 所处位移不在弹出框的有效区域 返回-1
        if (!new Rect(containerLeft, containerTop, containerRight, containerBottom).contains(x, y)) {
            return -1;
        }

        // 计算滑动点所在的行列
        int lineCount = SKB_SWITCH_WINDOW_LINE_COUNT;
        // Example: itemWidth 100, gap 20 and a point 250 px right of containerLeft give column 250
        // / 120 = 2, which is then clamped to 0..3.
        int colIdx = (x - containerLeft) / (itemWidth + padding * 2);
        if (colIdx < 0) {
            colIdx = 0;
        }
        if (colIdx >= lineCount) {
            colIdx = lineCount - 1;
        }
        int rowIdx = (y - containerTop) / (itemHeight + padding * 2);
        if (rowIdx < 0) {
            rowIdx = 0;
        }

        // 如果有不满4个一组的，行列会有变化
        int mod = itemCount % lineCount;
        if (itemCount < lineCount) {
            lineCount = mod;
        }

        // Number of rows, rounded up; the row index is clamped to the last row.
        int rtn = itemCount / SKB_SWITCH_WINDOW_LINE_COUNT + (mod != 0 ? 1 : 0);
        if (rowIdx >= rtn) {
            rowIdx = rtn - 1;
        }

        // A point over an empty slot in a short last row moves up one row. Example: 6 items, row
        // 1, column 3 gives 4 + 3 + 1 = 8 > 6, so the row becomes 0 and the result is 3. With
        // fewer than four items, a column past the last item gives a negative result, which
        // callers treat as outside.
        if (lineCount * rowIdx + colIdx + 1 > itemCount) {
            rowIdx = rowIdx - 1;
        }

        return rowIdx * SKB_SWITCH_WINDOW_LINE_COUNT + colIdx;
    }

    // 按照每行四个的方式布局ITEMS
    private void layoutItems() {
        // Columns per row are min(4, itemCount), so a small set forms one row that is no wider
        // than needed.
        int lineCount = SKB_SWITCH_WINDOW_LINE_COUNT;
        if (itemCount < lineCount) {
            lineCount = itemCount;
        }

        // 计算行列数量 等分弹出窗的ITEMS
        int line = (int) Math.ceil(itemCount * 1.0 / lineCount);
        int avrWidth = itemWidth;
        int avrHeight = itemHeight;

        // itemGap切换弹出窗ITEMS的间隔
        int margin = itemGap;
        // Example: 6 items, itemWidth 100 and gap 20 give 4 columns, 2 rows, a row width of 460
        // and a window width of 540. The height is 2 × itemHeight + 3 × 20 plus the theme's bottom
        // padding.
        int linearWidth = avrWidth * lineCount + (lineCount - 1) * margin;

        bubbleWindowWidth = linearWidth + margin * 4;
        bubbleWindowHeight = line * avrHeight + (line + 1) * margin + theme.getHintContainerPaddingBottom();

        LinearLayout linearLayout = null;
        for (int i = 1; i <= itemCount; i++) {
            // i counts from 1, so col 1 starts a new row, and col 0 marks the fourth tile, which
            // gets no right margin.
            int col = i % SKB_SWITCH_WINDOW_LINE_COUNT;
            boolean isLast = (col == 0);// 每行最后一个ITEM不需要间隔
            // 创建每一行的layout
            if (col == 1) {
                linearLayout = createRow(linearWidth, avrHeight, margin);
                if (switchContainer != null) {
                    switchContainer.addView(linearLayout);
                }
            }
            addItem(linearLayout, modes[i - 1], isLast);
        }

        if (switchContainer != null) {
            // Rows carry only top margins, so this adds a gap below the last row.
            switchContainer.setPadding(0, 0, 0, margin);
        }
    }

    // 创建每一行的布局
    private LinearLayout createRow(int innerLayoutWidth, int innerLayoutHeight, int margin) {
        LinearLayout innerLayout = new LinearLayout(getContext());

        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(innerLayoutWidth, innerLayoutHeight);
        // Left, top and right margins of one gap; the bottom is 0 because the next row's top
        // margin spaces it.
        params.setMargins(margin, margin, margin, 0);
        innerLayout.setLayoutParams(params);
        return innerLayout;
    }

    // 增加每一个item的view
    private void addItem(LinearLayout linearLayout, int keyboardMode, boolean isLast) {
        TextView item = new TextView(getContext());
        // Bottom gravity keeps the label low, with the icon drawn above it as the top compound
        // drawable.
        item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = itemGap;
        if (!isLast) {
            params.setMargins(0, 0, margin, 0);
        }
        params.width = itemWidth;
        params.height = itemHeight;
        params.gravity = Gravity.CENTER_VERTICAL;
        item.setLayoutParams(params);
        int itemTextRes = getItemTextRes(keyboardMode);
        ColorStateList colorStateList = getContext().getColorStateList(R.color.skb_switch_text_tint);
        item.setTextColor(colorStateList);
        setItemText(item, getResources().getText(itemTextRes));
        item.setPadding(0, 0, 0, theme.getSkbItemTextPaddingBottom());
        // The tag holds the mode value the tile stands for.
        item.setTag(keyboardMode);

        Drawable drawable = getContext().getDrawable(getItemIconRes(keyboardMode));
        ColorStateList iconTint = getContext().getColorStateList(R.color.skb_switch_icon_tint);
        drawable.setTintList(iconTint);
        // The icon bounds are shifted down by the theme's text top margin; the tint list lets the
        // icon follow the selected state.
        drawable.setBounds(0, theme.getSkbItemTextMarginTop(), drawable.getMinimumWidth(),
                drawable.getMinimumHeight() + theme.getSkbItemTextMarginTop());
        item.setCompoundDrawables(null, drawable, null, null);

        boolean selected = keyboardMode == selectedMode;
        item.setSelected(selected);
        // Keyed by mode, so selectViewInMoving can find the default item with indexOfKey.
        itemViews.put(keyboardMode, item);
        linearLayout.addView(item);
    }

    /**
     * set the item text and its text size
     */
    private void setItemText(TextView item, CharSequence text) {
        TextPaint paint = item.getPaint();
        // Measures the label with the item's paint before any size is set here; at 200 px or more
        // the small theme size is applied. The regular theme size, in pixels, is then set before
        // the text.
        float length = paint.measureText(text.toString());
        if (length >= 200.0F) {
            item.setTextSize(theme.getSkbItemTextSmall());
        }
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getSkbItemText());
        item.setText(text);
    }

    // 弹出框的位置
    private void updatePopupPosition(Keyboard.Key key) {
        // Example: a window 541 px wide gives 270.5, rounded to 271. The key must be non-null.
        centerX = Math.round(bubbleWindowWidth * 1.0f / 2);
        popupOffsetY = bubbleWindowHeight + key.getHeight();
    }

    /**
     * Gets popupWindow x position
     */
    public int getPosX(View parentView, Keyboard.Key key) {
        int[] parentLatInScreen = new int[2];
        if (parentView != null) {
            parentView.getLocationInWindow(parentLatInScreen);
        }

        if (key != null) {
            // Example: parent x 0, key x 300, key width 100 and centerX 270 give 300 + 50 − 270 =
            // 80.
            return parentLatInScreen[0] + key.getX() + key.getWidth() / 2 - centerX;
        }

        Logger.warn("SkbSwitchBaseView", "getPosX key is null.");
        return 0;
    }

    /**
     * Maps specific key codes to modes 1–5; any other code, including 0, gives mode 0.
     */
    private int getModeForKeyCode(int key) {
        int mode = 0;
        switch (key) {
            case 301993984:
            case 838864896:
                mode = 1;
                break;
            case 318771200:
            case 855642112:
                mode = 3;
                break;
            case 335548416:
                mode = 4;
                break;
            case 553718016:
            case 553718048:
            case 553718064:
            case 553718080:
                mode = 2;
                break;
            case 1157697792:
                mode = 5;
                break;
            default:
                break;
        }

        return mode;
    }
}
