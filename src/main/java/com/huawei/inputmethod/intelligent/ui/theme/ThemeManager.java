/*
 * Owns one instance of each theme and dimension holder, created in the constructor and never
 * replaced, and reloads all of them from a Context on request. updateThemeResource loads keyboard
 * dimensions first. It then turns the loaded keyboard height into a pixel height for the current
 * screen through setWindowDimension, and refreshes the remaining themes in a fixed sequence. The
 * getters return those same instances, so objects handed out earlier see the new values after a
 * reload.
 */
package com.huawei.inputmethod.intelligent.ui.theme;

import android.content.Context;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * Theme Manager.
 */
public class ThemeManager {
    private KeyboardDimenInfo keyboardDimenInfo;

    private CommonTheme commonTheme;

    private QwertyKeyboardTheme qwertyKeyboardTheme;

    private NineKeyboardTheme nineKeyboardTheme;

    private CandidateKeyboardTheme candidateKeyboardTheme;

    private HorizontalCandidateTheme horizontalCandidateTheme;

    private VerticalCandidateTheme verticalCandidateTheme;

    private MatrixCandidateTheme matrixCandidateTheme;

    private PopupWindowTheme popupWindowTheme;

    private BubbleTheme bubbleTheme;

    public ThemeManager() {
        keyboardDimenInfo = new KeyboardDimenInfo();
        commonTheme = new CommonTheme();
        qwertyKeyboardTheme = new QwertyKeyboardTheme();
        nineKeyboardTheme = new NineKeyboardTheme();
        candidateKeyboardTheme = new CandidateKeyboardTheme();
        horizontalCandidateTheme = new HorizontalCandidateTheme();
        verticalCandidateTheme = new VerticalCandidateTheme();
        matrixCandidateTheme = new MatrixCandidateTheme();
        popupWindowTheme = new PopupWindowTheme();
        bubbleTheme = new BubbleTheme();
    }

    /**
     * keyboardDimenInfo must load before setWindowDimension, because that method reads the
     * keyboard heights just loaded. A null context returns early and leaves every theme unchanged.
     */
    public void updateThemeResource(Context context) {
        if (context == null) {
            Logger.logError("ThemeManager", "updateThemeResource context is null.");
            return;
        }
        keyboardDimenInfo.setTheme(context);

        setWindowDimension();

        commonTheme.setTheme(context);

        qwertyKeyboardTheme.setTheme(context);

        nineKeyboardTheme.setTheme(context);

        horizontalCandidateTheme.setTheme(context);

        verticalCandidateTheme.setTheme(context);

        matrixCandidateTheme.setTheme(context);

        // CandidateKeyboardTheme is the only holder refreshed without the context, through
        // loadIcons.
        candidateKeyboardTheme.loadIcons();

        popupWindowTheme.setTheme(context);

        bubbleTheme.setTheme(context);
    }

    public CandidateKeyboardTheme getCandidateKeyboardTheme() {
        return candidateKeyboardTheme;
    }

    public CommonTheme getCommonTheme() {
        return commonTheme;
    }

    public HorizontalCandidateTheme getHorizontalCandidateTheme() {
        return horizontalCandidateTheme;
    }

    public KeyboardDimenInfo getKeyboardDimenInfo() {
        return keyboardDimenInfo;
    }

    public MatrixCandidateTheme getMatrixCandidateTheme() {
        return matrixCandidateTheme;
    }

    public NineKeyboardTheme getNineKeyboardTheme() {
        return nineKeyboardTheme;
    }

    public PopupWindowTheme getPopupWindowTheme() {
        return popupWindowTheme;
    }

    public QwertyKeyboardTheme getQwertyKeyboardTheme() {
        return qwertyKeyboardTheme;
    }

    public VerticalCandidateTheme getVerticalCandidateTheme() {
        return verticalCandidateTheme;
    }

    /**
     * Public and callable on its own: it reads whatever keyboardDimenInfo last loaded, so before
     * any updateThemeResource both heights are 0 and the stored keyboard height becomes 0.
     */
    public void setWindowDimension() {
        float windowHeightRatio;
        int screenWidth;
        // The orientation is checked again here rather than taken from the last load; in
        // landscape, ChocolateApp's screen height is the scaling base.
        if (CommonUtils.isLandscape()) {
            windowHeightRatio =
                    getKeyboardDimenInfo().getLandscapeKeyboardHeight();
            screenWidth =
                    ChocolateApp.getInstance().getScreenHeight();
        } else {
            windowHeightRatio =
                    getKeyboardDimenInfo().getPortraitKeyboardHeight();
            screenWidth =
                    ChocolateApp.getInstance().getScreenWidth();
        }
        // keyboard heights are defined for a 1080 px wide screen
        int windowHeight = (int) (windowHeightRatio * (screenWidth * 1.0f / 1080f));
        Logger.logDebug("ThemeManager", "setWindowDimension(), windowHeight:" + windowHeight
                + ",screenWidth:" + screenWidth);
        // The result is stored on the ChocolateApp instance, not in any theme field.
        ChocolateApp.getInstance().setKeyboardHeight(windowHeight);
    }

    public BubbleTheme getBubbleTheme() {
        return bubbleTheme;
    }
}
