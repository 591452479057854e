/*
 * Builds the drawables used as key and button backgrounds. Each public method resolves pairs of
 * color resources into colors and wraps them in ShadowDrawable instances, either alone or inside a
 * StateListDrawable whose pressed state uses a second color pair. Radii start as an eight-value
 * array filled with the default button radius. For bottom-row keys, getCornerRadius may supply a
 * larger radius chosen from the board name, the round-corner build check, and the app's ready
 * state and candidate mode. A result of zero keeps the default radii.
 */
package com.huawei.inputmethod.intelligent.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.ui.view.ShadowDrawable;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.compat.BuildCompatUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 构造键盘按键背景
 *
 */
public class KeyBgProducer {
    private static final String TAG = "KeyBgProducer";

    /**
     * Each color table is a pair of color resource IDs. Index 0 and index 1 are resolved with
     * Context.getColor and passed as the first two ShadowDrawable arguments, so both entries must
     * exist.
     */
    private static final int[] commonKeyBgColors = {R.color.common_key_bg_color, R.color.btn_bg_shadow_gray};

    private static final int[] grayBtnColors = {R.color.btn_bg_gray_color, R.color.btn_bg_shadow_gray};

    /**
     * The second entry is chosen once, when the class is initialized, from the device check.
     */
    private static final int[] accentKeyColors = {R.color.color_accent_attr,
        BuildCompatUtils.isHonorDevice() ? R.color.btn_bg_shadow_honor_blue : R.color.btn_bg_shadow_blue};

    /**
     * 按键阴影背景对应的圆角背景映射，根据不同的机型配置不同圆角阴影
     */
    private static final Map<String, Integer> cornerRadiusByBoard = new HashMap<>();

    static {
        // Keys are lower-case board names, matched against Build.BOARD lower-cased with the
        // English locale. Several boards share one dimension resource. On the board path of
        // getCornerRadius, a board that is not listed here gets radius 0.
        cornerRadiusByBoard.put("pct", R.dimen.btn_bg_corner_pct_radius);
        cornerRadiusByBoard.put("vna", R.dimen.btn_bg_corner_pct_radius);
        cornerRadiusByBoard.put("yal", R.dimen.btn_bg_corner_tny_yal_radius);
        cornerRadiusByBoard.put("rny", R.dimen.btn_bg_corner_tny_yal_radius);
        cornerRadiusByBoard.put("oxf", R.dimen.btn_bg_corner_oxf_radius);
        cornerRadiusByBoard.put("ore", R.dimen.btn_bg_corner_oxf_radius);
        cornerRadiusByBoard.put("ebg", R.dimen.btn_bg_corner_ebg_radius);
        cornerRadiusByBoard.put("fin", R.dimen.btn_bg_corner_ebg_radius);
        cornerRadiusByBoard.put("bmh", R.dimen.btn_bg_corner_bmh_radius);
        cornerRadiusByBoard.put("hnb", R.dimen.btn_bg_corner_bmh_radius);
        cornerRadiusByBoard.put("cdy", R.dimen.btn_bg_corner_cdy_radius);
        cornerRadiusByBoard.put("hus", R.dimen.btn_bg_corner_cdy_radius);
    }

    private KeyBgProducer() {
    }

    /**
     * The pressed drawable is built from shadowColors and the fallback from bgColors. Both use the
     * same radii array and shadow offset.
     */
    private static Drawable createShadowStateDrawable(float[] radius, int[] bgColors, int[] shadowColors,
            int shadowOffset) {
        Drawable pressedDrawable = new ShadowDrawable(shadowColors[0], shadowColors[1], shadowOffset, radius);
        Drawable defaultDrawable = new ShadowDrawable(bgColors[0], bgColors[1], shadowOffset, radius);
        StateListDrawable layout = new StateListDrawable();
        layout.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The empty state set matches every state, and a StateListDrawable uses the first entry
        // that matches. This entry must therefore come after the pressed one, or the pressed look
        // would never show.
        layout.addState(new int[]{}, defaultDrawable);
        return layout;
    }

    /**
     * 创建通用白色按钮背景
     *
     * @param context 上下文
     * @return Drawable 通用白色背景
     */
    public static Drawable getCommonWhiteBg(Context context) {
        if (context == null) {
            Logger.logError(TAG, "getCommonWhiteBg context is null");
            return null;
        }
        // This is a single ShadowDrawable with default radii and no pressed state.
        return createColorShadowDrawable(commonKeyBgColors, context);
    }

    /**
     * 构造灰白矩形按钮背景
     *
     * @param context 上下文
     * @return Drawable 灰白矩形按钮背景
     */
    public static Drawable getRectGrayWhiteBg(Context context) {
        if (context == null) {
            Logger.logError(TAG, "getRectGrayWhiteBg context is null");
            return null;
        }
        // The key is gray by default and uses the common key color when pressed.
        return createDrawable(context, grayBtnColors, commonKeyBgColors);
    }

