/*
 * Chooses, builds, caches and shows the input method's keyboards from an int mode code whose hex
 * nibbles carry language, master layout, panel type and lower flags. loadKeyboard and switchMode
 * both lead to loadMode. loadMode maps the mode for the legacy setting, records the previous and
 * current mode, and sets the candidate, handwrite and panel views through LatinIME. It then
 * resolves a KeyboardXmlInfo with getModeInfo and shows a cached or new LatinKeyboard. currentMode
 * is whatever is on screen, while currentInfo is the master keyboard, replaced only for modes with
 * a master-layout nibble and persisted to KeyboardStatePref; most isX checks mask currentMode, the
 * isMaster ones mask currentInfo. setKeyboardView must be called before any load, because loadMode
 * does nothing while the view is null.
 */
package com.huawei.inputmethod.intelligent;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.model.bean.KeyboardXmlInfo;
import com.huawei.inputmethod.intelligent.model.constant.KmxLanguage;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.model.touch.TouchModel;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.report.ReportUtils;
import com.huawei.inputmethod.intelligent.ui.theme.KeyboardDimenInfo;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.ui.view.LatinKeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.KeyboardSettingUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.TibetanCorrect;

import java.util.List;

public class KeyboardSwitcher {
    private LatinIME IME;
    private Context context;
    private LatinKeyboardView mKeyboardView;
    private View auxContainer;
    private View mCandidateView;
    /**
     * Keyed by the info's getKeyboardMode(), so there is one keyboard per mode code; getKeyboard
     * rebuilds an entry whose layout id no longer matches the info.
     */
    private SparseArray<LatinKeyboard> mKeyboardCache;
    private LanguageSwitcher languageSwitcher;

    // mode bits: 0xf0000000 language, 0x0f000000 master layout, 0x00f00000 panel type
    private int currentMode; // current keyboard mode
    /**
     * Mode shown before the last loadMode; restoreMode returns to it from 14684160, and
     * getPreviousKeyboard looks it up in the cache.
     */
    private int preMode;
    private int handwriteMode = 0;  // ime action used for the enter key label of the handwrite keyboard
    private int flags; // editor options

    /**
     * Master keyboard info: set at construction from the persisted layout, then by applyModeInfo
     * and loadModeForEditor; it stays null when the context or theme manager was null, which makes
     * every isMaster check false and getLanguage return CS_LANG_MAX.
     */
    private KeyboardXmlInfo currentInfo = null;
    private ThemeManager themeManager;

    /**
     * With a null context the method returns before the cache is created, so every later
     * getKeyboard call returns null.
     */
    KeyboardSwitcher(Context paramContext) {
        if (paramContext == null) {
            Logger.logError("KeyboardSwitcher", "KeyboardSwitcher context is null.");
            return;
        }
        context = paramContext;
        mKeyboardCache = new SparseArray<>();
        // The context is cast to LatinIME, so a Context of any other type throws
        // ClassCastException here.
        IME = (LatinIME)paramContext;
        themeManager = IME.getThemeManager();
        // Without a theme manager currentInfo is left null and getModeInfo cannot build infos for
        // the non-qwerty modes.
        if (themeManager == null) {
            Logger.logError("KeyboardSwitcher", "KeyboardSwitcher mThemeManager is null.");
            return;
        }
        initCurrentInfo();
    }

    /**
     * Restores the master from the layout that applyModeInfo persisted, so the isMaster checks and
     * getLanguage work before the first load.
     */
    private void initCurrentInfo() {
        KeyboardStatePref statePref = KeyboardStatePref.getInstance();
        int mode = statePref.getKeyboardLayout();
        currentInfo = getModeInfo(mode);
    }

    private void updateCurrentInfo(int mode) {
        currentInfo = getModeInfo(mode);
    }

    /**
     * Handles the five mode codes that share the qwerty xml from the dimension info; any other
     * mode returns null so getModeInfo falls through to its own switch.
     */
    private KeyboardXmlInfo getInfoForMode(int mode) {
        boolean isMatch = false;
        switch (mode) {
            case 553718016:
            case 553718032:
            case 553718048:
            case 553718064:
            case 553718080:
                isMatch = true;
                break;
            default:
                break;
        }
        if (!isMatch) {
            return null;
        }
        KeyboardDimenInfo dimenInfo = themeManager.getKeyboardDimenInfo();
        int qwertyXmlId = dimenInfo.getQwertyXml();
        KeyboardXmlInfo xmlInfo = createInfo(mode, qwertyXmlId);
        return xmlInfo;
    }

    private KeyboardXmlInfo createInfo(int mode, int xmlID) {
        // Only 553718032 gets the password layout id; on a device of type 1 (isTabletMode) both
        // branches use their pure variants. Example: 553718080 on another device gives (qwertyXml,
        // 553718080, mode_normal).
        if (mode == 553718032) {
            return new KeyboardXmlInfo(xmlID, mode, isTabletMode() ? R.id.mode_password_pure : R.id.mode_password);
        }
        return new KeyboardXmlInfo(xmlID, mode, isTabletMode() ? R.id.mode_pure : R.id.mode_normal);
    }

    /**
     * Tries getInfoForMode first. The switch below and createInfoForMode's default assign an info
     * on every path, so with a theme manager present the result is never null; null comes back
     * only when the manager is missing. The digit, symbol and Tibetan cases use fixed layout ids,
     * while the default passes the device-dependent ID.
     */
    private KeyboardXmlInfo getModeInfo(int mode) {
        KeyboardXmlInfo xmlInfo = getInfoForMode(mode);
        if (xmlInfo != null) {
            return xmlInfo;
        }
        int ID = R.id.mode_normal;
        if (isTabletMode()) {
            ID = R.id.mode_pure;
        }
        if (themeManager == null) {
            Logger.logInfo("KeyboardSwitcher", "getKeyboard mThemeManager is null.");
            return xmlInfo;
        }
        KeyboardDimenInfo dimenInfo;
        switch (mode) {
            case 1052672:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                int digitXmlId = dimenInfo.getDigitXml();
                xmlInfo = new KeyboardXmlInfo(digitXmlId, mode, R.id.mode_normal);
                break;
            case 7340032:
            case 12582912:
            case 13631488:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                int SymbolXmlId = dimenInfo.getSymbolSetXml();
                xmlInfo = new KeyboardXmlInfo(SymbolXmlId, mode, R.id.mode_normal);
                break;
            case 11538432:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                int BoDigitXmlId = dimenInfo.getDigitTibetanXml();
                xmlInfo = new KeyboardXmlInfo(BoDigitXmlId, mode, R.id.mode_normal);
                break;
            case 14684160:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                int nKeysXmlId = dimenInfo.getDigitXml();
                xmlInfo = new KeyboardXmlInfo(nKeysXmlId, mode, R.id.mode_pure);
                break;
            case 1157697792:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                int SymbolTibetanXmlId = dimenInfo.getTibetanXml();
                xmlInfo = new KeyboardXmlInfo(SymbolTibetanXmlId, mode, R.id.mode_normal);
                break;
            default:
                xmlInfo = createInfoForMode(mode, ID);
                break;
        }
        return xmlInfo;
    }

