/*
 * Builds a soft keyboard on top of the base Keyboard class and adds key theming, shift and alt
 * state, enter-key relabeling and touch hit-testing. The base class creates every key through
 * createKey as a LatinKey. After construction and after each resize, indexSpecialKeys scans the
 * key list and stores references and list positions for known primary codes, which later lookups,
 * enter-key updates and theme passes read. Theming flows through updateKeyTheme into a chain of
 * apply helpers chosen by key code and by what the keyboard switcher reports, so
 * setKeyboardSwitcher must run before any theme pass. Each LatinKey routes isTouchInside into
 * isTouchInKey, which shares slide-lock, proximity and last-touch fields across all keys.
 */
package com.huawei.inputmethod.intelligent;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.SoftKeyType;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.ui.KeyBgProducer;
import com.huawei.inputmethod.intelligent.ui.theme.CommonTheme;
import com.huawei.inputmethod.intelligent.ui.theme.NineKeyboardTheme;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TypefaceManager;

import java.util.List;
import java.util.Locale;

/**
 * Latin keyboard.
 */

public class LatinKeyboard extends Keyboard {
    private static final String TAG = "LatinKeyboard";
    /**
     * createKey treats a key whose first code is 115 as the sharp-s key when its popup text
     * contains this character.
     */
    private static final CharSequence GERMAN_SHARP_S = "\u00DF";
    /**
     * Both stay null unless createKey meets a matching key; sharpSKeyAlt is a second key built
     * from the same parser with its popup cut to one character.
     */
    private Key sharpSKey;
    private Key sharpSKeyAlt;
    private Key shiftKey;
    private Key enterKey;
    private Key voiceKey;
    private Key spaceKey;
    private Key symbolKey;
    private Key altKey;
    private Key modeSwitchKey;
    private Key handwritingKey;
    private Key smileyKey;
    private Key numberKey;
    private Key moreKey;
    private Key emojiKey;
    private int emojiKeyIndex;
    private Key candidateKey;
    /**
     * Position of the key in getKeys(), or -1 until indexSpecialKeys finds it; getIndexByCode
     * returns these index fields.
     */
    private int enterKeyIndex = -1;
    private int altKeyIndex = -1;
    private int modeSwitchKeyIndex = -1;
    private int moreKeyIndex = -1;
    private int candidateKeyIndex = -1;
    private int deleteKeyIndex = -1;
    private int punctuationKeyIndex = -1;
    /**
     * Set by indexOfKeyCode(32) in the constructor rather than by indexSpecialKeys, and returned
     * as the only nearby index while a space slide is locked.
     */
    private int spaceKeyIndex = -1;
    /**
     * LOCKED is entered only through setShiftLocked; isShiftOn and isShiftLocked read this field
     * only when a shift key exists.
     */
    private ShiftStatus shiftStatus = ShiftStatus.OFF;
    private AltStatus altStatus = AltStatus.OFF;
    private boolean active = true;
    private Key deleteKey;
    private Key punctuationKey;
    private Key dismissKey;
    private Key languageSwitchKey;
    /**
     * Each enter label array is read by getEntryKeyLabel at index 0 to 3, so each array needs at
     * least four entries.
     */
    private String[] sendLabels;
    private String[] goLabels;
    private String[] nextLabels;
    private String[] confirmLabels;
    private String[] defaultLabels;
    /**
     * Pixel offset added to y only for the space key's slide test in computeTouchResult.
     */
    private int spaceVerticalCorrection;
    private String chineseSpaceText;
    private String englishSpaceText;
    private TypefaceManager typefaceManager;
    private ThemeManager themeManager;
    private KeyboardSwitcher keyboardSwitcher;
    private Context context;
    private int keyboardMode;
    private Resources resources;
    private LanguageSwitcher languageSwitcher;
    /**
     * Table indexed by key code; a positive entry makes that code a candidate in the proximity
     * hit-test, and a null table turns that hit-test off.
     */
    private int[] proximityChars;
    private Locale currentLocale;
    /**
     * Code of the key chosen for the current touch point, or 0 when none; shared by every key's
     * hit-test, so once one key is chosen every other key asked at the same point answers outside.
     */
    private int currentKeyCode;
    /**
     * Touch point that produced currentKeyCode; a call with a different point clears the choice.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Smallest horizontal distance recorded for the chosen candidate; findClosestKey replaces the
     * choice only with a strictly closer key.
     */
    private int minDistance;
    /**
     * Set once a touch lands on the space key while more than one locale exists; it is cleared
     * only by resetTouchState, and until then keys that fall through to the plain bounds test in
     * isTouchInKey refuse the touch.
     */
    private boolean slideLocked;
    /**
     * Editor options saved by setEditorFlags and read by applyDefaultLetterTheme during the next
     * theme pass.
     */
    private int editorFlags;