    /**
     * 构造白灰矩形按钮背景
     *
     * @param context 上下文
     * @return Drawable 白灰矩形按钮背景
     */
    public static Drawable getKeyBackground(Context context) {
        if (context == null) {
            Logger.logError(TAG, "getRectWhiteGrayBg context is null");
            return null;
        }
        return createDrawable(context, commonKeyBgColors, grayBtnColors);
    }

    private static int getNormalKeyCornerRadius(ChocolateApp app, Context context) {
        return getCornerRadius(app, context, false);
    }

    /**
     * Each call returns a new array holding four (x, y) pairs, all set to btn_bg_radius. Callers
     * change entries in place, so every drawable needs its own copy.
     */
    private static float[] getCornerRadii(Context context) {
        float[] radii = new float[8];
        int defaultRadius = context.getResources().getDimensionPixelOffset(R.dimen.btn_bg_radius);
        Arrays.fill(radii, defaultRadius);
        return radii;
    }

    private static int getShadowOffset(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.btn_bg_shadow_offset);
    }

    /**
     * 获取按钮背景，区分禁用、按下和默认状态
     *
     * @param context 上下文
     * @return Drawable 按钮背景
     */
    public static Drawable getSelectLaunchActivityButtonDrawable(Context context) {
        if (context == null) {
            Logger.logError(TAG, "getSelectLaunchActivityButtonDrawable context is null");
            return null;
        }

        StateListDrawable layout = new StateListDrawable();
        // The disabled entry comes first. A view that is both disabled and pressed matches both
        // entries, and the first match wins.
        layout.addState(new int[]{-android.R.attr.state_enabled},
            context.getDrawable(R.drawable.btn_input_ashing_bg));
        layout.addState(new int[]{android.R.attr.state_pressed},
            createColorShadowDrawable(grayBtnColors, context));
        layout.addState(new int[]{}, createColorShadowDrawable(accentKeyColors, context));
        return layout;
    }

    /**
     * Only indices 4 and 5, the third (x, y) pair, take the given radius. The other corners keep
     * the default radius.
     */
    private static Drawable createBottomRightCornerDrawable(
            Context context, int radius, int[] btnBgColors, int[] btnShadowColors) {
        float[] rectRadii = getCornerRadii(context);
        rectRadii[4] = radius;
        rectRadii[5] = radius;
        return createStateDrawableFromColors(context, rectRadii, btnBgColors, btnShadowColors);
    }

    /**
     * 获取右下功能键背景
     *
     * @param context 上下文
     * @return Drawable 右部功能键背景
     */
    public static Drawable getAppKeyBackground(ChocolateApp app, Context context) {
        if (app == null || context == null) {
            Logger.logError(TAG, "getRightBottomFuncKeyBg context is null");
            return null;
        }

        int cornerRadius = getNormalKeyCornerRadius(app, context);
        // Zero means no corner radius applies. The key then falls back to default radii with the
        // same gray and common colors that the rounded path uses.
        if (cornerRadius == 0) {
            return getRectGrayWhiteBg(context);
        }

        return createBottomRightCornerDrawable(context, cornerRadius, grayBtnColors, commonKeyBgColors);
    }

    private static int getFuncKeyCornerRadius(ChocolateApp app, Context context) {
        return getCornerRadius(app, context, true);
    }

    /**
     * Index 0 of the pair is the first ShadowDrawable color and index 1 the second. This parameter
     * hides the static field of the same name.
     */
    private static Drawable createColorShadowDrawable(int[] commonKeyBgColors, Context context) {
        int shadowColor = context.getColor(commonKeyBgColors[0]);
        int bgColor = context.getColor(commonKeyBgColors[1]);
        int shadowOffset = getShadowOffset(context);
        float[] rectRadii = getCornerRadii(context);
        return new ShadowDrawable(shadowColor, bgColor, shadowOffset, rectRadii);
    }

    /**
     * 通用灰色按钮背景
     *
     * @param context 上下文
     * @return Drawable 灰色键盘背景
     */
    public static Drawable getCommonGrayBg(Context context) {
        if (context == null) {
            Logger.logError(TAG, "getCommonGrayBg context is null");
            return null;
        }
        return createColorShadowDrawable(grayBtnColors, context);
    }

    /**
     * 获取左下功能键背景
     *
     * @param context 上下文
     * @return Drawable 左部功能键背景
     */
    public static Drawable createAltKeyBackground(ChocolateApp app, Context context) {
        if (app == null || context == null) {
            Logger.logError(TAG, "getLeftBottomFuncKeyBg context is null");
            return null;
        }

        // The function-key rules of getCornerRadius also count landscape orientation and candidate
        // mode 3.
        int cornerRadius = getFuncKeyCornerRadius(app, context);
        if (cornerRadius == 0) {
            return getRectGrayWhiteBg(context);
        }

        // Only indices 6 and 7, the fourth (x, y) pair, take the given radius.
        return createBottomLeftCornerDrawable(context, cornerRadius, grayBtnColors, commonKeyBgColors);
    }

    private static Drawable createDrawable(Context context, int[] btnBgColors, int[] btnShadowColors) {
        float[] rectRadii = getCornerRadii(context);
        return createStateDrawableFromColors(context, rectRadii, btnBgColors, btnShadowColors);
    }

    /**
     * Both ID arrays are resolved to colors index by index. The loop length comes from
     * btnBgColors, so btnShadowColors must be at least as long.
     */
    private static Drawable createStateDrawableFromColors(
            Context context, float[] rectRadii, int[] btnBgColors, int[] btnShadowColors) {
        int len = btnBgColors.length;
        int[] bgColors = new int[len];
        int[] shadowColors = new int[len];
        for (int i = 0; i < len; i++) {
            bgColors[i] = context.getColor(btnBgColors[i]);
            shadowColors[i] = context.getColor(btnShadowColors[i]);
        }
        return createShadowStateDrawable(rectRadii, bgColors, shadowColors, getShadowOffset(context));
    }

    private static Drawable createBottomLeftCornerDrawable(
            Context context, int radius, int[] btnBgColors, int[] btnShadowColors) {
        float[] rectRadii = getCornerRadii(context);
        rectRadii[6] = radius;
        rectRadii[7] = radius;
        return createStateDrawableFromColors(context, rectRadii, btnBgColors, btnShadowColors);
    }

    /**
     * 获取确定键背景
     *
     * @param context 上下文
     * @return Drawable 确定键背景
     */
    public static Drawable getCurrentKeyBackground(ChocolateApp app, Context context) {
        if (context == null) {
            Logger.logError(TAG, "getEnterKeyBg context is null");
            return null;
        }

        int cornerRadius = getNormalKeyCornerRadius(app, context);
        if (cornerRadius == 0) {
            // Without a corner radius, this key shows the accent colors by default and the common
            // key colors when pressed, on default radii.
            return createDrawable(context, accentKeyColors, commonKeyBgColors);
        }

        return createBottomRightCornerDrawable(context, cornerRadius, accentKeyColors, commonKeyBgColors);
    }

    // 根据机型、当前状态和候选模式计算底部按键的圆角半径，0表示不使用圆角
    private static int getCornerRadius(ChocolateApp app, Context context, boolean isFuncKey) {
        // The round-corner branch starts from the app's ready state. For function keys, landscape
        // orientation also enables it.
        boolean isLandScapeMode = app.isReady();
        if (isFuncKey) {
            isLandScapeMode = isLandScapeMode || CommonUtils.isLandscape();
        }

        int candidateMode = app.getCandidateMode();
        // Example: a function key in candidate mode 3 counts as normal even when the app is not
        // ready. A normal key needs the app ready and candidate mode 0 or 1, so a normal key in
        // mode 3 never gets a radius from the board table.
        boolean isNormalMode = isFuncKey ? (app.isReady() && candidateMode == 0) || candidateMode == 3
                : app.isReady() && (candidateMode == 1 || candidateMode == 0);
        int cornerRadius = 0;
        // The round-corner build branch takes priority and uses one fixed dimension for every
        // board. The board table is consulted only when that branch is skipped.
        if (BuildCompatUtils.isRoundCornerBuild() && isLandScapeMode) {
            cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.btn_bg_corner_tny_yal_radius);
        } else {
            String model = Build.BOARD.toLowerCase(Locale.ENGLISH);
            if (isNormalMode && cornerRadiusByBoard.containsKey(model)) {
                cornerRadius = context.getResources().getDimensionPixelOffset(cornerRadiusByBoard.get(model));
            } else {
                Logger.logVerbose(TAG, "none corner radius : " + model);
            }
        }

        return cornerRadius;
    }

    /**
     * 获取特殊（功能）键背景
     *
     * @param context 上下文
     * @return Drawable 灰白矩形按钮背景
     */
    public static Drawable getSpecialKeyBackground(Context context) {
        return getRectGrayWhiteBg(context);
    }

    /**
     * 获取普通按键背景，圆角随机型和候选模式而定
     *
     * @param context 上下文
     * @return Drawable 按键背景
     */
    public static Drawable createKeyBackground(ChocolateApp app, Context context) {
        if (app == null || context == null) {
            Logger.logError(TAG, "createKeyBackground context is null");
            return null;
        }
        // A nonzero radius overrides all eight entries, so every corner is rounded equally, unlike
        // the one-corner function-key drawables.
        float[] rectRadii = getCornerRadii(context);
        int cornerRadius = getNormalKeyCornerRadius(app, context);
        if (cornerRadius != 0) {
            Arrays.fill(rectRadii, cornerRadius);
        }
        return createStateDrawableFromColors(context, rectRadii, commonKeyBgColors, grayBtnColors);
    }
}