    /**
     * Maps the symbol pages, nine-key, stroke, handwrite and alternate qwerty modes to their xml
     * from the dimension info; any unlisted code falls to the Chinese qwerty xml, so even an
     * unknown mode yields a keyboard. newId is used unchanged.
     */
    private KeyboardXmlInfo createInfoForMode(int mode, int newId) {
        KeyboardDimenInfo dimenInfo;
        KeyboardXmlInfo xmlInfo = null;
        int keyboardXml = 0;
        switch (mode) {
            case 287314000:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getSymbolCnXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 288362576:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getSymbolCnMoreXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 301993984:
            case 838864896:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getNineKeysChsXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 318771200:
            case 855642112:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getNineKeysStrokeXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 335548416:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getHandWriteXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 555749456:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getSymbolEnXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 556798032:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getSymbolEnMoreXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            case 822153472:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getQwertyChsAltXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
            default:
                dimenInfo = themeManager.getKeyboardDimenInfo();
                keyboardXml = dimenInfo.getQwertyChsXml();
                xmlInfo = new KeyboardXmlInfo(keyboardXml, mode, newId);
                break;
        }
        return xmlInfo;
    }

    /**
     * set layout by modeID, keeping the current editor options.
     * @param modeID KeyboardMode
     */
    void switchMode(int modeID) {
        loadKeyboard(modeID, flags);
    }

    /**
     * Acts only when isTabletMode is true; elsewhere the call does nothing. From 14684160 it
     * returns to preMode. Otherwise it opens the first symbol page: the getSymbolCnXml page
     * (287314000) when the master language is simplified or traditional Chinese, else the
     * getSymbolEnXml page (555749456).
     */
    void restoreMode() {
        if (isTabletMode()) {
            if (currentMode == 14684160) {
                switchMode(preMode);
            } else if (!isMasterChinese() && !isMasterChineseTrad()) {
                switchMode(555749456);
            } else {
                switchMode(287314000);
            }
        }
    }

    /**
     * Flips between the two pages of each symbol pair; from any other mode nothing happens, so it
     * only has an effect while isSymbolInput is true.
     */
    void toggleSymbolPage() {
        switch (currentMode) {
            case 287314000:
                switchMode(288362576);
                break;
            case 288362576:
                switchMode(287314000);
                break;
            case 555749456:
                switchMode(556798032);
                break;
            case 556798032:
                switchMode(555749456);
                break;
            default:
                break;
        }
    }

    public boolean isSymbolPanel() {
        return currentMode == 7340032;
    }

    public boolean isSpecialInput() {
        // True only when the master layout nibble is 4 (67108864 is 0x04000000) and the screen
        // shows panel nibble 6 (isRecentMode).
        return isMasterCommon() && isRecentMode();
    }

