package com.huawei.inputmethod.intelligent.ui.view.guide;

import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.BaseGuide;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.GuideCandidateWordMode;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.GuideCursorMove;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.GuideLanguageKey;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.GuideShiftKey;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.GuideSlideDelete;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.GuideSymbolLock;
import com.huawei.inputmethod.intelligent.ui.view.guide.anim.SmartCandidateWordGuide;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;

/**
 * GuideController. it helps monitor user actions and show guides on keyboard.
 */
public class GuideController {
    private static final String TAG = "GuideController";

    private static final Object lock = new Object();

    /**
     * Volatile is required for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile GuideController instance;

    private boolean guideEnabled;

    private BaseGuide currentGuide;

    private int lastKey;

    /**
     * Guides start disabled and lastKey starts at -1, meaning no key is recorded yet.
     * readLocaleFlag then turns guides on for the Chinese Hans locale.
     */
    private GuideController() {
        guideEnabled = false;
        lastKey = -1;
        readLocaleFlag();
    }

    /**
     * singleton.
     * 
     * @return instance.
     */
    public static GuideController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GuideController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when guides are off or any guide is already showing, so at most one guide is
     * shown at a time.
     */
    private boolean shouldSkipGuide() {
        // guide disable.
        if (!guideEnabled) {
            return true;
        }

        // is guide showing.
        if (isGuideShowing()) {
            return true;
        }
        return false;
    }

    /**
     * show cursor move guide according to input mode.
     * 
     * @param current
     *            input mode.
     * @param switcher
     *            KeyboardSwitcher.
     */
    public void showCursorMoveGuide(CandidateWordPresenter.CandidateState current, KeyboardSwitcher switcher) {
        if (shouldSkipGuide()) {
            return;
        }

        if (null == switcher) {
            return;
        }

        if (current == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            return;
        }

        if (!(switcher.isQwertyMode() || switcher.isNineKeyMode() || switcher.isStrokeMode())) {
            // not qwerty, 9keys, stroke mode.
            return;
        }

        // Style 2 is the value stored when the classic style card is chosen in the keyboard
        // preference guide.
        if (Settings.getInstance().getKeyboardStyle() != 2) {
            // keyboard current style is not full keyboard style.
            return;
        }

        // An existing guide of the same type is reused. A guide of any other type is replaced
        // without being dismissed here.
        if (!(currentGuide instanceof GuideCursorMove)) {
            currentGuide = new GuideCursorMove();
        }
        currentGuide.show();
    }

    /**
     * show symbol lock guide.
     * 
     * @see GuideSymbolLock.
     */
    public void showSymbolLockGuide() {
        if (shouldSkipGuide()) {
            return;
        }

        if (!(currentGuide instanceof GuideSymbolLock)) {
            currentGuide = new GuideSymbolLock();
        }
        currentGuide.show();
    }

    /**
     * show smart candidate guide.
     */
    public void showSmartCandidateGuide() {
        // when language key guide is finished, show smart candidate guide.

        // guide is disabled.
        if (!guideEnabled) {
            // This check does not use shouldSkipGuide, so this method can run while another guide
            // is showing.
            return;
        }

        if (GuidePref.getInstance().isSmartCandidateWordGuided()) {
            return;
        }

        if (!(currentGuide instanceof SmartCandidateWordGuide)) {
            // If a language key guide is current and not yet guided, it is tagged with id 1 and
            // kept instead of being replaced. The smart candidate guide is then not shown on this
            // call.
            if ((currentGuide instanceof GuideLanguageKey) && !GuidePref.getInstance()
                    .isLanguageKeyGuided()) {
                currentGuide.setGuideId(1);
                return;
            }
            currentGuide = new SmartCandidateWordGuide();
        }

        currentGuide.show();
    }

    /**
     * A query (smart) candidate was drawn on the candidate bar: the smart candidate guide may show.
     */
    public void onQueryCandidateDrawn() {
        if (!isGuideShowing()) {
            showSmartCandidateGuide();
        }
    }

    /**
     * show candidate word mode switch guide.
     */
    public void showCandidateWordModeGuide() {

        if (shouldSkipGuide()) {
            return;
        }

        if (!(currentGuide instanceof GuideCandidateWordMode)) {
            currentGuide = new GuideCandidateWordMode();
        }
        currentGuide.show();
    }