    /**
     * Instantiates a new Latin keyboard.
     *
     * @param context the context
     * @param layoutTemplateResId the layout template res id
     * @param mode the mode
     * @param width the width
     * @param height the height
     */
    public LatinKeyboard(Context context, int layoutTemplateResId, int mode, int width, int height) {
        super(context, layoutTemplateResId, mode, width, height);
        // With a null context nothing below runs, so labels, resources and managers stay null;
        // later methods check themeManager, resources or typefaceManager for null before using
        // them.
        if (context == null) {
            Logger.error(TAG, "LatinKeyboard context is null.");
            return;
        }
        keyboardMode = mode;
        this.context = context;
        this.resources = context.getResources();
        // defaultLabels is loaded from the confirm array, so getDefaultEnterLabel gives the same
        // text as the done action.
        sendLabels = resources.getStringArray(R.array.enter_key_label_send);
        goLabels = resources.getStringArray(R.array.enter_key_label_go);
        nextLabels = resources.getStringArray(R.array.enter_key_label_next);
        confirmLabels = resources.getStringArray(R.array.enter_key_label_confirm);
        defaultLabels = resources.getStringArray(R.array.enter_key_label_confirm);
        spaceVerticalCorrection = resources.getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);
        // Reads codes[0] of every key, so every key in the layout must have at least one code.
        spaceKeyIndex = indexOfKeyCode(32);
        chineseSpaceText = resources.getString(R.string.space_text_cn);
        englishSpaceText = resources.getString(R.string.space_text_en);
        // The theme manager comes from casting the context to LatinIME, so the context must be
        // that service or the cast throws ClassCastException.
        typefaceManager = ChocolateApp.getInstance().getTypefaceManager();
        themeManager = ((LatinIME) context).getThemeManager();
        // Runs after the base constructor has built the key list, so getKeys() already holds every
        // key created through createKey.
        indexSpecialKeys();
    }

    /**
     * The base class calls this once per key while it parses the layout, so every key here is a
     * LatinKey. When a key has first code 115 and popup text containing the sharp s, it is stored,
     * and a twin is built from the same parser with its popup cut to the first character. For
     * example, a popup of two characters keeps only the first one in the twin. A later matching
     * key replaces both references.
     */
    @Override
    protected Key createKey(Context context, Row row, int x, int y, XmlResourceParser parser) {
        Key key = new LatinKey(context, row, x, y, parser);
        if (key.getCodes()[0] == 115 && key.getPopupCharacters() != null
                && key.getPopupCharacters().toString().contains(GERMAN_SHARP_S)) {
            sharpSKey = key;
            sharpSKeyAlt = new LatinKey(context, row, x, y, parser);
            sharpSKeyAlt.setPopupCharacters(sharpSKeyAlt.getPopupCharacters().toString().subSequence(0, 1));
        }
        return key;
    }

    /**
     * Stores the key and returns true when its first code is one of the codes handled here, so
     * indexSpecialKeys skips registerFunctionKey for it. A null key or a key with no codes also
     * returns true, which keeps registerFunctionKey from reading codes[0] of an empty array. Only
     * mode switch, alt, enter, more and candidate store a position. Space, symbol, voice, smiley,
     * handwriting and number store only the reference. A later key with the same code overwrites
     * an earlier one, so the last match in list order wins.
     */
    private boolean registerSpecialKey(Key key, int index) {
        if (!hasKeyCodes(key)) {
            return true;
        }
        int code = key.getCodes()[0];
        boolean specialKey = true;
        switch (code) {
            case -108:
                modeSwitchKey = key;
                modeSwitchKeyIndex = index;
                break;
            case -6:
                altKey = key;
                altKeyIndex = index;
                break;
            case 10:
                enterKey = key;
                enterKeyIndex = index;
                break;
            case 32:
                spaceKey = key;
                break;
            case -2:
                symbolKey = key;
                break;
            case -103:
                voiceKey = key;
                break;
            case -117:
                smileyKey = key;
                break;
            case -111:
                handwritingKey = key;
                break;
            case -110:
                numberKey = key;
                break;
            case -112:
                moreKey = key;
                moreKeyIndex = index;
                break;
            case -113:
                candidateKey = key;
                candidateKeyIndex = index;
                break;
            default:
                specialKey = false;
        }
        return specialKey;
    }

    private boolean hasKeyCodes(Key key) {
        return key != null && key.getCodes().length > 0;
    }

    /**
     * Hands each key in list order first to registerSpecialKey and, when that declines, to
     * registerFunctionKey. It runs from the constructor and again from resize. It only assigns, so
     * a reference or index found by an earlier scan stays set if a later scan no longer finds that
     * code.
     */
    private void indexSpecialKeys() {
        List<Key> key = getKeys();
        if (key == null) {
            return;
        }
        int size = key.size();
        for (int i = 0; i < size; i++) {
            Key keyItem = key.get(i);
            if (!registerSpecialKey(keyItem, i)) {
                registerFunctionKey(keyItem, i);
            }
        }
    }

    /**
     * Picks an entry of defaultLabels by master language, as getEntryKeyLabel does.
     */
    private String getDefaultEnterLabel() {
        return getEntryKeyLabel(defaultLabels);
    }

    /**
     * True when the switcher reports either a Chinese or an English master language; false while
     * no switcher has been set.
     */
    private boolean isChineseMode() {
        return keyboardSwitcher != null
                && (keyboardSwitcher.isMasterChinese() || keyboardSwitcher.isMasterEnglish());
    }

    /**
     * Sets active.
     *
     * @param state the state
     */
    public void setActive(boolean state) {
        active = state;
    }

    /**
     * Clears popup characters, preview icon, popup resource and output text, then sets an icon or
     * a label from the editor's IME action. Does nothing without an enter key, theme manager or
     * switcher. The mask keeps the action bits plus IME_FLAG_NO_ENTER_ACTION, so a set flag
     * matches no action case and falls to the default icon. For example, options of
     * IME_ACTION_SEND alone give the send label, while IME_ACTION_SEND with
     * IME_FLAG_NO_ENTER_ACTION gives the plain enter icon and the app key background.
     */
    void updateEnterKey(int editorInfoImeOptions) {
        if (enterKey == null || themeManager == null || keyboardSwitcher == null) {
            return;
        }
        enterKey.setPopupCharacters((CharSequence) null);
        enterKey.setIconPreview((Drawable) null);
        enterKey.setPopupResId(0);
        enterKey.setText(null);
        // The current key background is kept in every branch except the default one, which
        // replaces it.
        Drawable background = themeManager.getCommonTheme().getCurrentKeyBackground();
        final int imeActionId = editorInfoImeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        switch (imeActionId) {
            case EditorInfo.IME_ACTION_GO:
                enterKey.setIcon(null);
                enterKey.setLabel(getEntryKeyLabel(goLabels));
                // Go, next, send and done also pass the action id to the switcher's
                // setHandwriteMode; search and the default branch do not.
                keyboardSwitcher.setHandwriteMode(imeActionId);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                enterKey.setIcon(null);
                enterKey.setLabel(getEntryKeyLabel(nextLabels));
                keyboardSwitcher.setHandwriteMode(imeActionId);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterKey.setIcon(themeManager.getCommonTheme().getSearchIcon());
                enterKey.setLabel((CharSequence) null);
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterKey.setIcon(null);
                enterKey.setLabel(getEntryKeyLabel(sendLabels));
                keyboardSwitcher.setHandwriteMode(imeActionId);
                break;
            case EditorInfo.IME_ACTION_DONE:
                enterKey.setIcon(null);
                enterKey.setLabel((CharSequence) getEntryKeyLabel(confirmLabels));
                keyboardSwitcher.setHandwriteMode(imeActionId);
                break;
            default:
                enterKey.setIcon(themeManager.getCommonTheme().getEnterIcon());
                enterKey.setLabel((CharSequence) null);
                background = themeManager.getCommonTheme().getAppKeyBackground();
                break;
        }
        // The chosen background takes effect only through a LatinKey's SoftKeyType; a key without
        // one keeps its old background.
        if (enterKey instanceof LatinKey && ((LatinKey) enterKey).keyType != null) {
            ((LatinKey) enterKey).keyType.setBackground(background);
        }
    }

    /**
     * Uses this class's alt state only when the layout has an alt key; otherwise the base class
     * answers.
     */
    @Override
    public boolean isAltActive() {
        return altKey != null ? altStatus != AltStatus.OFF : super.isAltActive();
    }

    /**
     * Uses shiftStatus only when the layout has a shift key; otherwise the base class answers.
     */
    @Override
    public boolean isShiftOn() {
        return shiftKey != null ? shiftStatus != ShiftStatus.OFF : super.isShiftOn();
    }

    /**
     * Toggle alt.
     */
    public void toggleAlt() {
        // Flips between OFF and ON and swaps the key's on flag and icon to match; does nothing
        // without an alt key or theme manager.
        CommonTheme theme;
        if (altKey != null && themeManager != null) {
            theme = themeManager.getCommonTheme();
            if (altStatus == AltStatus.OFF) {
                altStatus = AltStatus.ON;
                altKey.setOn(true);
                altKey.setIcon(theme.getUnderwordPressedIcon());
            } else {
                altStatus = AltStatus.OFF;
                altKey.setOn(false);
                altKey.setIcon(theme.getUnderwordIcon());
            }
        }
    }

    /**
     * Toggle shift.
     */
    public void toggleShift() {
        // Only the shift key is checked here, so a theme manager must exist whenever a shift key
        // does. Both ON and LOCKED toggle to OFF, so toggling never enters LOCKED.
        if (shiftKey == null) {
            return;
        }
        CommonTheme theme = themeManager.getCommonTheme();
        if (shiftStatus == ShiftStatus.OFF) {
            shiftStatus = ShiftStatus.ON;
            shiftKey.setOn(true);
            shiftKey.setIcon(theme.getShiftCapitalIcon());
        } else {
            shiftStatus = ShiftStatus.OFF;
            shiftKey.setOn(false);
            shiftKey.setIcon(theme.getShiftIcon());
        }
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public int getMode() {
        return keyboardMode;
    }

    /**
     * Gets sharp sKey.
     *
     * @return the sharp sKey
     */
    public Key getSharpSKey() {
        // Null when the layout had no key matching the test in createKey.
        return sharpSKey;
    }

    /**
     * Gets sharp sKey alt.
     *
     * @return the sharp sKey alt
     */
    public Key getSharpSKeyAlt() {
        // The twin built in createKey, whose popup holds only the first character of the original
        // popup.
        return sharpSKeyAlt;
    }

    /**
     * Is active boolean.
     *
     * @return the boolean
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Is shift locked boolean.
     *
     * @return the boolean
     */
    public boolean isShiftLocked() {
        // Always false when the layout has no shift key, whatever the base class tracks.
        return shiftKey != null && shiftStatus == ShiftStatus.LOCKED;
    }

    /**
     * Resets the touch tracking state.
     */
    public void resetTouchState() {
        // Clears the hit-test state shared across keys. minDistance goes back to Integer.MAX_VALUE
        // so the first candidate in findClosestKey can win. slideLocked is cleared nowhere else in
        // this class, so a locked space slide lasts until this runs.
        slideLocked = false;
        currentKeyCode = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        minDistance = Integer.MAX_VALUE;
    }

    /**
     * Second registration stage for keys that registerSpecialKey did not claim. Reading codes[0]
     * cannot fail here, because registerSpecialKey already returned true for null or empty keys.
     * Unlisted codes are ignored. Shift, dismiss and language switch keep only the reference;
     * delete, punctuation and emoji also keep a position.
     */
    private void registerFunctionKey(Key key, int index) {
        int code = key.getCodes()[0];
        switch (code) {
            case -1:
                shiftKey = key;
                break;
            case -114:
                deleteKey = key;
                deleteKeyIndex = index;
                break;
            case -109:
                punctuationKey = key;
                punctuationKeyIndex = index;
                break;
            case -133:
                dismissKey = key;
                break;
            case -126:
                emojiKey = key;
                emojiKeyIndex = index;
                break;
            case -120:
                languageSwitchKey = key;
                break;
            default:
                break;
        }
    }

    /**
     * Styles the key with code 0, reached through applyKeyThemeByMode, with the small text size,
     * function text color and normal key background. Typeface index 0 is set again only on
     * Chinese-type keyboards; otherwise the typeface set at the start of updateKeyTheme stays.
     */
    private void applySoftKeyTheme(SoftKeyType keyType, CommonTheme theme) {
        if (keyboardSwitcher == null || theme == null) {
            return;
        }
        keyType.setTextSize(theme.getSmallTextSize());
        keyType.setTextColor(theme.getFunctionKeyTextColor());
        keyType.setBackground(theme.getKeyBackground());
        if (keyboardSwitcher.isChineseType()) {
            keyType.setTypeface(typefaceManager.getTypeface(0));
        }
    }

    /**
     * Updates the dismiss key icon.
     *
     * @param fullscreen the fullscreen
     */
    public void updateDismissKey(boolean fullscreen) {
        // The exit icon is used when fullscreen and the other icon otherwise; a theme manager must
        // exist whenever a dismiss key does.
        if (dismissKey == null) {
            return;
        }
        if (fullscreen) {
            dismissKey.setIcon(themeManager.getCommonTheme().getExitFullScreenIcon());
        } else {
            dismissKey.setIcon(themeManager.getCommonTheme().getFullScreenIcon());
        }
    }

    /**
     * Maps a code to the reference stored during indexing. Returns null for unlisted codes and for
     * keys the layout lacked. The emoji code is also unlisted here; findKeyByCode covers it
     * through getEmojiKey.
     */
    private Key getKeyByCode(int keyCode) {
        Key key = null;
        switch (keyCode) {
            case -114:
                return deleteKey;
            case -108:
                return modeSwitchKey;
            case -6:
                return altKey;
            case -133:
                return dismissKey;
            case -112:
                return moreKey;
            case -109:
                return punctuationKey;
            case -113:
                return candidateKey;
            case -2:
                return symbolKey;
            case -111:
                return handwritingKey;
            case -110:
                return numberKey;
            case -103:
                return voiceKey;
            case -117:
                return smileyKey;
            case 10:
                return enterKey;
            case 32:
                return spaceKey;
            default:
                return key;
        }
    }

    /**
     * Sets editor flags.
     *
     * @param imeOptions the ime options
     */
    public void setEditorFlags(int imeOptions) {
        // Saves the options before restyling, so applyDefaultLetterTheme sees the new flags in
        // this same pass. Then it restyles every LatinKey and clears its pressed state. When a
        // theme manager exists, the keyboard switcher must already be set, because updateKeyTheme
        // calls it.
        editorFlags = imeOptions;
        for (Key key : getKeys()) {
            if (key instanceof LatinKey && key != null) {
                LatinKey latinKey = (LatinKey) key;
                updateKeyTheme(latinKey);
                resetKeyPressed(latinKey);
            }
        }
    }

    /**
     * Sets size, color and background, then sets the label by master language. Chinese or English
     * masters get the Chinese space text with typeface index 4. A Bo master gets its own string
     * and returns early. A Latin master gets the English text. Any other case only logs an error
     * and leaves the label as it was.
     */
    private void applySpaceTheme(LatinKey latinKey, SoftKeyType keyType, CommonTheme theme) {
        keyType.setTextSize(theme.getSpaceTextSize());
        keyType.setTextColor(theme.getKeyTextColor());
        keyType.setBackground(theme.getKeyBackground());
        if (isChineseMode()) {
            latinKey.setLabel(chineseSpaceText);
            keyType.setTypeface(typefaceManager.getTypeface(4));
        } else {
            if (keyboardSwitcher.isMasterBo() && resources != null && typefaceManager != null) {
                latinKey.setLabel(resources.getString(R.string.space_text_bo));
                keyType.setTypeface(typefaceManager.getTypeface(0));
                return;
            }
            if (keyboardSwitcher.isMasterLatin() && typefaceManager != null) {
                latinKey.setLabel(englishSpaceText);
                keyType.setTypeface(typefaceManager.getTypeface(0));
            } else {
                Logger.error(TAG, "updateSpaceKeyType:updateSpaceKeyType null");
            }
        }
    }

    /**
     * Gets index by code.
     *
     * @param code the code
     * @return the index by code
     */
    public int getIndexByCode(int code) {
        // Returns the stored list position for the eight codes listed and -1 for any other code,
        // including space, even though spaceKeyIndex is kept.
        int index = -1;
        switch (code) {
            case -108:
                return modeSwitchKeyIndex;
            case -6:
                return altKeyIndex;
            case -114:
                return deleteKeyIndex;
            case -109:
                return punctuationKeyIndex;
            case -112:
                return moreKeyIndex;
            case -126:
                return emojiKeyIndex;
            case 10:
                return enterKeyIndex;
            case -113:
                return candidateKeyIndex;
            default:
                break;
        }
        return index;
    }

    /**
     * Returns the stored emoji key only for code -126, and null for any other code.
     */
    private Key getEmojiKey(int code) {
        return code != -126 ? null : emojiKey;
    }

    /**
     * Linear scan that returns the first position whose key has primary code c, or -1 if none has
     * it. Unlike the other lookups, it reads codes[0] without a length check.
     */
    private int indexOfKeyCode(int c) {
        List<Key> key = getKeys();
        int size = key.size();
        for (int i = 0; i < size; i++) {
            if (key.get(i).getCodes()[0] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First stage of the non-pure theme chain. It returns true when it styled the code, so
     * updateKeyTheme stops, and false so applyKeyThemeByMode tries next. The codes grouped at the
     * top get only the function background. Code -5 gets a generated alt background on numeric or
     * symbol keyboards and the function background otherwise. Code 37 uses the nine-key button
     * size and color, and a generated background only for key style 1.
     */
    private boolean applyKeyTheme(int code, SoftKeyType keyType, CommonTheme theme,
                                  NineKeyboardTheme nineKeyboardTheme, LatinKey latinKey) {
        switch (code) {
            case -303:
            case -302:
            case -120:
            case -131:
            case -129:
            case -128:
            case -113:
            case -112:
                keyType.setBackground(theme.getFunctionKeyBackground());
                return true;
            case -130:
                applyModeKeyTheme(theme, latinKey);
                return true;
            case -114:
                applyLockIcon(latinKey, keyType);
                return true;
            case -5:
                if (keyboardSwitcher != null && keyboardSwitcher.isNumericOrSymbol()) {
                    applyAltBackground(keyType);
                } else {
                    keyType.setBackground(theme.getFunctionKeyBackground());
                }
                return true;
            case -1:
                applyCommonKeyTheme(keyType, theme);
                return true;
            case 37:
                keyType.setTextSize(nineKeyboardTheme.getButtonTextSize());
                keyType.setTextColor(nineKeyboardTheme.getButtonTextColor());
                if (latinKey.getKeyStyle() == 1) {
                    applyKeyBackground(keyType);
                } else {
                    keyType.setBackground(theme.getKeyBackground());
                }
                if (typefaceManager != null) {
                    keyType.setTypeface(typefaceManager.getTypeface(0));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets one of two drawables on the language switch key: a dedicated one only when keyboardType
     * equals the single listed value, and the general one for every other type. Does nothing when
     * the layout has no language switch key.
     */
    void setLanguageKeyIcon(int keyboardType, Context context) {
        Logger.debug(TAG, "intLanguageKey");
        if (languageSwitchKey != null) {
            switch (keyboardType) {
                case 1157697792:
                    languageSwitchKey.setIcon(
                            context.getDrawable(R.drawable.ic_language_switch_t1_qwerty_en_tibatan));
                    break;
                default:
                    languageSwitchKey.setIcon(
                            context.getDrawable(R.drawable.ic_language_switch_t1_qwerty_en));
                    break;
            }
        }
    }

    /**
     * Returns whether the state changed, and defers to the base class without a shift key or theme
     * manager. Turning on moves only OFF to ON and sets the icon but not the key's on flag; an ON
     * or LOCKED shift reports no change and stays as it is. Turning off always ends at OFF with
     * the plain icon, but reports a change only if it was not already OFF. For example, LOCKED
     * with false returns true, while OFF with false returns false.
     */
    @Override
    public boolean setShiftState(boolean state) {
        if (shiftKey == null || themeManager == null) {
            return super.setShiftState(state);
        }
        boolean shiftStateChanged = true;
        CommonTheme theme = themeManager.getCommonTheme();
        if (state) {
            if (shiftStatus == ShiftStatus.OFF) {
                shiftStatus = ShiftStatus.ON;
                shiftKey.setIcon(theme.getShiftCapitalIcon());
            } else {
                shiftStateChanged = false;
            }
        } else {
            if (shiftStatus == ShiftStatus.OFF) {
                shiftStateChanged = false;
            }
            shiftStatus = ShiftStatus.OFF;
            shiftKey.setOn(false);
            shiftKey.setIcon(theme.getShiftIcon());
        }
        return shiftStateChanged;
    }

    /**
     * Same rules as setShiftState for the two-state alt key: a change is reported only when ON is
     * entered from OFF or OFF is entered from ON. Turning on does not touch the key's on flag.
     */
    @Override
    public boolean setAltState(boolean state) {
        if (altKey == null || themeManager == null) {
            return super.setAltState(state);
        }
        boolean altStateChanged = true;
        CommonTheme theme = themeManager.getCommonTheme();
        if (state) {
            if (altStatus == AltStatus.OFF) {
                altStatus = AltStatus.ON;
                altKey.setIcon(theme.getUnderwordPressedIcon());
            } else {
                altStateChanged = false;
            }
        } else {
            if (altStatus == AltStatus.OFF) {
                altStateChanged = false;
            }
            altStatus = AltStatus.OFF;
            altKey.setOn(false);
            altKey.setIcon(theme.getUnderwordIcon());
        }
        return altStateChanged;
    }

    /**
     * Shows the shift key in the current shift state.
     */
    public void updateShiftKeys() {
        // Redraws the shift key from the stored state. LOCKED or a true isCapsLocked() takes
        // precedence over ON, which takes precedence over OFF. Only the key's on flag and icon
        // change here, never shiftStatus.
        if (shiftKey == null || themeManager == null) {
            return;
        }
        CommonTheme theme = themeManager.getCommonTheme();
        if (shiftStatus == ShiftStatus.LOCKED || isCapsLocked()) {
            shiftKey.setOn(true);
            shiftKey.setIcon(theme.getShiftLockIcon());
        } else if (shiftStatus == ShiftStatus.ON) {
            shiftKey.setOn(true);
            shiftKey.setIcon(theme.getShiftCapitalIcon());
        } else {
            shiftKey.setOn(false);
            shiftKey.setIcon(theme.getShiftIcon());
        }
    }

    /**
     * Applies the theme to every key again.
     */
    public void updateKeys() {
        // Restyles every LatinKey without clearing pressed state, unlike setEditorFlags. It also
        // needs the switcher set whenever a theme manager exists.
        for (Key key : getKeys()) {
            if (key instanceof LatinKey) {
                updateKeyTheme((LatinKey) key);
            }
        }
    }

    /**
     * Sets the capital state of the letters (shift on or off) and shows it on the shift key.
     *
     * @param shifted capitals or not
     */
    public void setCapsState(boolean shifted) {
        // setShiftState leaves the on flag untouched when it turns shift on, so the flag is set
        // here to match the requested state in both directions.
        setShiftState(shifted);
        if (shiftKey != null) {
            shiftKey.setOn(shifted);
        }
    }

    /**
     * Sets shift locked.
     *
     * @param shiftLocked the shift locked
     */
    public void setShiftLocked(boolean shiftLocked) {
        // Forces LOCKED or OFF directly and skips the change reporting of setShiftState. Unlocking
        // goes straight to OFF, not back to ON.
        if (shiftKey == null) {
            return;
        }
        if (themeManager == null) {
            return;
        }
        if (shiftLocked) {
            shiftKey.setOn(true);
            shiftKey.setIcon(themeManager.getCommonTheme().getShiftLockIcon());
            shiftStatus = ShiftStatus.LOCKED;
        } else {
            shiftKey.setOn(false);
            shiftKey.setIcon(themeManager.getCommonTheme().getShiftIcon());
            shiftStatus = ShiftStatus.OFF;
        }
    }

    /**
     * Styles the key with code -110. In recent mode only the current key background is set and the
     * label stays. Otherwise it sets function styling, then labels the key with the pinyin-back
     * text under Chinese or English masters and the alpha text otherwise, but only when resources
     * and typefaces exist. If the password keyboard is showing, the alpha label then replaces
     * either one, even without a typeface manager.
     */
    private void applyLatinKeyTheme(LatinKey latinKey, SoftKeyType keyType, CommonTheme theme) {
        if (keyboardSwitcher != null && keyboardSwitcher.isRecentMode()) {
            keyType.setBackground(theme.getCurrentKeyBackground());
            return;
        }
        keyType.setTextSize(theme.getSpaceTextSize());
        keyType.setTextColor(theme.getFunctionKeyTextColor());
        keyType.setBackground(theme.getFunctionKeyBackground());
        if (resources == null) {
            return;
        }
        if (typefaceManager != null) {
            if (isChineseMode()) {
                keyType.setTypeface(typefaceManager.getTypeface(0));
                latinKey.setLabel(resources.getString(R.string.label_pinyin_btn_back));
            } else {
                keyType.setTypeface(typefaceManager.getTypeface(0));
                latinKey.setLabel(resources.getString(R.string.label_alpha_key));
            }
        }
        if (KeyboardStatePref.getInstance().isPasswordKeyboardShowing()) {
            latinKey.setLabel(resources.getString(R.string.label_alpha_key));
        }
    }

    /**
     * Function-key styling used for code -1 in applyKeyTheme.
     */
    private void applyCommonKeyTheme(SoftKeyType neyType, CommonTheme theme) {
        neyType.setTextSize(theme.getFunctionTextSize());
        neyType.setTextColor(theme.getFunctionKeyTextColor());
        if (typefaceManager != null) {
            neyType.setTypeface(typefaceManager.getTypeface(0));
        }
        neyType.setBackground(theme.getFunctionKeyBackground());
    }

    /**
     * Pure-mode styling: this one switch decides the whole look. The default branch gives ordinary
     * character keys the pure text size and the normal key background. Codes -132 and -5 share
     * styling. Codes -301 and 32 delegate to helpers that also change the key's label.
     */
    private void applyKeyThemeByCode(int keyCode, SoftKeyType keyType, CommonTheme theme, LatinKey latinKey) {
        switch (keyCode) {
            case 10:
                keyType.setTextSize(theme.getEnterTextSize());
                keyType.setTextColor(theme.getEnterKeyTextColor());
                keyType.setBackground(theme.getFunctionKeyBackground());
                break;
            case -132:
                keyType.setBackground(theme.getFunctionKeyBackground());
                keyType.setTextSize(theme.getPureKeyTextSize());
                keyType.setTextColor(theme.getKeyTextColor());
                break;
            case -5:
                keyType.setBackground(theme.getFunctionKeyBackground());
                keyType.setTextSize(theme.getPureKeyTextSize());
                keyType.setTextColor(theme.getKeyTextColor());
                break;
            case -302:
                keyType.setBackground(theme.getFunctionKeyBackground());
                break;
            case -119:
                keyType.setBackground(theme.getFunctionKeyBackground());
                break;
            case 37:
                keyType.setTextSize(theme.getLetterTextSize());
                keyType.setTextColor(theme.getKeyTextColor());
                keyType.setBackground(theme.getFunctionKeyBackground());
                if (typefaceManager != null) {
                    keyType.setTypeface(typefaceManager.getTypeface(0));
                }
                break;
            case -301:
                applyBackKeyTheme(latinKey, keyType, theme);
                break;
            case 32:
                applySpaceTheme(latinKey, keyType, theme);
                break;
            default:
                keyType.setTextSize(theme.getPureKeyTextSize());
                keyType.setTextColor(theme.getKeyTextColor());
                keyType.setBackground(theme.getKeyBackground());
                break;
        }

    }

    /**
     * Returns the larger of the base minimum and the screen width, returning the base value when
     * they are equal. For example, a base of 120 and a screen of 1080 gives 1080.
     */
    @Override
    public int getMinKeyWidth() {
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        int superMinWidth = super.getMinKeyWidth();
        return superMinWidth < screenWidth ? screenWidth : superMinWidth;
    }

    /**
     * Gives the key a SoftKeyType if it has none and resets its typeface to index 0, then styles
     * it. Pure mode uses only applyKeyThemeByCode. Otherwise applyKeyTheme, applyKeyThemeByMode
     * and applyNineKeyThemeByCode are tried in that order, stopping at the first that returns
     * true, and keys none of them claim get applyFunctionTheme. Each handler sets only some
     * properties, so values it leaves alone, including the reset typeface, carry over. Keys with
     * no codes are skipped.
     */
    private void updateKeyTheme(LatinKey latinkey) {
        if (!isValidKey(latinkey)) {
            return;
        }
        final int keyCode = latinkey.getCodes()[0];
        // The SoftKeyType is created only when missing and kept on the key, so later passes change
        // the same object.
        SoftKeyType keyType = latinkey.keyType == null ? new SoftKeyType() : latinkey.keyType;
        latinkey.keyType = keyType;
        if (typefaceManager != null) {
            keyType.setTypeface(typefaceManager.getTypeface(0));
        }
        if (themeManager == null) {
            return;
        }
        CommonTheme theme = themeManager.getCommonTheme();
        // The switcher is called here without a null check, so setKeyboardSwitcher must run before
        // any theme pass once a theme manager exists.
        if (keyboardSwitcher.isPureMode()) {
            applyKeyThemeByCode(keyCode, keyType, theme, latinkey);
        } else {
            NineKeyboardTheme nineKeyboardTheme = themeManager.getNineKeyboardTheme();
            if (applyKeyTheme(keyCode, keyType, theme, nineKeyboardTheme, latinkey)) {
                return;
            }
            if (applyKeyThemeByMode(keyCode, keyType, theme, nineKeyboardTheme, latinkey)) {
                return;
            }
            if (applyNineKeyThemeByCode(keyCode, keyType, theme, nineKeyboardTheme, latinkey)) {
                return;
            }
            applyFunctionTheme(keyType, theme);
        }
    }

    /**
     * Styles code 10 in the non-pure chain with the enter text color and a generated alt
     * background. Under Chinese or English masters, the text size depends on editorFlags masked
     * with the action bits plus the no-enter flag. Only a plain IME_ACTION_NEXT gets the enter
     * size. For example, NEXT combined with IME_FLAG_NO_ENTER_ACTION does not match and gets the
     * large function size.
     */
    private void applyDefaultLetterTheme(SoftKeyType keyType, CommonTheme theme) {
        keyType.setTextColor(theme.getEnterKeyTextColor());
        applyAltBackground(keyType);
        if (isChineseMode()) {
            int currentState = editorFlags & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            if (currentState == EditorInfo.IME_ACTION_NEXT) {
                keyType.setTextSize(theme.getEnterTextSize());
            } else {
                keyType.setTextSize(theme.getLargeFunctionTextSize());
            }
            if (typefaceManager != null) {
                keyType.setTypeface(typefaceManager.getTypeface(4));
            }
        } else {
            keyType.setTextSize(theme.getFunctionTextSize());
            if (typefaceManager != null) {
                keyType.setTypeface(typefaceManager.getTypeface(0));
            }
        }
    }

    /**
     * Styles code -114 with a lock or unlock drawable chosen from the stored symbol-lock
     * preference, then a generated background. Without a context the icon is left alone, but the
     * background call still runs.
     */
    private void applyLockIcon(LatinKey latinKey, SoftKeyType keyType) {
        boolean keyboardLocked = KeyboardStatePref.getInstance().isSymbolLock();
        if (context != null) {
            if (keyboardLocked) {
                latinKey.setIcon(context.getDrawable(R.drawable.icon_lock));
            } else {
                latinKey.setIcon(context.getDrawable(R.drawable.icon_unlock));
            }
        }
        applyKeyBackground(keyType);
    }

    /**
     * Returns the horizontal distance from x to the key's center only when y lies strictly between
     * the key's top and bottom. Otherwise it returns Integer.MAX_VALUE, so the key loses every
     * distance comparison. For example, a key at x 100 with width 80 and a touch at x 150 gives
     * |100 + 40 - 150| = 10.
     */
    private int distanceToKey(Key key, int x, int y) {
        int invalidDistance = Integer.MAX_VALUE;
        if (y > key.getY() && y < key.getY() + key.getHeight()) {
            return Math.abs(key.getX() + key.getWidth() / 2 - x);
        } else {
            return invalidDistance;
        }
    }

    private boolean isValidKey(LatinKey latinKey) {
        return latinKey != null && latinKey.getCodes().length > 0;
    }

    /**
     * Find key by code key.
     *
     * @param keyCode the key code
     * @return the key
     */
    public Key findKeyByCode(int keyCode) {
        // The direct lookup is tried first; the emoji key is reached only through the fallback,
        // since getKeyByCode does not list its code.
        Key key = getKeyByCode(keyCode);
        if (key != null) {
            return key;
        }
        return getEmojiKey(keyCode);
    }

    /**
     * Styles code -108 with typeface index 4. It sets the digit text size, normal key color and
     * key background only in Chinese, stroke or handwriting modes; in other modes those keep their
     * earlier values.
     */
    private void applyNineKeyTheme(SoftKeyType keyType, CommonTheme theme, NineKeyboardTheme nineKeyboardTheme) {
        if (typefaceManager != null) {
            keyType.setTypeface(typefaceManager.getTypeface(4));
        }
        if (keyboardSwitcher != null && theme != null) {
            if (keyboardSwitcher.isChineseMode() || keyboardSwitcher.isChineseStrokeMode()
                    || keyboardSwitcher.isHandwriteMode() || keyboardSwitcher.isChineseHandwriteMode()) {
                keyType.setTextSize(nineKeyboardTheme.getDigitTextSize());
                keyType.setTextColor(theme.getKeyTextColor());
                keyType.setBackground(theme.getKeyBackground());
            }
        }
    }

    /**
     * Third stage of the non-pure chain. It returns false for any code outside its switch, so
     * updateKeyTheme falls back to applyFunctionTheme. Code 32 and code -301 delegate to helpers
     * that also change labels.
     */
    private boolean applyNineKeyThemeByCode(int keyCode, SoftKeyType keyType, CommonTheme theme, NineKeyboardTheme nineKeyboardTheme, LatinKey latinKey) {
        boolean isKeyboardMode = true;
        switch (keyCode) {
            case -126:
                keyType.setTextSize(nineKeyboardTheme.getSwitchKeyTextSize());
                keyType.setTextColor(nineKeyboardTheme.getSwitchKeyTextColor());
                keyType.setBackground(theme.getFunctionKeyBackground());
                keyType.setTypeface(typefaceManager.getTypeface(0));
                break;
            case -132:
                keyType.setTextSize(theme.getSmallTextSize());
                keyType.setTextColor(theme.getFunctionKeyTextColor());
                keyType.setBackground(theme.getFunctionKeyBackground());
                break;
            case 32:
                applySpaceTheme(latinKey, keyType, theme);
                break;
            case 10:
                applyDefaultLetterTheme(keyType, theme);
                break;
            case -301:
                applyBackKeyTheme(latinKey, keyType, theme);
                break;
            default:
                isKeyboardMode = false;
                break;
        }
        return isKeyboardMode;
    }

    /**
     * Styles code -301. When resources and typefaces exist, it removes the icon and sets a label:
     * the Chinese back string under Chinese or English masters, the Bo string under Bo, and the
     * English string otherwise. The background is the function one without a switcher or on
     * numeric or symbol keyboards, and a generated one otherwise.
     */
    private void applyBackKeyTheme(LatinKey latinKey, SoftKeyType keyType, CommonTheme theme) {
        if (resources != null && typefaceManager != null) {
            if (isChineseMode()) {
                latinKey.setIcon((Drawable) null);
                latinKey.setLabel(resources.getString(R.string.btn_label_back_cn));
                keyType.setTypeface(typefaceManager.getTypeface(4));
            } else if (keyboardSwitcher.isMasterBo()) {
                latinKey.setIcon((Drawable) null);
                latinKey.setLabel(resources.getString(R.string.btn_label_back_bo));
                keyType.setTypeface(typefaceManager.getTypeface(0));
            } else {
                latinKey.setIcon((Drawable) null);
                latinKey.setLabel(resources.getString(R.string.btn_label_back_en));
                keyType.setTypeface(typefaceManager.getTypeface(0));
            }
        }
        keyType.setTextSize(theme.getSpaceTextSize());
        keyType.setTextColor(theme.getKeyTextColor());
        if (keyboardSwitcher == null || keyboardSwitcher.isNumericOrSymbol()) {
            keyType.setBackground(theme.getFunctionKeyBackground());
        } else {
            applyKeyBackground(keyType);
        }
    }

    /**
     * Carries a hit-test decision to isTouchInKey; touchX and touchY are used only when touchState
     * stays -1.
     */
    private static class InsideResult {
        private int touchState;
        private int touchX;
        private int touchY;
    }

    /**
     * Moves the touch point for codes -1 and -5 and always leaves touchState at -1, so
     * isTouchInKey runs the bounds test on the moved point. y moves up by a tenth of the key
     * height when it exceeds that tenth. For -1, x moves right by a sixth of the width. For -5, x
     * moves left by a sixth unless the switcher reports a special master. For example, a key 120
     * wide and 60 high with code -1 and a touch at (10, 30) gives (30, 24).
     */
    private InsideResult adjustTouchForKey(int x, int y, int code, LatinKey key) {
        InsideResult result = new InsideResult();
        result.touchState = -1;
        if (y > key.getHeight() / 10) {
            y -= key.getHeight() / 10;
        }

        if (code == -1) {
            x += key.getWidth() / 6;
        }

        if (code == -5 && !keyboardSwitcher.isMasterSpecial()) {
            x -= key.getWidth() / 6;
        }

        result.touchX = x;
        result.touchY = y;
        return result;
    }

    /**
     * Background is produced fresh for each call from the application instance and this keyboard's
     * context.
     */
    private void applyAltBackground(SoftKeyType keyType) {
        keyType.setBackground(KeyBgProducer.createAltKeyBackground(ChocolateApp.getInstance(), context));
    }

    /**
     * Fallback style for keys that no switch claimed. The text size is the pure size in pure mode,
     * the symbol size on the symbol panel, and the letter size otherwise. Email or URI pinyin also
     * resets typeface index 0. Without a switcher only color and background are set, so the text
     * size keeps its previous value.
     */
    private void applyFunctionTheme(SoftKeyType keyType, CommonTheme theme) {
        if (keyboardSwitcher != null) {
            if (keyboardSwitcher.isEmailPinyin() || keyboardSwitcher.isUriPinyin()) {
                keyType.setTypeface(typefaceManager.getTypeface(0));
            }
            if (keyboardSwitcher.isPureMode()) {
                keyType.setTextSize(theme.getPureKeyTextSize());
            } else {
                if (keyboardSwitcher.isSymbolPanel()) {
                    keyType.setTextSize(theme.getSymbolTextSize());
                } else {
                    keyType.setTextSize(theme.getLetterTextSize());
                }
            }
        }
        keyType.setTextColor(theme.getKeyTextColor());
        keyType.setBackground(theme.getKeyBackground());
    }

    /**
     * Second stage of the non-pure chain, returning false for unlisted codes. Codes -119 and -118
     * get the function background during symbol input and a generated background otherwise. Codes
     * -125 and 1 get the large function size and typeface index 4. Codes -110, -108 and 0 delegate
     * to helpers.
     */
    private boolean applyKeyThemeByMode(int keyCode, SoftKeyType keyType, CommonTheme theme, NineKeyboardTheme nineKeyboardTheme, LatinKey latinKey) {
        boolean mode = true;
        switch (keyCode) {
            case -127:
                keyType.setTextSize(theme.getFunctionTextSize());
                keyType.setTextColor(theme.getFunctionKeyTextColor());
                keyType.setBackground(theme.getFunctionKeyBackground());
                if (typefaceManager != null) {
                    keyType.setTypeface(typefaceManager.getTypeface(0));
                }
                break;
            case -119:
            case -118:
                keyType.setTextSize(theme.getFunctionTextSize());
                keyType.setTextColor(theme.getFunctionKeyTextColor());
                if (keyboardSwitcher != null && keyboardSwitcher.isSymbolInput()) {
                    keyType.setBackground(theme.getFunctionKeyBackground());
                } else {
                    applyKeyBackground(keyType);
                }
                if (typefaceManager != null) {
                    keyType.setTypeface(typefaceManager.getTypeface(0));
                }
                break;
            case -125:
            case 1:
                keyType.setTextSize(theme.getLargeFunctionTextSize());
                keyType.setTextColor(theme.getFunctionKeyTextColor());
                keyType.setBackground(theme.getFunctionKeyBackground());
                if (typefaceManager != null) {
                    keyType.setTypeface(typefaceManager.getTypeface(4));
                }
                break;
            case -110:
                applyLatinKeyTheme(latinKey, keyType, theme);
                break;
            case -108:
                applyNineKeyTheme(keyType, theme, nineKeyboardTheme);
                break;
            case 0:
                applySoftKeyTheme(keyType, theme);
                break;
            default:
                mode = false;
                break;
        }
        return mode;
    }

    /**
     * Styles code -130 through the key's SoftKeyType, which updateKeyTheme has already ensured
     * exists. The function background is set first. It is replaced by the normal key background
     * only when this keyboard was built with mode R.id.mode_pure and the switcher reports main
     * type or settings mode.
     */
    private void applyModeKeyTheme(CommonTheme theme, LatinKey latinKey) {
        SoftKeyType keyType = latinKey.keyType;
        keyType.setBackground(theme.getFunctionKeyBackground());
        if (keyboardSwitcher == null || keyboardMode != R.id.mode_pure) {
            return;
        }
        if (keyboardSwitcher.isMainType() || keyboardSwitcher.isSettingsMode()) {
            keyType.setBackground(theme.getKeyBackground());
        }
    }

    /**
     * Sets language switcher.
     *
     * @param newLanguageSwitcher the new language switcher
     */
    public void setLanguageSwitcher(LanguageSwitcher newLanguageSwitcher) {
        // The argument must be non-null, since its locale count is read at once. currentLocale
        // becomes null when the switcher has no locales, or when its only locale has the same
        // language as the user locale, compared ignoring case. Otherwise it becomes the current
        // locale. For example, one locale en_US with user locale en_GB gives null. The early
        // return only skips storing an equal value.
        languageSwitcher = newLanguageSwitcher;
        Locale locale = null;
        if (languageSwitcher.getLocaleCount() > 0) {
            locale = languageSwitcher.getCurrentLocale();
        }
        if (locale != null && languageSwitcher.getLocaleCount() == 1
                && languageSwitcher.getUserLocale().getLanguage().equalsIgnoreCase(locale.getLanguage())) {
            locale = null;
        }
        if (currentLocale != null && currentLocale.equals(locale)) {
            return;
        }
        currentLocale = locale;
    }

    /**
     * Replaces the weight table and clears the chosen key, so the next hit-test decides again. A
     * null table turns the weighted hit-test off for keys other than -1, -5 and space.
     */
    void setProximityChars(int[] chars) {
        proximityChars = chars;
        currentKeyCode = 0;
    }

    /**
     * Space key hit-test. With no language switcher or at most one locale, it returns -1 with the
     * unshifted point, so isTouchInKey runs the plain bounds test and spaceVerticalCorrection has
     * no effect. With more locales, a locked slide claims the touch outright. Otherwise the
     * shifted point is tested: a hit sets slideLocked and claims the touch, and a miss rejects it.
     * From then on getProximityChars offers only the space key.
     */
    private InsideResult computeTouchResult(int x, int y, LatinKey key) {
        InsideResult result = new InsideResult();
        result.touchX = x;
        result.touchY = y;
        result.touchState = -1;
        y += spaceVerticalCorrection;
        if (languageSwitcher == null || languageSwitcher.getLocaleCount() <= 1) {
            return result;
        }
        // Once a slide on the space key has started, the space key keeps the touch
        if (slideLocked) {
            result.touchState = 2;
        } else {
            boolean insideSpace = key.isInsideBase(x, y);
            result.touchState = 1;
            if (insideSpace) {
                slideLocked = true;
                result.touchState = 2;
            }
        }
        return result;
    }

    /**
     * Runs right after the touched key became the choice. A neighbor takes over when its center is
     * horizontally within 70% of its width and its weight is more than three times the current
     * key's. For example, with weight 2 for the touched key and a neighbor of weight 7, width 80
     * and distance 40: 40 < 56 and 7 > 6, so the neighbor wins. The first qualifying index in list
     * order wins, and the loop stops there.
     */
    private void checkNearbyKeys(int[] indices, LatinKey key, List<Key> keyList, int x, int y, int[] proximity) {
        for (int i : indices) {
            Key newKey = keyList.get(i);
            if (newKey != key && hasProximity(newKey.getCodes()[0], proximity)) {
                int d = distanceToKey(newKey, x, y);
                if (d < (int) (newKey.getWidth() * 0.7F)
                        && proximity[newKey.getCodes()[0]] > proximity[currentKeyCode] * 3) {
                    currentKeyCode = newKey.getCodes()[0];
                    minDistance = d;
                    return;
                }
            }
        }
    }

    /**
     * Weighted hit-test shared across keys. The first key asked at a new point decides
     * currentKeyCode, and later keys asked at the same point only compare their code with it. If
     * the touch lies on a key with positive weight, that key is chosen unless a neighbor qualifies
     * in checkNearbyKeys. Otherwise findClosestKey picks the nearest weighted key, and
     * setResultState turns the choice into the answer.
     */
    private InsideResult computeTouchResultWithCode(int x, int y, int keyCode, LatinKey key) {
        InsideResult result = new InsideResult();
        result.touchX = x;
        result.touchY = y;
        result.touchState = -1;
        // A new touch position clears the key chosen for the previous one
        if (x != lastTouchX || y != lastTouchY) {
            currentKeyCode = 0;
            minDistance = Integer.MAX_VALUE;
        }
        int[] cacheProximity = this.proximityChars;

        // A key is already chosen for this point, so only the key with that code reports inside
        // and every other key reports outside.
        if (currentKeyCode > 0) {
            result.touchState = 1;
            if (currentKeyCode == keyCode) {
                result.touchState = 2;
            }
            return result;
        }
        boolean inside = key.isInsideBase(x, y);
        int[] nearByIndices = getProximityChars(x, y);
        List<Key> keyLists = getKeys();

        if (inside && hasProximity(keyCode, cacheProximity)) {
            currentKeyCode = keyCode;
            lastTouchX = x;
            lastTouchY = y;
            checkNearbyKeys(nearByIndices, key, keyLists, x, y, cacheProximity);
            result.touchState = 1;
            if (currentKeyCode == keyCode) {
                result.touchState = 2;
            }
            return result;
        }
        // If no weighted key qualifies, currentKeyCode stays 0 and lastTouchX/lastTouchY keep
        // their old values. Each key asked at this point then repeats the search and is decided by
        // its own bounds in setResultState.
        findClosestKey(x, y, cacheProximity, nearByIndices, keyLists);
        setResultState(keyCode, result, inside);
        return result;
    }

    /**
     * Keeps the weighted candidate with the smallest horizontal distance below 85% of its width;
     * for example, width 100 admits distances up to 84. Because the comparison with minDistance is
     * strict, a tie keeps the earlier index.
     */
    private void findClosestKey(int x, int y, int[] cacheProximity, int[] nearByIndices, List<Key> keyLists) {
        for (int i : nearByIndices) {
            Key ky = keyLists.get(i);
            if (hasProximity(ky.getCodes()[0], cacheProximity)) {
                int d = distanceToKey(ky, x, y);
                if (d < (int) (ky.getWidth() * 0.85F) && d < minDistance) {
                    currentKeyCode = ky.getCodes()[0];
                    lastTouchX = x;
                    lastTouchY = y;
                    minDistance = d;
                }
            }
        }
    }

    /**
     * With no chosen key, the key's own bounds decide. With a chosen key, only the key with that
     * code is inside. For example, a chosen code of 100 makes the key with code 100 inside and the
     * touched key with code 101 outside, even though the touch lies on the latter.
     */
    private void setResultState(int keyCode, InsideResult result, boolean inside) {
        if (currentKeyCode == 0) {
            result.touchState = 1;
            if (inside) {
                result.touchState = 2;
            }
        } else {
            result.touchState = 1;
            if (currentKeyCode == keyCode) {
                result.touchState = 2;
            }
        }
    }

    /**
     * Routes by key code. Codes -1 and -5 get moved coordinates, space uses the locale slide
     * logic, and other keys use the weight table when one is set. When no helper decides, the
     * plain bounds test answers, and it always rejects while a space slide is locked.
     */
    private boolean isTouchInKey(LatinKey key, int x, int y) {
        InsideResult result = null;
        int keyCode = key.getCodes()[0];
        if (keyCode == -1 || keyCode == -5) {
            result = adjustTouchForKey(x, y, keyCode, key);
        } else if (keyCode == 32) {
            result = computeTouchResult(x, y, key);
        } else if (proximityChars != null) {
            result = computeTouchResultWithCode(x, y, keyCode, key);
        }
        // State 1 means outside, 2 inside, -1 undecided with adjusted coordinates
        if (result != null) {
            if (result.touchState == 1) {
                return false;
            }
            if (result.touchState != -1) {
                return true;
            }
            x = result.touchX;
            y = result.touchY;
        }
        return !slideLocked && key.isInsideBase(x, y);
    }

    /**
     * The range check keeps negative function codes and codes beyond the table from indexing it;
     * for example, code -5, or a code equal to the table length, returns false.
     */
    private boolean hasProximity(int primaryCode, int[] cacheProximity) {
        return primaryCode < cacheProximity.length && primaryCode >= 0
                && cacheProximity[primaryCode] > 0;
    }

    /**
     * While a space slide is locked, only the space key's position is returned, so the weighted
     * hit-test looks at no other neighbor.
     */
    @Override
    public int[] getProximityChars(int x, int y) {
        if (slideLocked) {
            return new int[]{spaceKeyIndex};
        }
        return super.getProximityChars(x, y);
    }

    /**
     * Sets keyboard switcher.
     *
     * @param switcher the switcher
     */
    public void setKeyboardSwitcher(KeyboardSwitcher switcher) {
        keyboardSwitcher = switcher;
    }

    /**
     * Gets entry key label.
     *
     * @param labels the label array
     * @return the entry key label
     */
    public String getEntryKeyLabel(String[] labels) {
        // Returns an empty string when the array is null or no switcher is set. Otherwise it picks
        // index 0 for a Chinese master, 1 for English, 2 for Bo and 3 for anything else, checked
        // in that order.
        if (labels == null) {
            Logger.error(TAG, "getEntryKeyLabel labels is null.");
            return "";
        }
        if (keyboardSwitcher == null) {
            return "";
        }
        if (keyboardSwitcher.isMasterChinese()) {
            return labels[0];
        } else if (keyboardSwitcher.isMasterEnglish()) {
            return labels[1];
        } else if (keyboardSwitcher.isMasterBo()) {
            return labels[2];
        } else {
            return labels[3];
        }
    }

    private void resetKeyPressed(LatinKey latinKey) {
        if (latinKey != null) {
            latinKey.setPressed(false);
        }
    }

    /**
     * Update enter key state boolean.
     *
     * @param isEditorActive the is editor active
     * @param isInputViewActive the is input view active
     * @param editorInfo the editor info
     * @return the boolean
     */
    boolean updateEnterKeyState(boolean isEditorActive, boolean isInputViewActive, EditorInfo editorInfo) {
        // Returns false only when the layout has no enter key. When the editor is active but the
        // input view is inactive or EditViewUtil.isActionEnabled returns false, the key loses its
        // popup, text and icons. It then takes the default label, unless that label is empty, and
        // the current key background. Any other combination relabels the key from the switcher's
        // flags through updateEnterKey. Without a switcher, only an error is logged.
        if (enterKey == null) {
            return false;
        }
        SoftKeyType keyType = null;
        if (enterKey instanceof LatinKey) {
            keyType = ((LatinKey) enterKey).keyType;
        }
        boolean noEnterAction = !isInputViewActive || !EditViewUtil.isActionEnabled(editorInfo);
        if (isEditorActive && noEnterAction) {
            enterKey.setPopupCharacters((CharSequence) null);
            enterKey.setPopupResId(0);
            enterKey.setText(null);
            enterKey.setIconPreview((Drawable) null);
            enterKey.setIcon(null);
            String label = getDefaultEnterLabel();
            if (!TextUtils.isEmpty(label)) {
                enterKey.setLabel(label);
            }
            if (keyType != null && themeManager != null) {
                keyType.setBackground(themeManager.getCommonTheme().getCurrentKeyBackground());
            }
        } else {
            if (keyboardSwitcher != null) {
                updateEnterKey(keyboardSwitcher.getFlags());
            } else {
                Logger.error(TAG, "updateEnterKeyOnStateChanged: mKeyboardSwitcher is null");
            }
        }
        return true;
    }

    /**
     * A new background is produced for each call, so keys styled here do not share one Drawable
     * object from this method.
     */
    private void applyKeyBackground(SoftKeyType type) {
        type.setBackground(KeyBgProducer.createKeyBackground(ChocolateApp.getInstance(), context));
    }

    @Override
    public void resize(Context context, int width, int height) {
        // The base resize runs first, then the indexing pass scans the resulting key list so
        // stored references and positions follow it.
        super.resize(context, width, height);
        indexSpecialKeys();
    }

    /**
     * LOCKED is set only by setShiftLocked; toggleShift and setShiftState move only between OFF
     * and ON, or down to OFF.
     */
    private enum ShiftStatus {
        OFF, ON, LOCKED
    }

    private enum AltStatus {
        OFF, ON
    }

    /**
     * The Latin key.
     */
    public class LatinKey extends Key {
        /**
         * Style object that the outer keyboard's theme methods read and replace; updateKeyTheme
         * creates a new one only when this is null.
         */
        private SoftKeyType keyType = new SoftKeyType();

        /**
         * Instantiates a new Latin key.
         *
         * @param context the context
         * @param parent the parent
         * @param x the x
         * @param y the y
         * @param parser the parser
         */
        LatinKey(Context context, Row parent, int x, int y, XmlResourceParser parser) {
            super(context, parent, x, y, parser);
            // An empty popup text also clears the popup resource, while a null popup text leaves
            // the resource as parsed.
            if (getPopupCharacters() != null && getPopupCharacters().length() == 0) {
                setPopupResId(0);
            }
        }

        /**
         * Delegates to the outer keyboard so the hit-test can use state shared across keys;
         * isInsideBase keeps the base bounds test reachable for that code.
         */
        @Override
        public boolean isTouchInside(int x, int y) {
            return isTouchInKey(this, x, y);
        }

        /**
         * Is inside base boolean.
         *
         * @param x the x
         * @param y the y
         * @return the boolean
         */
        boolean isInsideBase(int x, int y) {
            return super.isTouchInside(x, y);
        }

        @Override
        public void onPressed() {
            Logger.debug(TAG, "onPressed Letter");
            Logger.debug(TAG, "onPressed,[LatinKey.pressed:" + isPressed() + "]");
            // Toggles rather than sets the flag, so two presses without a release leave the key
            // unpressed.
            setPressed(!isPressed());
            Logger.debug(TAG, "onPressed,[LatinKey.pressed:" + isPressed() + "]");
        }

        @Override
        public void onReleased(boolean inside) {
            Logger.debug(TAG, "onReleased Letter");
            Logger.debug(TAG, "onReleased,[LatinKey.pressed:" + isPressed() + "]");
            // An inside release uses the base behavior; an outside release toggles the flag once
            // more, undoing the toggle made in onPressed.
            if (inside) {
                super.onReleased(true);
            } else {
                setPressed(!isPressed());
            }
            Logger.debug(TAG, "onReleased,[key.pressed:" + isPressed() + "]");
        }

        /**
         * Gets soft key type.
         *
         * @return the soft key type
         */
        public SoftKeyType getSoftKeyType() {
            return keyType;
        }
    }
}