    /**
     * The isMaster checks read currentInfo, the master keyboard, not currentMode; they are false
     * until currentInfo is set.
     */
    public boolean isMasterSpecial() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        // 33554432 is 0x02000000, master layout nibble 2; for example a master of 301993984
        // (0x12001000) passes.
        return (mode & 0xf000000) == 33554432;
    }

    public boolean isMasterSpecialInput() {
        return isMasterSpecial() && isRecentMode();
    }

    /**
     * get Master Keyboard Mode
     */
    public int getMasterMode() {
        // Returns 0 when there is no info; every mask test on 0 fails, so callers see no language
        // and no layout.
        if (currentInfo != null) {
            return currentInfo.getKeyboardMode();
        } else {
            Logger.logInfo("KeyboardSwitcher", "getMasterKeyboardMode mCurrentMasterKeyboardXmlInfo is null.");
            return 0;
        }
    }

    public int getMasterModeId() {
        if (currentInfo != null) {
            return currentInfo.getModeId();
        } else {
            Logger.logInfo("KeyboardSwitcher", "getMasterKeyboardMode getParentKeyboardMode is null.");
            return 0;
        }
    }

    public boolean isPasswordMode() {
        return currentMode == 553718032;
    }

    boolean isPasswordInputType(EditorInfo paramEditorInfo) {
        if (paramEditorInfo == null) {
            return false;
        }
        int i = paramEditorInfo.inputType;
        // Masks out the variation bits; 128, 144 and 224 equal TYPE_TEXT_VARIATION_PASSWORD,
        // VISIBLE_PASSWORD and WEB_PASSWORD, the three cases getModeForInputType maps to
        // 553718032. The input class is not checked.
        int j = i & EditorInfo.TYPE_MASK_VARIATION;
        return (j == 128) || (j == 144) || (j == 224);
    }

    public boolean isUriMode() {
        // Panel nibble 3 (0x300000); isUriPinyin and isUriStroke add language nibble 1 or 2.
        return (currentMode & 0xf00000) == 3145728;
    }

    boolean isUriPinyin() {
        boolean bln1 = (currentMode & 0xf0000000) == 268435456;
        return isUriMode() && bln1;
    }

    boolean isUriStroke() {
        boolean bln1 = (currentMode & 0xf0000000) == 536870912;
        return isUriMode() && bln1;
    }

    public boolean isEmojiMode() {
        // These compare whole panel nibbles: 12582912 is 0xc00000, 7340032 is 0x700000 and 2097152
        // is 0x200000. The panel modes 7340032 and 12582912 that switchModeForEditor picks
        // therefore make isWebMode and isEmojiMode true.
        return (currentMode & 0xf00000) == 12582912;
    }

    public boolean isWebMode() {
        return (currentMode & 0xf00000) == 7340032;
    }

    public boolean isEmailMode() {
        return (currentMode & 0xf00000) == 2097152;
    }

    public boolean isEmailPinyin() {
        boolean bPinyin = (currentMode & 0xf0000000) == 268435456;
        return isEmailMode() && bPinyin;
    }

    boolean isEmailStroke() {
        boolean bStroke = (currentMode & 0xf0000000) == 536870912;
        return isEmailMode() && bStroke;
    }

    public boolean isNumericKeyboard() {
        return currentMode == 553718016;
    }

    public boolean isMasterNumeric() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        // Needs master layout nibble 1 (0x01000000) together with language nibble 2 (0x20000000),
        // the nibble getLanguage reports as CS_LANG_ENGLISH.
        return ((mode & 0xf000000) == 16777216)
                && ((mode & 0xf0000000) == 536870912);
    }

    public boolean isMasterNumericInput() {
        return isMasterNumeric() && isRecentMode();
    }

    public boolean isEnglishMode() {
        return currentMode == 285282560;
    }

    public boolean isHandwriteKeyboard() {
        return currentMode == 335548416;
    }

    public boolean isChineseMode() {
        return currentMode == 301993984;
    }

    public boolean isChineseStrokeMode() {
        return currentMode == 838864896;
    }

    public boolean isChineseHandwrite() {
        return currentMode == 822153472;
    }

    public boolean isHandwriteMode() {
        return currentMode == 318771200;
    }

    public boolean isChineseHandwriteMode() {
        return currentMode == 855642112;
    }

    public boolean isTibetanMode() {
        return currentMode == 1157697792;
    }

    public boolean isPureMode() {
        // These three codes (0x101000, 0xb01000, 0xe01000) are the ones getModeInfo builds with
        // fixed digit or Tibetan digit xml; updateKeyboardLayoutParams narrows the candidate
        // column for them in landscape.
        return currentMode == 1052672
                || currentMode == 11538432
                || currentMode == 14684160;
    }

    public boolean isLanguageSwitchable() {
        return isLanguageMode() && isRecentMode();
    }

    /**
     * Reads the persisted layout, not currentMode, so it reflects the saved master keyboard even
     * while a panel is shown.
     */
    public boolean isLanguageMode() {
        int language = KeyboardStatePref.getInstance().getKeyboardLayout();
        // Example: a saved layout of 285282560 is 0x11011100; the top nibble gives 0x10000000 and
        // the layout nibble 0x01000000, so it returns true. 822153472 (0x31011100) also passes
        // through 805306368 (0x30000000).
        int country = language & 0xf0000000;
        boolean fromCS = (language & 0xf000000) == 16777216;
        return fromCS && (country == 268435456 || country == 805306368);
    }

    boolean isChineseLike() {
        return isChineseMode() || isChineseStrokeMode();
    }

    boolean isChineseInput() {
        return isChineseLike() || isMasterSpecialInput();
    }

    boolean isPinyinSymbol() {
        return currentMode == 287314000
                || currentMode == 288362576;
    }

    boolean isStrokeSymbol() {
        return currentMode == 555749456
                || currentMode == 556798032;
    }

    public boolean isSymbolInput() {
        return isPinyinSymbol() || isStrokeSymbol();
    }

    boolean isLatinMode() {
        // True unless the mode is 285282560, 822153472 or any text-entry panel (nibbles 2, 3, 8 or
        // 9).
        return !isEnglishMode() && !isChineseHandwrite() && !isTextEntryMode();
    }

    public boolean isNumericOrSymbol() {
        // Together these cover the three panel modes 7340032, 12582912 and 13631488 that
        // switchModeForEditor chooses from.
        return isWebMode() || isEmojiMode() || isSpecialPanelMode();
    }

    boolean isAuxiliaryLayout() {
        boolean isStroke = isEmailStroke() || isUriStroke();
        // && binds tighter than ||, so this reads: (numeric and not password), or master-numeric
        // input, or stroke email/uri, or a pure mode.
        return (isNumericKeyboard() && !isPasswordMode() || isMasterNumericInput()) || isStroke || isPureMode();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public boolean isTextEntryMode() {
        boolean bUri = (currentMode & 0xf00000) == 3145728;
        // Panel nibbles 3 and 9, checked alongside email (2) and phone (8).
        boolean bPhoneBook = (0xf00000 & currentMode) == 9437184;
        return isEmailMode() || bUri || isPhoneMode() || bPhoneBook;
    }

    public boolean isMainType() {
        return (currentMode & 0xf000000) == 16777216;
    }

    private boolean isPhoneMode() {
        return (currentMode & 0xf00000) == 8388608;
    }

    public boolean isSimplifiedChinese() {
        return (currentMode & 0xf0000000) == 268435456;
    }

    public boolean isChineseType() {
        return (currentMode & 0xf0000000) == 268435456;
    }

    public boolean isEnglishType() {
        return (currentMode & 0xf0000000) == 536870912;
    }

    public boolean isMasterBo() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        // Language nibble 4 (0x40000000), which getLanguage reports as CS_LANG_BO.
        return (mode & 0xf0000000) == 1073741824;
    }

    public boolean isMasterChinese() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        return (mode & 0xf0000000) == 268435456;
    }

    public boolean isMasterChineseTrad() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        return (mode & 0xf0000000) == 805306368;
    }

    public boolean isMasterEnglish() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        return (mode & 0xf0000000) == 536870912;
    }

    boolean isMasterEmail() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        // Master layout nibble 3 (0x03000000); isModeAvailable links the same nibble, for Chinese
        // modes, to enabled keyboard index 3.
        return (mode & 0xf000000) == 50331648;
    }

    void switchModeForEditor(EditorInfo paramEditorInfo) {
        // A password variation wins over the tablet check, and other devices fall back to 7340032.
        // switchMode reloads with the stored editor options, so the flags of the current editor
        // carry over.
        if (isPasswordInputType(paramEditorInfo)) {
            switchMode(12582912);
            return;
        }
        if (isTabletMode()) {
            switchMode(13631488);
            return;
        }
        switchMode(7340032);
    }

    private void setAuxVisibility(boolean visible) {
        View localView = auxContainer;
        if (localView != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so a hidden aux container takes no layout
            // space.
            localView.setVisibility(visible ? 0 : 8);
        }
    }

    void setHandwriteMode(int mode) {
        // Only used when applyHandwriteHint next relabels the enter key; storing it does not
        // relabel the keyboard on screen.
        handwriteMode = mode;
    }

    void setAuxView(View paramView) {
        auxContainer = paramView;
    }

    void setCandidateView(View view) {
        mCandidateView = view;
    }

    void setKeyboardView(LatinKeyboardView view) {
        // Not null-checked; while the keyboard view is null, loadMode returns without changing any
        // state.
        mKeyboardView = view;
    }

    private void setCandidateVisibility(boolean visible) {
        if (mCandidateView == null){
            return;
        }
        mCandidateView.setVisibility(visible ? 0 : 8);
    }

    boolean isHandwriteAny() {
        return isHandwriteMode() || isChineseHandwriteMode();
    }

    boolean isHandwriteOrSpecial() {
        return isHandwriteAny() || isMasterEmailInput();
    }

    public boolean isMasterEmailInput() {
        return isMasterEmail() && isRecentMode();
    }

    boolean isMasterCommon() {
        if (currentInfo == null) {
            return false;
        }
        int mode = getMasterMode();
        return (mode & 0xf000000) == 67108864;
    }

    public int getPreviousMode() {
        return preMode;
    }

    public KmxLanguage getLanguage() {
        // Reads the master mode from currentInfo, so a symbol page or panel still reports the
        // master keyboard's language; a missing info or an unmapped nibble gives CS_LANG_MAX.
        KmxLanguage language = KmxLanguage.CS_LANG_MAX;
        if (currentInfo == null) {
            return language;
        }
        int mode = currentInfo.getKeyboardMode();
        int tmp = mode & 0xf0000000;
        switch (tmp) {
            case 268435456:
                language = KmxLanguage.CS_LANG_CHS;
                break;
            case 536870912:
                language = KmxLanguage.CS_LANG_ENGLISH;
                break;
            case 805306368:
                language = KmxLanguage.CS_LANG_CHT;
                break;
            case 1073741824:
                language = KmxLanguage.CS_LANG_BO;
                break;
            default:
                break;
        }
        return language;
    }

    public boolean isLatinModeCode(int modeID) {
        return (modeID & 0xf0000000) == 536870912;
    }

    private boolean isChineseFamily(int modeID) {
        // Language nibbles 1 and 3, which getLanguage reports as CS_LANG_CHS and CS_LANG_CHT.
        int tmp = modeID & 0xf0000000;
        return tmp == 268435456
                ||  tmp == 805306368;

    }

    public boolean isHandwriteModeCode(int modeID) {
        // Tests language nibble 4, the same value getLanguage reports as CS_LANG_BO.
        return (modeID & 0xf0000000) == 1073741824;
    }

    public int getFlags() {
        return flags;
    }

    void setLanguageSwitcher(LanguageSwitcher paramLanguageSwitcher) {
        languageSwitcher = paramLanguageSwitcher;
    }

    void refreshKeyboard(LatinKeyboard keyboard) {
        // Screen metrics are read again first, so a cached keyboard is resized to the current
        // screen. The seven modes listed are the same ones for which initKeyboardAndCandidate sets
        // the candidate column, so a reused keyboard gets the same column as a fresh load.
        ChocolateApp.getInstance().initScreenMetrics();
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        int keyboardHeight = ChocolateApp.getInstance().getKeyboardHeight();
        keyboard.resize(context, screenWidth, keyboardHeight);
        if ((currentMode == 301993984)
                || (currentMode == 318771200)
                || (currentMode == 838864896)
                || (currentMode == 855642112)
                || (currentMode == 14684160)
            || (currentMode == 1052672)
            || (currentMode == 11538432)) {
            updateKeyboardLayoutParams();
        }
    }

    void clearKeyboardCache() {
        // Dropped keyboards are rebuilt by getKeyboard on next use; until then getPreviousKeyboard
        // returns null.
        if (mKeyboardCache != null) {
            mKeyboardCache.clear();
        }
    }

    public KeyboardXmlInfo getCurrentInfo() {
        return currentInfo;
    }

    private void updateTouchModel() {
        // Only 285282560 turns the user touch model on; every other mode turns it off, including
        // 822153472, its pair in mapModeForLayout.
        if (currentMode == 285282560) {
            TouchModel.setUserEnabled(true);
        } else {
            TouchModel.setUserEnabled(false);
        }
    }

    /**
     * @param mode     Keyboard Modes
     * @param paramInt EditorInfo options
     */
    void loadKeyboard(int mode, int paramInt) {
        Logger.logDebug("KeyboardSwitcher", "enter loadKeyboard");
        loadMode(mode, paramInt);
        GuideController controller = GuideController.getInstance();
        // Runs after loadMode even when loadMode returned early, so any shown guide is dismissed
        // on every load request.
        controller.dismissCurrentGuide();
        Logger.logDebug("KeyboardSwitcher", "exit loadKeyboard");
    }

    public void applyKeyboardLanguage(LatinKeyboard keyboard) {
        if (keyboard == null) {
            return;
        }
        // Only Latin-language modes get the icon, which shows the mode getNextModeOnLanguageSwitch
        // would switch to for the current editor.
        if (isLatinModeCode(currentMode)) {
            int mode = getNextModeOnLanguageSwitch(IME.getEditorInfo());
            keyboard.setLanguageKeyIcon(mode, context);
        }
    }

    private void showKeyboard(KeyboardXmlInfo info, int options) {
        LatinKeyboard keyboard = getKeyboard(info);
        if (keyboard == null) {
            return;
        }
        // The enter key and language icon are set before the keyboard reaches the view, so the
        // view first draws the final state; a null keyboard, which getKeyboard returns only
        // without a cache, leaves the view unchanged.
        keyboard.updateEnterKey(options);
        applyKeyboardLanguage(keyboard);
        if (mKeyboardView != null) {
            mKeyboardView.setKeyboard(keyboard);
        }
        // isMasterCommon reads currentInfo, which applyModeInfo may have just replaced during this
        // load, so the hint follows the new master.
        if (isMasterCommon()) {
            applyHandwriteHint(keyboard);
        }

    }

    private void applyHandwriteHint(LatinKeyboard keyboard) {
        // Relabels the key with code -110 and the enter key, then passes the full-screen
        // handwriting preference to the view.
        Keyboard.Key key = keyboard.findKeyByCode(-110);
        if (key != null) {
            key.setLabel(context.getResources().getString(R.string.language_text_handwrite));
        }
        updateHandwriteEnterKey(handwriteMode, keyboard);
        if (mKeyboardView != null) {
            mKeyboardView.applyHandwriteSetting(KeyboardStatePref.getInstance().isFullScreenHandwrite());
        }
    }

    // labels the enter key of the handwrite keyboard by ime action (2 go, 5 next, 6 done)
    private void updateHandwriteEnterKey(int action, LatinKeyboard keyboard) {
        Keyboard.Key key = keyboard.findKeyByCode(10);
        // Labels change only while the legacy setting is on; otherwise the key keeps its xml
        // label. Any action other than 2, 5 or 6 gets the line label.
        if (key != null && context != null && Settings.getInstance().isLegacyModeEnabled()) {
            if (action == 2) {
                key.setLabel(context.getResources().getString(R.string.kbd_handwrite_entry_go_trad));
            } else if (action == 5) {
                key.setLabel(context.getResources().getString(R.string.kbd_handwrite_entry_next_trad));
            } else if (action == 6) {
                key.setLabel(context.getResources().getString(R.string.kbd_handwrite_entry_confirm_trad));
            } else {
                key.setLabel(context.getResources().getString(R.string.kbd_handwrite_entry_line_trad));
            }
        }
    }

    /**
     * create LatinKeyboard
     * @param xmlInfo KeyboardXmlInfo
     * @return keyboard LatinKeyboard
     */
    private LatinKeyboard getKeyboard(KeyboardXmlInfo xmlInfo) {
        Logger.logDebug("KeyboardSwitcher", "enter getKeyboard");
        LatinKeyboard keyboard = null;
        if (mKeyboardCache == null) {
            Logger.logInfo("KeyboardSwitcher", "getKeyboard mKeyboardCache is null.");
            return keyboard;
        }
        // A new keyboard is built at the current screen width and keyboard height, so it needs no
        // refresh; a cached one of the same id is resized by refreshKeyboard.
        if (mKeyboardCache.indexOfKey(xmlInfo.getKeyboardMode()) < 0) {
            Logger.logDebug("KeyboardSwitcher", "getKeyboard(), new LatinKeyboard");
            int width = ChocolateApp.getInstance().getScreenWidth();
            int height = ChocolateApp.getInstance().getKeyboardHeight();
            keyboard = new LatinKeyboard(context, xmlInfo.getXmlId(), xmlInfo.getModeId(), width, height);
            keyboard.setKeyboardSwitcher(this);
            keyboard.setLanguageSwitcher(languageSwitcher);
            mKeyboardCache.put(xmlInfo.getKeyboardMode(), keyboard);
        } else {
            Logger.logDebug("KeyboardSwitcher", "getKeyboard(), get LatinKeyboard from cache");
            keyboard = mKeyboardCache.get(xmlInfo.getKeyboardMode());
            // A cached keyboard is reused only when it is not null and its layout id still matches
            // the info; otherwise a new one is built and replaces the entry under the same key.
            if (keyboard != null && keyboard.getMode() == xmlInfo.getModeId()) {
                refreshKeyboard(keyboard);
            } else {
                int width = ChocolateApp.getInstance().getScreenWidth();
                int height = ChocolateApp.getInstance().getKeyboardHeight();
                keyboard = new LatinKeyboard(context, xmlInfo.getXmlId(), xmlInfo.getModeId(), width, height);
                keyboard.setKeyboardSwitcher(this);
                keyboard.setLanguageSwitcher(languageSwitcher);
                mKeyboardCache.put(xmlInfo.getKeyboardMode(), keyboard);
            }
        }
        // Shift and alt are reset on every fetch, so a reused keyboard never keeps the shift state
        // from its last showing; flags are the options loadMode stored just before.
        keyboard.setShiftState(false);
        keyboard.setAltState(false);
        keyboard.setEditorFlags(flags);
        Logger.logDebug("KeyboardSwitcher",
                "getKeyboard(), KeyboardCache.size():" + mKeyboardCache.size());
        Logger.logDebug("KeyboardSwitcher", "exit getKeyboard");
        return keyboard;
    }

    /**
     * Builds the vertical candidate column aligned to the bottom of keyboardView9Keys, with the
     * height and bottom margin taken from the dimension info and scaled by CommonUtils; pure modes
     * in landscape use the numeric keyboard's width and left margin.
     */
    private void updateKeyboardLayoutParams(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        KeyboardDimenInfo dimenInfo = themeManager.getKeyboardDimenInfo();
        params.height = CommonUtils.scaleHeight(dimenInfo.getNineKeyboardCandidateVertViewHeight());
        params.bottomMargin = CommonUtils.scaleHeight(dimenInfo.getCandidateVertBottomMargin());
        if (CommonUtils.isLandscape() && isPureMode()) { // 横屏且数字九宫时，候选小高度
            params.leftMargin = CommonUtils.scaleWidth(dimenInfo.getCandidateVertNumkeyboardLeftMargin());
            params.width = CommonUtils.scaleWidth(dimenInfo.getCandidateVertNumkeyboardWidth());
        } else {
            params.leftMargin = CommonUtils.scaleWidth(dimenInfo.getCandidateVertLeftMargin());
            params.width = CommonUtils.scaleWidth(dimenInfo.getCandidateVertWidth());
        }
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.keyboardView9Keys);
        if (IME != null) {
            IME.setCandidateLayoutParams(params);
        }
    }

    private boolean isAutoSwitchEnabled() {
        // Reads the stored password-keyboard flag that applyModeInfo writes and saveModeIfNeeded
        // clears.
        return KeyboardStatePref.getInstance().isPasswordKeyboardShowing();
    }

    void loadModeForEditor(EditorInfo editorInfo, int modeID) {
        int type = editorInfo.inputType;
        // An input type that maps to a mode (password, or URI/email in the text class) overrides
        // modeID; the editor's imeOptions become the flags for this load.
        int modeForEditor = getModeForInputType(InputType.TYPE_MASK_CLASS & type,
                InputType.TYPE_MASK_VARIATION & type);
        if (modeForEditor > 0) {
            modeID = modeForEditor;
        } else {
            if (EditViewUtil.isNumericInput(editorInfo)) {
                // 1052672 has no master-layout nibble, so loadMode leaves currentInfo alone; the
                // master is reloaded here from the persisted layout instead.
                modeID = 1052672;
                updateCurrentInfo(KeyboardStatePref.getInstance().getKeyboardLayout());
            }
        }
        loadKeyboard(modeID, editorInfo.imeOptions);
    }

    public int getNextModeOnLanguageSwitch(EditorInfo editorInfo) {
        int nextMode;
        // From an English master it returns the last non-English master. If that mode is not
        // Chinese and not language nibble 4, a qwerty default is chosen by the legacy setting
        // (822153472, or its pair 285282560). If the chosen mode is not enabled,
        // KeyboardSettingUtil.currentKeyboardCode() replaces it. From any other master it uses the
        // editor's mode, or 553718016 when the editor maps to none.
        if (isMasterEnglish()) {
            nextMode = KeyboardStatePref.getInstance().getLastUsedNonEnglishMasterKeyboard();
            Logger.logInfo("KeyboardSwitcher",
                    " getNextMode2ChangeOnLanguageSwitchClicked() getLastUseChinaLayout: " + nextMode);
            if (!isChineseFamily(nextMode) && !isHandwriteModeCode(nextMode)) {
                if (Settings.getInstance().isLegacyModeEnabled()) {
                    nextMode = 822153472;
                } else {
                    nextMode = 285282560;
                }
            }
            boolean isOn = isModeAvailable(nextMode);
            if (!isOn) {
                Logger.logInfo("KeyboardSwitcher", "the last used china keyboard is not available");
                nextMode = KeyboardSettingUtil.currentKeyboardCode();
            }
        } else {
            nextMode = getModeFromEditor(editorInfo);
            if (nextMode <= 0) {
                nextMode = 553718016;
            }
        }
        Logger.logInfo("KeyboardSwitcher",
                " getNextMode2ChangeOnLanguageSwitchClicked() the mode after handle: " + nextMode);
        return nextMode;
    }

    /**
     * whether the keyboard of the given mode is enabled in the keyboard settings
     */
    private boolean isModeAvailable(int mode) {
        // Each branch links a kind of keyboard to its index in the enabled list. Example:
        // 301993984 is 0x12001000, Chinese with layout nibble 2, so it needs index 1, while
        // 285282560 (0x11011100) needs index 0. Latin modes with layout nibble 1 are always
        // available, and unmatched codes never are.
        boolean isChinese = isChineseFamily(mode);
        int layout = mode & 0xf000000;
        boolean isFull = layout == 16777216;
        boolean isNineKey = layout == 33554432;
        List<Integer> enabledKeyboards = KeyboardSettingUtil.getEnabledKeyboards();
        if (isChinese && isFull) {
            return enabledKeyboards.contains(0);
        }
        if (isChinese && isNineKey) {
            return enabledKeyboards.contains(1);
        }
        if (layout == 67108864) {
            return enabledKeyboards.contains(4);
        }
        if (isChinese && layout == 50331648) {
            return enabledKeyboards.contains(3);
        }
        if (isLatinModeCode(mode) && isFull) {
            return true;
        }
        if ((mode & 0xf0000000) == 1073741824) {
            return enabledKeyboards.contains(5);
        }
        return false;
    }

    /**
     * get input mode from editor input type
     */
    private int getModeFromEditor(EditorInfo editorInfo) {
        int inputType = editorInfo.inputType;
        int inputClass = (InputType.TYPE_MASK_CLASS) & inputType;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return getModeForInputType(inputClass, variation);
    }

    private int getModeForInputType(int inputClass, int variation) {
        // Variations not listed return -1, which callers treat as no editor mode. Password
        // variations give 553718032 in any class. URI and the email variations also need
        // TYPE_CLASS_TEXT because variation values are shared across classes:
        // TYPE_TEXT_VARIATION_URI and TYPE_NUMBER_VARIATION_PASSWORD are both 0x10.
        switch (variation) {
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                return 553718032;
            case InputType.TYPE_TEXT_VARIATION_URI:
                if (inputClass == InputType.TYPE_CLASS_TEXT) {
                    return 553718080;
                } else {
                    return -1;
                }
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                if (inputClass == InputType.TYPE_CLASS_TEXT) {
                    return 553718064;
                } else {
                    return -1;
                }
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                if (inputClass == InputType.TYPE_CLASS_TEXT) {
                    return 553718064;
                } else {
                    return -1;
                }
            default:
                return -1;
        }
    }

    private void loadMode(int mode, int options) {
        Logger.logInfo("KeyboardSwitcher"," enter load mode:" + mode);
        // Without a keyboard view nothing changes: not currentMode, flags or the IME
        // notifications.
        if (mKeyboardView == null) {
            return;
        }
        LatinIME ime = IME;
        if (ime != null) {
            // The IME receives the requested mode here, before mapping; onKeyboardSwitch below
            // receives the mapped one together with the old currentMode.
            ime.onKeyboardModeChanged(mode);
        }
        // pick the simplified or traditional variant of the Chinese layouts
        int linkValue = mapModeForLayout(
                mode,
                new int[] {285282560, 301993984, 318771200},
                new int[] {822153472, 838864896, 855642112});
        mode = linkValue;

        LatinIME latinIME = IME;
        if (latinIME != null) {
            latinIME.onKeyboardSwitch(currentMode, mode);
        }

        // Runs before preMode and currentMode change, so it acts on the incoming mode only; the
        // stored password-keyboard flag is cleared when entering one of the listed modes.
        saveModeIfNeeded(mode);
        // currentMode must hold the new mode before initKeyboardAndCandidate, isRecentMode,
        // hasSubMode and isSymbolInput run, since they all read it.
        preMode = currentMode;
        currentMode = mode;
        // Kept so switchMode can reload with the same editor options and getKeyboard can pass
        // them to the keyboard.
        flags = options;

        // Reads the new currentMode, so touch tracking follows the mode just set.
        updateTouchModel();
        initKeyboardAndCandidate(mode);
        latinIME = IME;
        if (latinIME != null) {
            latinIME.showInputViews();
        }
        // Panel nibble 6 stops here after the input views are shown: no keyboard is fetched and
        // currentInfo is kept.
        if (isRecentMode()) {
            return;
        }

        KeyboardXmlInfo xmlInfo = getModeInfo(mode);
        // getModeInfo returns null only without a theme manager.
        if (xmlInfo == null) {
            return;
        }
        int eventId = ReportUtils.toKeyEventId(mode);
        HwReportManager.getInstance().reportCandidateWordFunction(eventId, 1);
        // Only modes with a master-layout nibble, excluding the symbol pages, become the master;
        // panels and pure modes leave currentInfo unchanged.
        if (hasSubMode() && !isSymbolInput()) {
            applyModeInfo(mode, xmlInfo);
        }
        //show
        showKeyboard(xmlInfo, options);
        if (mKeyboardView != null) {
            // Key preview is on only when bits 0xf000 equal 0x1000: 553718016 (0x21011100) has it,
            // 7340032 (0x700000) does not.
            mKeyboardView.setPreviewEnabled(isSplitMode(mode));
        }

        applyTibetanCorrection();

        notifyKeyboardLoaded();
        Logger.logDebug("KeyboardSwitcher", " exit load mode:" + mode);
    }

    private int mapModeForLayout(int mode, int[] qwertyModes, int[] handwriteModes) {
        // With the legacy setting on, a mode found in the first array becomes the entry at the
        // same index of the second; with it off the mapping runs the other way. Example: legacy
        // on, 301993984 becomes 838864896; legacy off, 855642112 becomes 318771200. A mode in
        // neither array passes unchanged.
        boolean useHandwrite = Settings.getInstance().isLegacyModeEnabled();
        for (int i = 0; i < qwertyModes.length; i++) {
            if (useHandwrite) {
                if (mode == qwertyModes[i]) {
                    mode = handwriteModes[i];
                    break;
                }
            } else {
                if (mode == handwriteModes[i]) {
                    mode = qwertyModes[i];
                    break;
                }
            }
        }
        return mode;
    }

    private void applyModeInfo(int mode, KeyboardXmlInfo xmlInfo) {
        // currentInfo is set first because isMasterEnglish below reads it.
        currentInfo = xmlInfo;
        // The layout is persisted only for non-password modes whose bits 0xf0 are zero: 553718016
        // (0x21011100) is saved, 553718032 (0x21011110) is not.
        if (!isPasswordMode() && !hasCustomFlag()) {
            Logger.logDebug("KeyboardSwitcher", "loadKeyboard(), Keyboard Mode = " + mode);
            KeyboardStatePref.getInstance().setKeyboardLayout(mode);
            if (!isMasterEnglish()) {
                KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(mode);
            }
        }
        // Written on every call, so the flag records whether the latest master is the password
        // keyboard.
        KeyboardStatePref.getInstance().setPasswordKeyboardShowing(isPasswordMode());
    }

    private void saveModeIfNeeded(int mode) {
        // Runs before currentMode changes: for the listed modes, a set password-keyboard flag is
        // cleared; 553718032 and every unlisted mode leave the flag as it is.
        switch (mode) {
            case 285282560:
            case 301993984:
            case 318771200:
            case 335548416:
            case 553718016:
            case 553718048:
            case 553718064:
            case 553718080:
            case 822153472:
            case 838864896:
            case 855642112: {
                if (isAutoSwitchEnabled()) {
                    KeyboardStatePref.getInstance().setPasswordKeyboardShowing(false);
                }
            }
            break;
            default:
                break;
        }
    }

    private void initKeyboardAndCandidate(int mode) {
        LatinIME latinIME = IME;
        if (latinIME == null) {
            Logger.logInfo("KeyboardSwitcher", "initKeyboardAndCandidate mIme is null.");
            return;
        }
        latinIME.clearCandidateBar();
        // Handwriting is left for every mode but 335548416, which applyModeVisibility enters
        // again.
        if (mode != 335548416) {
            IME.exitHandWriteMode();
        }

        boolean candidateVisible;
        boolean candidateViewVisible;
        boolean strokeMode;
        int overlayVisibility;
        switch (mode) {
            // Pure and nine-key modes get the vertical candidate column with the candidate view
            // shown and the strip hidden; the overlay values are View.VISIBLE (0) and View.GONE
            // (8).
            case 1052672:
            case 11538432:
            case 14684160:
            case 301993984:
            case 838864896:
                updateKeyboardLayoutParams();
                overlayVisibility = 0;
                candidateVisible = false;
                strokeMode = false;
                candidateViewVisible = true;
                break;
            // Exactly 6291456, panel nibble 6 with no language or layout: the strip is shown, and
            // the candidate view is shown only for master layout nibble 2 or 3; stroke mode
            // follows the email master.
            case 6291456:
                strokeMode = isMasterEmail();
                if (!isMasterSpecial() && !isMasterEmail()) {
                    candidateViewVisible = false;
                    candidateVisible = true;
                } else {
                    candidateViewVisible = true;
                    candidateVisible = true;
                }
                overlayVisibility = 8;
                break;
            // The stroke pair gets the column like the nine-key modes but also turns engine stroke
            // mode on.
            case 318771200:
            case 855642112:
                updateKeyboardLayoutParams();
                overlayVisibility = 0;
                candidateVisible = false;
                candidateViewVisible = true;
                strokeMode = true;
                break;
            default:
                overlayVisibility = 0;
                candidateViewVisible = false;
                candidateVisible = false;
                strokeMode = false;
                break;
        }
        applyModeState(mode, overlayVisibility, candidateViewVisible, candidateVisible, strokeMode);
    }

    private void applyModeState(int mode, int overlayVisibility, boolean candidateViewVisible, boolean candidateVisible, boolean strokeMode) {
        // Only the background and candidate view visibility depend on the theme manager; stroke
        // mode, the strip, the right button and the overlay are set whether or not it exists.
        if (themeManager != null) {
            int candidateBgResId = themeManager.getHorizontalCandidateTheme().getBackgroundResId();
            IME.setCandidateBackground(candidateBgResId);
            IME.setCandidateViewVisible(candidateViewVisible);
        }
        Engine.setStrokeMode(strokeMode);
        setCandidateVisibility(candidateVisible);
        IME.getCandidateViewContainer().setRightBtnVisibility(0);
        IME.setCandidateOverlayVisibility(overlayVisibility);

        applyPanelVisibility(mode);
        applyModeVisibility(mode);
    }

    private void applyPanelVisibility(int mode) {
        int candidateVisibility;
        int symbolVisibility;
        int switcherVisibility;
        // 7340032 swaps the candidate layout for the symbol page; 12582912 and 13631488 keep
        // candidates and show the symbol switcher; every other mode hides both symbol views.
        if(mode == 7340032) {
            candidateVisibility = 8;
            symbolVisibility = 0;
            switcherVisibility = 0;
        } else if(mode == 12582912 || mode == 13631488) {
            candidateVisibility = 0;
            symbolVisibility = 8;
            switcherVisibility = 0;
        } else {
            candidateVisibility = 0;
            symbolVisibility = 8;
            switcherVisibility = 8;
        }
        if (IME != null) {
            IME.setCandidatesLayoutVisibility(candidateVisibility);
            IME.onSymbolPageChanged(symbolVisibility);
            IME.updateSymbolViewState(switcherVisibility);
        }
    }

    private void applyModeVisibility(int mode) {
        boolean auxVisible;
        if(mode == 335548416) {
            auxVisible = true;
            if(themeManager != null) {
                KeyboardDimenInfo dimenInfo = themeManager.getKeyboardDimenInfo();
                float handwriteDimen = dimenInfo.getHandWriteHeight();
                if (IME != null) {
                    // Width -1 equals ViewGroup.LayoutParams.MATCH_PARENT; the height is the
                    // keyboard height times the theme fraction, rounded, so 800 × 0.4 gives 320.
                    // The aux container is shown for this mode even when the theme manager is
                    // missing.
                    IME.setComposingLayoutSize(-1, Math.round(ChocolateApp.getInstance().getKeyboardHeight() * handwriteDimen));
                    IME.enterHandWriteMode();
                }
            }
        } else {
            auxVisible = false;
        }
        setAuxVisibility(auxVisible);
    }

    private void applyTibetanCorrection() {
        // The correction cache for 1157697792 loads from R.raw.tibet_cor on the task executor, so
        // the keyboard shows without waiting for it. Modes with language nibble 1 clear the cache,
        // and other languages keep it.
        if (isTibetanMode()) {
            TaskExecutor.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    TibetanCorrect.loadCache(context, R.raw.tibet_cor);
                }
            });
        } else if (isChineseType()) {
            TibetanCorrect.clearCache();
        }
    }

    private boolean hasSubMode() {
        // Any nonzero master-layout nibble; 1052672 (0x101000) has none.
        return (currentMode & 0xf000000) > 0;
    }

    private boolean isSplitMode(int mode) {
        return (mode & 0xf000) == 4096;
    }

    boolean hasCandidateFlag() {
        // Bits 0xf00 must equal 0x100; 553718016 (0x21011100) qualifies.
        return (currentMode & 0xf00) == 256;
    }

    public boolean isRecentMode() {
        return (currentMode & 0xf00000) == 6291456;
    }

    private boolean hasCustomFlag() {
        // Any nonzero value in bits 0xf0, for example 0x10 in 553718032 or 0x50 in 287314000
        // (0x11201050).
        return (currentMode & 0xf0) != 0;
    }

    public boolean isTabletMode() {
        return ChocolateApp.getInstance().getDeviceType() == 1;
    }

    private void notifyKeyboardLoaded() {
        LatinIME latinIME = IME;
        if (latinIME != null) {
            // Prediction is turned off, then message 102 is sent at once and 1020 after 50 ms on
            // the IME input handler.
            latinIME.setPredictionEnabled(false);
            Handler inputHandler = IME.getInputHandler();
            if (inputHandler != null) {
                inputHandler.sendEmptyMessageDelayed(1020, 50L);
                inputHandler.sendEmptyMessage(102);
            }
        }
    }

    private boolean isSpecialPanelMode() {
        // 13631488 is 0xd00000, so the test passes only when bits 0x800000, 0x400000 and 0x100000
        // are all set, i.e. panel nibble 0xd or 0xf; 12582912 (0xc) fails.
        return (currentMode & 0xd00000) == 13631488;
    }

    public LatinKeyboard getPreviousKeyboard() {
        // preMode is used as the cache key, so a mode never built, or a cleared cache, yields
        // null.
        return mKeyboardCache == null ? null : mKeyboardCache.get(preMode);
    }

    /**
     * The layout id (R.id.mode_*) of the keyboard the current mode shows; 0 when it has none.
     */
    public int getSubAlphabetKeyboardId() {
        // Rebuilt from currentMode rather than read from currentInfo, so panels and pure modes
        // report their own layout id.
        KeyboardXmlInfo info = currentMode == 0 ? null : getModeInfo(currentMode);
        return info == null ? 0 : info.getModeId();
    }

    private LatinKeyboard getShownKeyboard() {
        // instanceof also rejects a null keyboard.
        if (mKeyboardView != null && mKeyboardView.getKeyboard() instanceof LatinKeyboard) {
            return (LatinKeyboard) mKeyboardView.getKeyboard();
        }
        return null;
    }

    public boolean isShiftedMode() {
        LatinKeyboard keyboard = getShownKeyboard();
        // A locked shift is reported by isCapsLockMode instead, so at most one of the two is true
        // from shift alone.
        return keyboard != null && keyboard.isShiftOn() && !keyboard.isShiftLocked();
    }

    public boolean isCapsLockMode() {
        LatinKeyboard keyboard = getShownKeyboard();
        return keyboard != null && (keyboard.isShiftLocked() || keyboard.isCapsLocked());
    }

    /**
     * Each of these pairs matches mapModeForLayout's arrays: 285282560/822153472 here,
     * 301993984/838864896 in isNineKeyMode and 318771200/855642112 in isStrokeMode, so they hold
     * whichever way the legacy setting mapped the mode.
     */
    public boolean isChineseQwertyMode() {
        return currentMode == 285282560 || currentMode == 822153472;
    }

    public boolean isPinyinMode() {
        return currentMode == 285282560 || currentMode == 301993984;
    }

    public boolean isQwertyMode() {
        return isChineseQwertyMode() || currentMode == 553718016;
    }

    public boolean isNineKeyMode() {
        return currentMode == 301993984 || currentMode == 838864896;
    }

    public boolean isStrokeMode() {
        return currentMode == 318771200 || currentMode == 855642112;
    }

    public boolean isStandardMode() {
        return currentMode == 553718016;
    }

    public boolean isNumberMode() {
        return isPureMode();
    }

    public boolean isSymbolType() {
        return isSymbolInput() || isSymbolPanel();
    }

    public boolean isSettingsMode() {
        // The same three panel modes that switchModeForEditor chooses from.
        return currentMode == 7340032 || currentMode == 12582912 || currentMode == 13631488;
    }

    public boolean isLatinFamily() {
        return isLatinModeCode(currentMode);
    }

    public boolean isMasterLatin() {
        return currentInfo != null && isLatinModeCode(getMasterMode());
    }

    /**
     * A Latin layout whose keyboard locale (LanguageSwitcher) is Greek.
     */
    public boolean isGreekMode(int modeID) {
        // Non-Latin modes and a missing switcher or locale give false; "el" is the ISO 639-1 code
        // for Greek.
        if (!isLatinModeCode(modeID) || languageSwitcher == null || languageSwitcher.getCurrentLocale() == null) {
            return false;
        }
        return "el".equals(languageSwitcher.getCurrentLocale().getLanguage());
    }

    /**
     * Touch points are tracked (TouchModel correction) on the layout where updateTouchModel
     * turns the model on.
     */
    public boolean isTouchTrackingEnabled() {
        return currentMode == 285282560 && TouchModel.isEnabled();
    }
}