    /**
     * guide is showing.
     * 
     * @return true if showing.
     */
    public boolean isGuideShowing() {
        return null != currentGuide && currentGuide.isShowing();
    }

    /**
     * guides are only enabled for the chinese locale.
     */
    public final void readLocaleFlag() {
        // Called from the constructor and may be called again to pick up a locale change.
        guideEnabled = CommonUtils.isChineseHansLocale();
    }

    /**
     * onModeChanged.
     * 
     * @param mode
     *            mode.
     */
    public void onModeChanged(int mode) {
        /**
         * show smart candidate guide when finish language switch by input mode.
         */
        if (mode == 1) {
            // Mode 1 is the only mode that triggers the smart candidate guide.
            showSmartCandidateGuide();
        }
    }

    /**
     * show shift key guide if key is shift.
     * 
     * @param key
     *            key.
     * @return true if shift key guide is showing.
     */
    public boolean showShiftKeyGuide(int key) {
        if (shouldSkipGuide()) {
            return false;
        }

        if (GuidePref.getInstance().isShiftKeyGuided()) {
            return false;
        }

        // This one key code never triggers the shift key guide.
        if (key == 1157697792) {
            return false;
        }

        if (!(currentGuide instanceof GuideShiftKey)) {
            currentGuide = new GuideShiftKey();
        }
        currentGuide.show();
        return true;
    }

    /**
     * Language key guide.
     * 
     * @param keyCode
     *            keyCode.
     * @see GuideLanguageKey.
     */
    public void showLanguageKeyGuide(int keyCode) {
        if (shouldSkipGuide()) {
            return;
        }

        // has guided
        if (GuidePref.getInstance().isLanguageKeyGuided()) {
            return;
        }

        // The guide object is created even when the preference flags below stop it from starting.
        if (!(currentGuide instanceof GuideLanguageKey)) {
            currentGuide = new GuideLanguageKey();
        }

        boolean preferedKbdSelected = GuidePref.getInstance().isPreferredKbdSelected();
        boolean preferedKbdStyleSelected = GuidePref.getInstance().isPreferredKbdStyleSelected();

        // keyboard preference guide finished.
        if (preferedKbdSelected && preferedKbdStyleSelected) {
            // The flag is false on the first call, because lastKey is -1. After that it is true
            // only when the key differs from the one before. lastKey is shared with the slide
            // delete guide, so keys from both methods affect each other.
            currentGuide.startShow(lastKey != -1 && keyCode != lastKey);
            lastKey = keyCode;
        }
    }

    /**
     * show slide delete guide.
     * 
     * @param state
     *            CandidateState.
     * @param keyCode
     *            keyCode.
     * @return true if delete guide is showing.
     */
    public boolean showSlideDeleteGuide(CandidateWordPresenter.CandidateState state, int keyCode) {
        if (shouldSkipGuide()) {
            return false;
        }

        if (GuidePref.getInstance().isSlideDeleteGuided()) {
            return false;
        }

        // only input state.
        if (state != CandidateWordPresenter.CandidateState.STATE_INPUT) {
            return false;
        }

        // Only these four key codes lead to the slide delete guide. The first two are also the
        // modes stored by the qwerty and nine-keys cards in the keyboard preference guide.
        if (keyCode != 285282560
                && keyCode != 301993984
                && keyCode != 822153472
                && keyCode != 838864896) {
            return false;
        }

        if (!(currentGuide instanceof GuideSlideDelete)) {
            currentGuide = new GuideSlideDelete();
        }

        currentGuide.startShow(lastKey != -1 && keyCode != lastKey);
        lastKey = keyCode;
        return true;
    }

    /**
     * dismiss the current guide.
     */
    public void dismissCurrentGuide() {
        if (null != currentGuide) {
            currentGuide.dismiss();
        }
    }

    /**
     * dismiss guide.
     * 
     * @param guideClass
     *            guideclass.
     */
    public void dismissGuide(Class<? extends BaseGuide> guideClass) {
        // guideClass must not be null, since its name is read for the log below.
        if (null == currentGuide) {
            return;
        }

        Logger.logInfo(TAG, "dismiss:CurrentGuide = " + currentGuide.getClass().getSimpleName() +
                " ,dismissGuide = "
                + guideClass.getSimpleName());

        // Matches the exact class only, so a subclass of guideClass is not dismissed.
        if (currentGuide.getClass() == guideClass) {
            currentGuide.dismiss();
        }
    }
}
