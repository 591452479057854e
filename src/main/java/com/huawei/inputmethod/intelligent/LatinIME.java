/*
 * Runs the input method. Keys from the keyboard view arrive in onKey2 and are handled by the
 * character, delete, space, enter and shift methods. These build the composing word in editWord
 * and write it, or commit text, through the current InputConnection. Chinese pinyin and stroke
 * input queries Engine on the main thread and fills the candidate bar at once. Other input goes
 * through requestCandidates, which reads the text around the cursor on a task, posts back to
 * onTextExtracted and asks the presenter, whose answer returns through onCandidateWordsUpdated.
 * Stale answers are dropped by three checks: candidateGeneration, latestTaskId, and the identity
 * of imeState. All callbacks are posted to InputHandler, which also runs delete auto-repeat and
 * the KeyboardSwitcher load messages, so shared state is touched only on the main thread.
 */
package com.huawei.inputmethod.intelligent;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.inputmethod.intelligent.cloud.CloudCandidatesController;
import com.huawei.inputmethod.intelligent.ime.EditWord;
import com.huawei.inputmethod.intelligent.ime.TextEntryState;
import com.huawei.inputmethod.intelligent.ime.task.TextExtractionListener;
import com.huawei.inputmethod.intelligent.ime.task.TextExtractionRunnable;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.constant.KmxLanguage;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.imagine.ImagineEngine;
import com.huawei.inputmethod.intelligent.model.storage.SettingsChangeObserver;
import com.huawei.inputmethod.intelligent.model.storage.cache.InputTextCache;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.GuidePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.model.voiceinput.VoiceInputController;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordContract;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.report.CandidateScrollReport;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.RoundCornerScreenAdapter;
import com.huawei.inputmethod.intelligent.ui.emotion.EmotionMainController;
import com.huawei.inputmethod.intelligent.ui.symbol.SymbolViewController;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.ui.view.BubbleHint;
import com.huawei.inputmethod.intelligent.ui.view.CandidateViewContainer;
import com.huawei.inputmethod.intelligent.ui.view.HorizontalCandidateView;
import com.huawei.inputmethod.intelligent.ui.view.InputView;
import com.huawei.inputmethod.intelligent.ui.view.KeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.LatinKeyboardView;
import com.huawei.inputmethod.intelligent.ui.view.MatrixCandidateView;
import com.huawei.inputmethod.intelligent.ui.view.NineKeysPopupWindow;
import com.huawei.inputmethod.intelligent.ui.view.SkbSwitchBubbleHint;
import com.huawei.inputmethod.intelligent.ui.view.VerticalCandidateView;
import com.huawei.inputmethod.intelligent.ui.view.VoiceInputPopup;
import com.huawei.inputmethod.intelligent.ui.view.guide.GuideController;
import com.huawei.inputmethod.intelligent.ui.view.guide.KeyboardPreferencesGuideController;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.KeyClickEffectUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.MyOrientationDetector;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.TibetanCorrect;
import com.velvalia.jFreeStylus.FullScreenHandWritePopup;
import com.velvalia.jFreeStylus.HandWriteManager;
import com.velvalia.jFreeStylus.HandWriteView;
import com.velvalia.jFreeStylus.MonitorScreenTouchPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The input method service: owns the theme, the keyboard switcher, the input view and the
 * composing word, takes the keys of the keyboard view and the picks of the candidate views, and
 * commits text into the editor.
 */
public class LatinIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
        BubbleHint.OnCommitBalloonHintListener, CandidateWordContract.ICandidateWordView, TextExtractionListener,
        HandWriteManager.HandWriteResultCallBack, SkbSwitchBubbleHint.OnCommitVerticalBalloonHintListener,
        NineKeysPopupWindow.PopupWinTextCommitListener {
    private static final String TAG = "LatinIME";
    // sent by KeyboardSwitcher at once after a keyboard load: engine language and shift state
    private static final int MSG_KEYBOARD_LOADED = 102;
    // sent by KeyboardSwitcher 50 ms after a keyboard load: candidates for the new keyboard
    private static final int MSG_LOAD_CANDIDATES = 1020;
    /**
     * Handler message ids. The delete repeat is rescheduled by its own handling, and the update is
     * a delayed, replaceable candidate refresh.
     */
    private static final int MSG_DELETE_REPEAT = 1;
    private static final int MSG_UPDATE_CANDIDATES = 2;
    // sent by CloudCandidatesController with the cloud word of the pinyin asked for
    private static final int MSG_CLOUD_CANDIDATE = 1023;
    /**
     * Milliseconds between repeated deletes while the delete key is held.
     */
    private static final int DELETE_REPEAT_INTERVAL = 50;
    /**
     * How many candidates each Chinese engine query asks for.
     */
    private static final int CANDIDATE_PAGE = 12;
    /**
     * The mode switched to by code -111. isChineseComposeMode leaves it out, and
     * onKeyboardModeChanged keeps handwriting active only while it is the mode.
     */
    private static final int MODE_HANDWRITE = 335548416;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    private static LatinIME instance;

    private ThemeManager themeManager;
    private KeyboardSwitcher keyboardSwitcher;
    private EditWord editWord;
    private CandidateWordPresenter presenter;
    private InputHandler inputHandler;
    private RoundCornerScreenAdapter roundCornerAdapter;
    private CloudCandidatesController cloudController;
    // the cloud word shown for the pinyin now typed; it covers all of that pinyin
    private String cloudWord;
    private MyOrientationDetector orientationDetector;

    private InputView inputView;
    private LatinKeyboardView keyboardView;
    private CandidateViewContainer candidateContainer;
    private HorizontalCandidateView candidateView;
    private VerticalCandidateView verticalView;
    private MatrixCandidateView matrixView;
    private RelativeLayout keyboardContainer;
    private View toggleButton;
    private HandWriteView handWriteView;
    /**
     * Saved at inflation so the handwriting view can be put back into the keyboard container with
     * its original parameters.
     */
    private ViewGroup.LayoutParams handWriteParams;
    private SymbolViewController symbolViewController;
    private EmotionMainController emotionMainController;
    private KeyboardPreferencesGuideController preferencesGuide;
    private VoiceInputController voiceInputController;
    private VoiceInputPopup voiceInputPopup;
    private FullScreenHandWritePopup fullScreenHandWritePopup;
    private MonitorScreenTouchPopup monitorScreenTouchPopup;

    /**
     * The editor of the current input. It is null before the first onStartInput, and candidate
     * requests are refused while it is null.
     */
    private EditorInfo editorInfo;
    /**
     * The request whose presenter answer may be shown. onCandidateWordsUpdated compares identity,
     * so replacing it drops every answer for an older request.
     */
    private ImeInfo imeState = new ImeInfo();
    /**
     * What the bar now shows. clearCandidateBar sets it to STATE_IDLE, and Chinese queries and
     * handwriting results set it to STATE_INPUT.
     */
    private CandidateWordPresenter.CandidateState candidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;
    /**
     * Highest text-extraction task applied so far; results with a lower id are dropped.
     */
    private int latestTaskId;
    // raised when the candidate bar is cleared, so text read before that is not used
    private volatile int candidateGeneration;
    /**
     * False until a character is typed. Until then STATE_PREDICT answers are dropped, so an empty
     * field does not get predictions.
     */
    private boolean predictionEnabled;
    /**
     * A keyboard rebuild asked for while the voice overlay showed; applyPendingKeyboardRefresh
     * runs it later.
     */
    private boolean pendingKeyboardRefresh;
    /**
     * While true, candidate queries and presenter answers are ignored; the bar belongs to
     * handwriting results.
     */
    private boolean handWriteActive;
    /**
     * Handwriting candidates are shown but none has been committed yet; onHandWriteSessionEnd
     * commits the first one.
     */
    private boolean handWritePending;
    /**
     * While the voice popup shows, isCandidateEnabled reports false.
     */
    private boolean voiceShown;
    private boolean inputViewStarted;
    /**
     * Trimmed text of the last non-blank commit, passed to the presenter in each ImeInfo.
     */
    private String lastCommittedWord = "";

    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // published first: the views read it while they are inflated
        instance = this;
        // The theme is loaded before the keyboard switcher is created.
        themeManager = new ThemeManager();
        themeManager.updateThemeResource(this);
        keyboardSwitcher = new KeyboardSwitcher(this);
        LanguageSwitcher languageSwitcher = LanguageSwitcher.getInstance();
        languageSwitcher.refreshLocaleList();
        keyboardSwitcher.setLanguageSwitcher(languageSwitcher);
        editWord = new EditWord();
        presenter = new CandidateWordPresenter(this);
        // The handler must exist before the cloud controller, which is given it to post
        // MSG_CLOUD_CANDIDATE.
        inputHandler = new InputHandler(this);
        cloudController = new CloudCandidatesController(inputHandler);
        // The processor is set before register, so the first change already has a handler.
        SettingsChangeObserver.getInstance().setProcessor(new SettingsChangeObserver.SettingsChangeProcessor() {
            @Override
            protected void onAutoCapChanged() {
                updateShiftState();
            }

            @Override
            protected void onCloudCandidateChanged(String key) {
                cloudController.onSettingChanged(key);
            }
        });
        SettingsChangeObserver.getInstance().register();
        roundCornerAdapter = new RoundCornerScreenAdapter(this);
        orientationDetector = new MyOrientationDetector(this);
        // Rotation is read once at start; listening starts only if the device can report
        // orientation.
        orientationDetector.refreshRotation();
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }
        Engine.getInstance().loadFstDictIfNeed();
    }

    @Override
    public View onCreateInputView() {
        // the views cast their context to LatinIME, so the inflater must carry the service itself
        inputView = (InputView) LayoutInflater.from(this).cloneInContext(this).inflate(R.layout.input_view, null);
        keyboardView = inputView.getKeyboardView();
        candidateContainer = (CandidateViewContainer) inputView.findViewById(R.id.candidate_layout_root);
        candidateView = candidateContainer.getCurrentShowCandidateView();
        verticalView = (VerticalCandidateView) inputView.findViewById(R.id.candidatesVert);
        matrixView = (MatrixCandidateView) inputView.findViewById(R.id.candidatesMatrix);
        keyboardContainer = (RelativeLayout) inputView.findViewById(R.id.keyboard_container);
        toggleButton = inputView.findViewById(R.id.toggle_btn);
        handWriteView = (HandWriteView) inputView.findViewById(R.id.hand_write_view);
        // Layout parameters saved before the view can be detached; code -133 uses them to re-add
        // it.
        handWriteParams = handWriteView.getLayoutParams();

        keyboardView.setService(this);
        keyboardView.setKeyboardSwitcher(keyboardSwitcher);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setVerticalBalloonHintCommitListener(this);
        keyboardView.setPopupWinTextCommitListener(this);
        // Proximity correction is turned on, so the view may use the keyboard's proximity grid.
        keyboardView.setProximityCorrectionEnabled(true);
        candidateView.setService(this);
        verticalView.setService(this);
        matrixView.setService(this);
        if (toggleButton != null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMatrixCandidates();
                }
            });
        }
        // The switcher gets the views it loads keyboards into only after inflation, so mode
        // switches before this have no view to work on.
        keyboardSwitcher.setKeyboardView(keyboardView);
        keyboardSwitcher.setCandidateView(matrixView);
        keyboardSwitcher.setAuxView(handWriteView);
        handWriteView.setService(this);

        symbolViewController = new SymbolViewController(this, inputView.findViewById(R.id.symbol_pager_layout),
                inputView.findViewById(R.id.symbol_tab_layout));
        emotionMainController = new EmotionMainController(inputView.findViewById(R.id.emoticon_tab_host_root));
        // The input view takes touches, and its visible area is computed once at creation.
        inputView.setTouchable(true);
        inputView.updateVisibleRect();
        preferencesGuide = new KeyboardPreferencesGuideController();
        return inputView;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Kept even when no input view starts, so editor checks have the current field.
        editorInfo = attribute;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        editorInfo = info;
        // The old composition and bar are dropped before the null checks, so a new or restarted
        // field never shows the previous field's word.
        inputViewStarted = true;
        TextEntryState.reset();
        resetComposingState();
        clearCandidateBar();
        if (inputView == null || info == null) {
            return;
        }
        // While the preferences guide shows, no keyboard mode is loaded and entry is not marked
        // started.
        if (preferencesGuide != null && preferencesGuide.show(info, restarting)) {
            return;
        }
        // The keyboard follows the editor type, starting from the layout saved in preferences.
        keyboardSwitcher.loadModeForEditor(info, KeyboardStatePref.getInstance().getKeyboardLayout());
        TextEntryState.markEntryStarted();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        inputViewStarted = false;
        // The composition is kept in the field, not dropped, before the view goes away.
        finishComposingInput();
        // Stopped here; otherwise a held delete would keep deleting in the next field.
        stopRepeatDelete();
        presenter.onKeyboardHidden();
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        resetComposingState();
        // Text cached for the ended field is written out.
        InputTextCache.flushPendingInputTexts(true);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Without a composition, or when the editor reports no composing range, only the bar is
        // refreshed.
        if (!isComposing() || candidatesStart < 0) {
            if (!isComposing()) {
                // a cursor move outside a composition refreshes the bar for the text now around it
                requestCandidates(false);
            }
            return;
        }
        // Example: composing text at 10 to 15. A selection, or a cursor at 9 or 16, ends
        // composing; a cursor at 12 stays inside.
        if (newSelStart != newSelEnd || newSelStart < candidatesStart || newSelStart > candidatesEnd) {
            // the cursor left the composing text: keep the text as it stands
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            resetComposingState();
            clearCandidateBar();
            return;
        }
        // Example: start 10, cursor 12 gives index 2 and CURSOR_MOVE. Back at 15 (the end) the
        // state returns to NORMAL.
        if (newSelStart != candidatesEnd) {
            editWord.setCursorIndex(newSelStart - candidatesStart);
            editWord.setState(EditWord.EditWordState.CURSOR_MOVE);
        } else if (editWord.isCurrentState(EditWord.EditWordState.CURSOR_MOVE)) {
            editWord.setState(EditWord.EditWordState.NORMAL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forced, so cached keyboards built for the old size are rebuilt.
        refreshKeyboard(true);
    }

    @Override
    public void onDestroy() {
        if (instance != this) {
            // a second call (the shutdown broadcast runs the lifecycle method itself)
            return;
        }
        // Repeats and listeners stop first; the user dictionary is saved before instance is
        // cleared for the last time.
        stopRepeatDelete();
        presenter.unregisterClipListener();
        SettingsChangeObserver.getInstance().unregister();
        cloudController.stop();
        roundCornerAdapter.release();
        orientationDetector.disable();
        if (voiceInputPopup != null) {
            voiceInputPopup.releaseRecognizer();
        }
        if (voiceInputController != null) {
            voiceInputController.release();
        }
        if (handWriteView != null) {
            handWriteView.recycleBitmap();
        }
        HandWriteManager.getInstance().uninit(true);
        Engine.getInstance().saveUserData(this);
        instance = null;
        super.onDestroy();
    }

    // ---------------------------------------------------------------- keys

    @Override
    public void onPress(int primaryCode) {
        playKeyClick(primaryCode);
        // The codes onKey2 sends to shift and to the language switch close any preview bubble when
        // pressed.
        if (primaryCode == -1 || primaryCode == -120) {
            cancelPopupBubble();
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        // Only the code that onKey2 routes to delete ends auto-repeat on release.
        if (primaryCode == -5) {
            stopRepeatDelete();
        }
    }

    @Override
    public void onRelease() {
        stopRepeatDelete();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // -1, -1 means no touch point, which editWord receives for typed characters.
        onKey2(primaryCode, keyCodes, -1, -1);
    }

    @Override
    public void onKey2(int primaryCode, int[] keyCodes, int x, int y) {
        Logger.logDebug(TAG, "onKey " + primaryCode);
        // Every code is reported with the mode it was typed in, before it is handled.
        HwReportManager.getInstance().reportValidKeyCode(primaryCode, keyboardSwitcher.getCurrentMode(), 1);
        switch (primaryCode) {
            case -5:
                handleDelete();
                break;
            case 32:
                handleSpace();
                break;
            case 10:
                handleEnter();
                break;
            case -1:
                handleShift();
                break;
            case -101:
                setCapsLock(true);
                break;
            case -2:
                finishComposingInput();
                // These switch codes end the composition first, so the typed word is kept before
                // the keyboard changes.
                if (keyboardSwitcher.isSymbolPanel()) {
                    backToMasterKeyboard();
                } else {
                    keyboardSwitcher.switchModeForEditor(editorInfo);
                }
                break;
            case -302:
                finishComposingInput();
                // On a symbol keyboard the code flips the symbol page; elsewhere the editor picks
                // the mode.
                if (keyboardSwitcher.isSymbolInput()) {
                    keyboardSwitcher.toggleSymbolPage();
                } else {
                    keyboardSwitcher.switchModeForEditor(editorInfo);
                }
                break;
            case -301:
            case -110:
                finishComposingInput();
                backToMasterKeyboard();
                break;
            case -114:
                // Only flips the stored preference; no keyboard is switched here.
                KeyboardStatePref.getInstance().setSymbolLock(!KeyboardStatePref.getInstance().isSymbolLock());
                break;
            case -120:
                finishComposingInput();
                // The switcher decides the next mode for this editor when the language changes.
                keyboardSwitcher.switchMode(keyboardSwitcher.getNextModeOnLanguageSwitch(editorInfo));
                break;
            case -111:
                finishComposingInput();
                keyboardSwitcher.switchMode(MODE_HANDWRITE);
                break;
            case -118:
                finishComposingInput();
                // The mode depends on whether the master keyboard is the Tibetan one.
                keyboardSwitcher.switchMode(keyboardSwitcher.isMasterBo() ? 11538432 : 1052672);
                break;
            case -117:
                showEmotionPanel();
                break;
            case -103:
                startVoiceInput();
                break;
            case -126:
                inputText("0");
                break;
            case -108:
                // On the Chinese nine-key keyboard this key types an apostrophe, which separates
                // pinyin syllables; elsewhere it types 1.
                inputText(isChineseComposeMode() && keyboardSwitcher.isNineKeyMode() ? "'" : "1");
                break;
            case -6:
                // Alt exists only on Latin keyboards, so the code is ignored on others.
                if (getLatinKeyboard() != null) {
                    getLatinKeyboard().toggleAlt();
                    keyboardView.invalidateKeyboard();
                }
                break;
            case -112:
            case -113:
                toggleMatrixCandidates();
                break;
            case -125:
                resetComposing();
                break;
            case -133:
                // Handwriting is left and entered again so the new full-screen setting takes
                // effect. When leaving full screen, a detached handwriting view is put back into
                // the keyboard container first.
                boolean fullScreen = !KeyboardStatePref.getInstance().isFullScreenHandwrite();
                KeyboardStatePref.getInstance().setFullScreenHandwrite(fullScreen);
                keyboardView.applyHandwriteSetting(fullScreen);
                exitHandWriteMode();
                if (!fullScreen && handWriteView.getParent() == null) {
                    handWriteView.setFullScreen(false);
                    keyboardContainer.addView(handWriteView, handWriteParams);
                }
                enterHandWriteMode();
                break;
            default:
                // Positive codes are characters. Other negative codes are only logged.
                if (primaryCode > 0) {
                    handleCharacter(primaryCode, x, y);
                } else {
                    Logger.logDebug(TAG, "onKey unhandled code " + primaryCode);
                }
                break;
        }
    }

    @Override
    public void onText(CharSequence text) {
        // Goes through inputText, so a one-character text follows the composing rules of a typed
        // key.
        if (text != null) {
            inputText(text.toString());
        }
    }

    @Override
    public void onCommitBalloonHint(CharSequence text) {
        if (text == null) {
            return;
        }
        if (keyboardSwitcher.isNineKeyMode() && text.length() == 1 && Character.isDigit(text.charAt(0))) {
            // a held 9-key key types its digit: a digit typed as a character there is a key's code
            commitText(text.toString());
            return;
        }
        inputText(text.toString());
    }

    @Override
    public void onTextCommit(String text) {
        inputText(text);
    }

    @Override
    public void onModeSelected(int mode) {
        if (mode == -1001) {
            // the switch bubble's emoji item
            showEmotionPanel();
            return;
        }
        // The word is kept before the chosen keyboard appears.
        finishComposingInput();
        keyboardSwitcher.switchMode(mode);
    }

    private void showEmotionPanel() {
        finishComposingInput();
        // The emoji panel gets its own keyboard mode, and its controller is then shown.
        keyboardSwitcher.switchMode(12582912);
        emotionMainController.show();
    }

    @Override
    public void onDismissed() {
        if (keyboardView != null) {
            keyboardView.invalidateKeyboard();
        }
    }

    @Override
    public void swipeLeft() {
        if (candidateView != null) {
            candidateView.startLeftMoveCandidate();
        }
    }

    @Override
    public void swipeRight() {
        if (candidateView != null) {
            candidateView.startRightMoveCandidate();
        }
    }

    @Override
    public void swipeDown() {
        // Swiping down hides the input method window.
        requestHideSelf(0);
    }

    @Override
    public void swipeUp() {
        // The expanded list opens only when there is something to show.
        if (!currentSuggestions().isEmpty()) {
            toggleMatrixCandidates();
        }
    }

    @Override
    public void onGestureStart() {
        cancelPopupBubble();
    }

    @Override
    public void onGestureEnd() {
        updateShiftState();
    }

    @Override
    public void onGestureCancelled() {
        stopRepeatDelete();
    }

    @Override
    public void onModeChange(int type) {
        onModeSelected(type);
    }

    @Override
    public void onCancelled() {
        stopRepeatDelete();
        // Any delayed candidate update is cancelled along with the delete repeat.
        inputHandler.removeMessages(MSG_UPDATE_CANDIDATES);
    }

    @Override
    public void startDeleteRepeat(int delay) {
        startRepeatDelete(delay);
    }

    @Override
    public void onSwipeDelete() {
        // A composition is dropped whole; otherwise the last word is deleted.
        stopRepeatDelete();
        if (isComposing()) {
            resetComposing();
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // Only the last 64 characters are read, so a longer word is deleted only in part.
        CharSequence before = ic.getTextBeforeCursor(64, 0);
        if (TextUtils.isEmpty(before)) {
            return;
        }
        // the last word and the spaces after it
        int end = before.length();
        int start = end;
        // Example: "hello world  " loses its two trailing spaces and then "world", so 7 characters
        // are deleted.
        while (start > 0 && Character.isWhitespace(before.charAt(start - 1))) {
            start--;
        }
        while (start > 0 && !Character.isWhitespace(before.charAt(start - 1))) {
            start--;
        }
        ic.deleteSurroundingText(end - start, 0);
        requestCandidates(false);
    }

    @Override
    public void onDeleteKeyUp() {
        stopRepeatDelete();
    }

    @Override
    public void onRepeatKey() {
        handleDelete();
    }

    public void startRepeatDelete(int delayMs) {
        // Any pending repeat is removed first, so two chains never run at once; a negative delay
        // counts as 0.
        inputHandler.removeMessages(MSG_DELETE_REPEAT);
        inputHandler.sendEmptyMessageDelayed(MSG_DELETE_REPEAT, Math.max(delayMs, 0));
    }

    public void stopRepeatDelete() {
        if (inputHandler != null) {
            inputHandler.removeMessages(MSG_DELETE_REPEAT);
        }
    }

    public void handleDeleteOperate() {
        handleDelete();
    }

    public void handleVoiceDelete() {
        handleDelete();
    }

    private void handleCharacter(int code, int x, int y) {
        // The code is narrowed to one UTF-16 unit.
        char c = (char) code;
        // Typing enables predictions, which onCandidateWordsUpdated had been dropping.
        predictionEnabled = true;
        TextEntryState.onCharTyped(c, false);
        if (isChineseComposeMode()) {
            // On nine-key and stroke keyboards, digits are input letters and go into the
            // composition.
            boolean digits = keyboardSwitcher.isNineKeyMode() || keyboardSwitcher.isStrokeMode();
            // An apostrophe joins the pinyin only within a composition; at the start it is
            // committed like any other character.
            if (Character.isLetter(c) || (digits && Character.isDigit(c)) || (c == '\'' && isComposing())) {
                // At the length limit further input letters are ignored, not committed.
                if (isInputLengthExceeded()) {
                    return;
                }
                // Pinyin is stored lower case; the touch point goes with the character for the
                // engine.
                editWord.addCharacter(editWord.getState(), Character.toLowerCase(c), x, y);
                updateCandidates();
                return;
            }
            // Any other character first commits the composition (the first candidate or the input
            // as typed) and then itself.
            pressZeroKey();
            commitString(String.valueOf(c));
            return;
        }
        if (isTibetanInput(c)) {
            if (isInputLengthExceeded()) {
                return;
            }
            editWord.addCharacter(EditWord.EditWordState.NORMAL, c, x, y);
            // a vowel sign typed before a subjoined letter is put back in written order
            String text = editWord.getEditText();
            // Only the last three characters are corrected; a shorter word is taken whole.
            String tail = text.substring(Math.max(0, text.length() - 3));
            editWord.replaceEditText(tail, TibetanCorrect.getCorrection(tail));
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.setComposingText(editWord.getEditText(), 1);
            }
            // Tibetan words are not Chinese composing, so requestCandidates handles their bar.
            requestCandidates(false);
            return;
        }
        if (isLatinComposeMode() && (Character.isLetter(c) || (c == '\'' && isComposing()))) {
            if (isInputLengthExceeded()) {
                return;
            }
            LatinKeyboard keyboard = getLatinKeyboard();
            // Shift or caps lock makes the letter upper case before it joins the word.
            boolean upper = keyboard != null && (keyboard.isShiftOn() || keyboard.isCapsLocked());
            editWord.addCharacter(EditWord.EditWordState.NORMAL, upper ? Character.toUpperCase(c) : c, x, y);
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.setComposingText(editWord.getEditText(), 1);
            }
            // A one-time shift is released after one letter; a locked shift stays.
            if (keyboard != null && keyboard.isShiftOn() && !keyboard.isShiftLocked()) {
                setShift(false);
            }
            requestCandidates(false);
            return;
        }
        // Characters outside every composing mode end any composition and go in as they are, and
        // the shift state is then checked again.
        pressZeroKey();
        commitString(String.valueOf(c));
        updateShiftState();
    }

    private void handleDelete() {
        if (isChineseComposing()) {
            // The slide-delete guide may appear the first time delete is used during Chinese
            // composing.
            GuideController.getInstance().showSlideDeleteGuide(candidateState, keyboardSwitcher.getCurrentMode());
            editWord.deleteText(editWord.getState(), false);
            // Once the last input is gone, the composing region in the field is emptied and the
            // state reset.
            editWord.analyzeDeleteState();
            if (isComposing()) {
                updateCandidates();
            } else {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.setComposingText("", 1);
                }
                resetComposing();
            }
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        if (isComposing()) {
            // A Latin or Tibetan word loses its last character, and the field shows the shorter
            // word.
            editWord.deleteText(EditWord.EditWordState.NORMAL, false);
            if (ic != null) {
                ic.setComposingText(editWord.getEditText(), 1);
            }
            if (!isComposing()) {
                // An emptied word is reset so its state does not carry over.
                editWord.reset();
            }
            requestCandidates(false);
            return;
        }
        if (ic == null) {
            return;
        }
        CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            // Committing empty text replaces the selection, which deletes it.
            ic.commitText("", 1);
        } else {
            CharSequence before = ic.getTextBeforeCursor(2, 0);
            // Two characters are deleted when the last two form a surrogate pair, so a character
            // outside the basic plane is removed whole.
            int count = before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0),
                    before.charAt(1)) ? 2 : 1;
            ic.deleteSurroundingText(count, 0);
        }
        updateShiftState();
        requestCandidates(false);
    }

    private void handleSpace() {
        TextEntryState.onCharTyped(' ', false);
        if (isChineseComposing()) {
            List<CandidateWord> words = currentSuggestions();
            if (!words.isEmpty()) {
                // A candidate selected in the bar is used when its index is valid; otherwise the
                // first. Example: selected index 3 with 2 words falls back to 0.
                int index = candidateView != null && candidateView.getSelectedIndex() > 0
                        && candidateView.getSelectedIndex() < words.size() ? candidateView.getSelectedIndex() : 0;
                handleCandidateClick(index, words.get(index), false);
            } else {
                // With an empty bar the composed input is committed as it is shown.
                commitComposingAsTyped();
            }
            return;
        }
        if (isComposing()) {
            String word = editWord.getEditText();
            // The state is reset before committing; commitText then replaces the composing region,
            // so the word appears once with the space after it.
            resetComposingState();
            commitString(word + " ");
            lastCommittedWord = word;
        } else {
            commitString(" ");
        }
        updateShiftState();
        requestCandidates(false);
    }

    private void handleEnter() {
        if (isComposing()) {
            // Enter only commits the composition. It does not also send a newline or the editor
            // action.
            commitComposingAsTyped();
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (EditViewUtil.isActionEnabled(editorInfo)) {
            // With an action enabled for the field, only the action bits of imeOptions are sent.
            ic.performEditorAction(editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
        } else {
            commitString("\n");
        }
    }

    private void handleShift() {
        LatinKeyboard keyboard = getLatinKeyboard();
        if (keyboard == null) {
            return;
        }
        // While shift or caps is locked, shift only unlocks it.
        if (keyboard.isShiftLocked() || keyboard.isCapsLocked()) {
            setCapsLock(false);
            return;
        }
        GuideController.getInstance().showShiftKeyGuide(keyboardSwitcher.getCurrentMode());
        keyboard.toggleShift();
        keyboardView.setShiftState(keyboard.isShiftOn());
        keyboardView.updateShiftState();
        keyboardView.invalidateKeyboard();
    }

    private void setShift(boolean on) {
        LatinKeyboard keyboard = getLatinKeyboard();
        // A locked shift is never changed here, so auto-capitalisation cannot undo caps lock.
        if (keyboard == null || keyboard.isShiftLocked()) {
            return;
        }
        keyboard.setShiftState(on);
        keyboardView.setShiftState(on);
        keyboardView.invalidateKeyboard();
    }

    private void setCapsLock(boolean locked) {
        LatinKeyboard keyboard = getLatinKeyboard();
        if (keyboard == null) {
            return;
        }
        // Lock and shift are set on both the view and the keyboard, so the drawn keys match the
        // case of typed letters.
        keyboardView.setShiftLocked(locked);
        keyboardView.setCapsLockState(locked);
        keyboard.setShiftState(locked);
        keyboardView.setShiftState(locked);
        keyboardView.updateShiftState();
        keyboardView.invalidateKeyboard();
    }

    /**
     * Capitalises the next letter at the start of a sentence of a Latin keyboard when the
     * auto-capitalisation setting is on.
     */
    private void updateShiftState() {
        LatinKeyboard keyboard = getLatinKeyboard();
        // Auto-cap never changes shift during a word or on non-Latin keyboards.
        if (keyboard == null || keyboard.isShiftLocked() || !isLatinComposeMode() || isComposing()) {
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        boolean caps = false;
        if (ic != null && editorInfo != null && Settings.getInstance().isAutoCap()
                && editorInfo.inputType != EditorInfo.TYPE_NULL) {
            // Any nonzero caps mode the editor reports turns shift on; a TYPE_NULL editor gets
            // none.
            caps = ic.getCursorCapsMode(editorInfo.inputType) != 0;
        }
        setShift(caps);
    }

    private LatinKeyboard getLatinKeyboard() {
        // Only a LatinKeyboard carries shift, caps and alt, so other keyboards give null and the
        // shift code paths do nothing.
        if (keyboardView != null && keyboardView.getKeyboard() instanceof LatinKeyboard) {
            return (LatinKeyboard) keyboardView.getKeyboard();
        }
        return null;
    }

    private void backToMasterKeyboard() {
        int mode = keyboardSwitcher.getMasterMode();
        // When no master mode is known, the layout saved in preferences is used.
        keyboardSwitcher.switchMode(mode != 0 ? mode : KeyboardStatePref.getInstance().getKeyboardLayout());
    }

    // ---------------------------------------------------------------- composing

    private static KmxLanguage languageOfMode(int mode) {
        // The four high bits (mask 0xf0000000) choose the engine language through this case table.
        // Any other value returns null, which onKeyboardSwitch treats as no language.
        switch (mode & 0xf0000000) {
            case 268435456:
                return KmxLanguage.CS_LANG_CHS;
            case 536870912:
                return KmxLanguage.CS_LANG_ENGLISH;
            case 805306368:
                return KmxLanguage.CS_LANG_CHT;
            case 1073741824:
                return KmxLanguage.CS_LANG_BO;
            default:
                return null;
        }
    }

    /**
     * Pinyin and stroke keyboards compose through the engine.
     */
    private boolean isChineseComposeMode() {
        int mode = keyboardSwitcher.getCurrentMode();
        KmxLanguage language = languageOfMode(mode);
        // Chinese composing needs a Chinese language and nonzero bits under the mask 0xf000000. It
        // excludes the handwriting mode and symbol input.
        return (language == KmxLanguage.CS_LANG_CHS || language == KmxLanguage.CS_LANG_CHT)
                && (mode & 0xf000000) != 0 && mode != MODE_HANDWRITE && !keyboardSwitcher.isSymbolInput();
    }

    /**
     * Latin keyboards compose a word and ask the English association for completions; password
     * fields take letters as they are.
     */
    private boolean isLatinComposeMode() {
        // Password modes and password input types take letters directly, without composing.
        return keyboardSwitcher.isLatinFamily() && !keyboardSwitcher.isPasswordMode()
                && !keyboardSwitcher.isPasswordInputType(editorInfo);
    }

    /**
     * Tibetan letters, vowel signs and subjoined letters compose a word; the tsheg only within one.
     */
    private boolean isTibetanInput(char c) {
        return keyboardSwitcher.isTibetanMode() && ((c >= '\u0F40' && c <= '\u0FBC') || (c == '\u0F0B' && isComposing()));
    }

    private boolean isChineseComposing() {
        return isComposing() && isChineseComposeMode();
    }

    /**
     * The input not yet matched by the Hanzi fixed so far. Example: text "nihaoma" with stack
     * pinyin "nihao" leaves "ma"; a stack as long as the text leaves "".
     */
    private String getRemainingInput() {
        String text = editWord.getEditText();
        int stackLength = editWord.getStackPinyin().length();
        return stackLength < text.length() ? text.substring(stackLength) : "";
    }

    private boolean isDigitInput() {
        return keyboardSwitcher.isNineKeyMode() || keyboardSwitcher.isStrokeMode();
    }

    public boolean isComposing() {
        return editWord != null && editWord.getLength() > 0;
    }

    public boolean isNormalEditState() {
        return editWord.isCurrentState(EditWord.EditWordState.NORMAL);
    }

    public boolean isInputLengthExceeded() {
        // The limit depends on the keyboard. Checking before a character is added keeps the length
        // from ever passing it.
        int limit = keyboardSwitcher.isStrokeMode() ? Engine.MAX_STROKE_INPUT_LENGTH
                : keyboardSwitcher.isNineKeyMode() ? Engine.MAX_PINYIN_LENGTH_FOR_9KEY
                : Engine.MAX_PINYIN_LENGTH_FOR_QUERY;
        return editWord.getLength() >= limit;
    }

    public boolean isApostropheAllowed() {
        // An apostrophe may follow a composition but not another apostrophe.
        return isComposing() && !editWord.getEditText().endsWith("'");
    }

    public EditWord getEditWord() {
        return editWord;
    }

    public EditWord.EditWordState getInputMode() {
        return editWord.getState();
    }

    public void setEditWordState(EditWord.EditWordState state) {
        editWord.setState(state);
    }

    /**
     * Queries the engine for the pinyin or stroke input still composed and shows the result.
     */
    public void updateCandidates() {
        queryEngine(-1);
    }

    /**
     * @param spellingIndex the spelling chosen in the vertical list of the nine-key keyboard, -1
     *                      for none
     */
    private void queryEngine(int spellingIndex) {
        // A direct query replaces any delayed update that was still pending.
        inputHandler.removeMessages(MSG_UPDATE_CANDIDATES);
        if (handWriteActive) {
            return;
        }
        if (!isComposing()) {
            clearCandidateBar();
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        // Outside Chinese composing, the field shows the raw word and the normal candidate path
        // takes over.
        if (!isChineseComposeMode()) {
            if (ic != null) {
                ic.setComposingText(editWord.getEditText(), 1);
            }
            requestCandidates(false);
            return;
        }
        Engine engine = Engine.getInstance();
        // Up to 32 characters before the cursor go to the engine as context.
        CharSequence before = ic == null ? null : ic.getTextBeforeCursor(32, 0);
        List<CandidateWord> words = engine.getCandidate(before == null ? "" : before.toString(), getRemainingInput(),
                0, spellingIndex, CANDIDATE_PAGE, false, isDigitInput(), null,
                editWord.getHanZiWordStack().isEmpty(), false);
        // The matched pinyin segments replace the old ones for each query.
        editWord.getSegments().clear();
        editWord.getSegments().addAll(engine.getMatchedPinyinList());
        // Raised before the words are shown, so any presenter answer still in flight is dropped.
        invalidateCandidateRequests();
        candidateState = CandidateWordPresenter.CandidateState.STATE_INPUT;
        imeState.setComposingText(editWord.getEditText());
        showSuggestions(words == null ? new ArrayList<CandidateWord>() : words);
        // A cloud word from the previous input no longer applies; a query for the new remaining
        // input is sent when cloud candidates are enabled.
        cloudWord = null;
        if (cloudController.isEnabled() && keyboardSwitcher.isPinyinMode()) {
            cloudController.query(keyboardSwitcher.isNineKeyMode() ? 2 : 1, getRemainingInput(), getCurrentPackageName());
        }
        // On the nine-key keyboard the possible spellings of the digits fill the vertical list.
        if (keyboardSwitcher.isNineKeyMode()) {
            List<CandidateWord> spellings = new ArrayList<>();
            for (String spelling : engine.getDigitPinyinMatchResult().getPinyinMatchResult()) {
                spellings.add(new CandidateWord(spelling, 4));
            }
            if (verticalView != null) {
                verticalView.setSuggestions(spellings, false);
            }
        }
        if (ic != null) {
            // The field is updated last, after the engine has read the digits, so the shown
            // spelling is the latest.
            ic.setComposingText(getShownText(), 1);
        }
    }

    /**
     * The composition as the field shows it: on the nine-key keyboard the digits are shown as the
     * spelling the engine reads from them.
     */
    private String getShownText() {
        CharSequence composition = Engine.getInstance().getDigitPinyinMatchResult().getPinYinComposition();
        if (keyboardSwitcher.isNineKeyMode() && !TextUtils.isEmpty(composition)) {
            // Example: stack pinyin "ni" and engine composition "hao" show "nihao" in place of the
            // typed digits.
            return editWord.getStackPinyin() + composition;
        }
        return editWord.getEditText();
    }

    private void commitComposingAsTyped() {
        String text = getShownText();
        // The state is reset before committing, so commitText replaces the composing region and
        // editWord is empty afterwards.
        resetComposingState();
        commitString(text);
        clearCandidateBar();
        requestCandidates(false);
    }

    /**
     * Ends the composition before other text goes in: Chinese input commits the first candidate
     * (or the input as typed), Latin input keeps the word.
     */
    public void pressZeroKey() {
        if (!isComposing()) {
            return;
        }
        String text = getShownText();
        if (isChineseComposing()) {
            List<CandidateWord> words = currentSuggestions();
            if (!words.isEmpty()) {
                // Example: Hanzi already fixed "你" plus first candidate "好" commits "你好".
                text = editWord.getHanZiText() + words.get(0).resolveText();
            }
        }
        resetComposingState();
        // the bar and the 9-key spelling list showed the composition's words
        clearCandidateBar();
        commitString(text);
    }

    public void inputText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A single character goes through handleCharacter, so it can join a composition; longer
        // text first ends the composition.
        if (text.length() == 1) {
            handleCharacter(text.charAt(0), -1, -1);
            return;
        }
        pressZeroKey();
        commitString(text);
        requestCandidates(false);
    }

    public void commitText(String text) {
        // Cleared first, so onHandWriteSessionEnd does not commit handwriting a second time.
        handWritePending = false;
        pressZeroKey();
        commitString(text);
        requestCandidates(false);
    }

    public void commitString(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || text == null) {
            return;
        }
        ic.commitText(text, 1);
        // Only non-blank text is recorded; a lone space does not replace lastCommittedWord.
        if (!TextUtils.isEmpty(text.trim())) {
            lastCommittedWord = text.trim();
            SmartCandidateCache.updateRepeatCount(lastCommittedWord, true);
        }
    }

    public void finishComposingInput() {
        handWritePending = false;
        if (isComposing()) {
            String text = getShownText();
            resetComposingState();
            // Latin and Tibetan words stay in the field as typed; Chinese input commits its shown
            // spelling.
            if (!isChineseComposeMode()) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    ic.finishComposingText();
                    lastCommittedWord = text;
                }
            } else {
                commitString(text);
            }
        }
        clearCandidateBar();
    }

    public boolean hasPendingInput() {
        return handWritePending || isComposing();
    }

    /**
     * Drops the composition without committing it (a rotation or a reset key).
     */
    public void resetComposing() {
        InputConnection ic = getCurrentInputConnection();
        // The field's composing region is emptied only when there was a composition.
        if (ic != null && isComposing()) {
            ic.setComposingText("", 1);
        }
        resetComposingState();
        clearCandidateBar();
    }

    private void resetComposingState() {
        if (editWord != null) {
            editWord.reset();
        }
        // The engine's match result is reset too, so the next query starts clean.
        Engine.getInstance().resetMatchResult();
    }

    // ---------------------------------------------------------------- candidates

    private List<CandidateWord> currentSuggestions() {
        if (candidateView == null || candidateView.getSuggestions() == null) {
            return new ArrayList<>();
        }
        // Returns a copy, so callers may add to it (as showCloudCandidate does) without changing
        // the view's list.
        return new ArrayList<>(candidateView.getSuggestions());
    }

    private void showSuggestions(List<CandidateWord> words) {
        if (candidateView != null) {
            candidateView.setSuggestions(words, 0);
        }
        // The expanded list is updated only while it shows; toggleMatrixCandidates fills it when
        // opened.
        if (matrixView != null && matrixView.getVisibility() == View.VISIBLE) {
            matrixView.setSuggestions(words, false);
        }
    }

    public void clearCandidateBar() {
        if (candidateView != null) {
            candidateView.setSuggestions(new ArrayList<CandidateWord>(), 0);
        }
        if (verticalView != null) {
            verticalView.setSuggestions(new ArrayList<CandidateWord>(), false);
        }
        if (matrixView != null) {
            // Clearing also closes the expanded list and invalidates in-flight requests.
            matrixView.setVisibility(View.GONE);
        }
        candidateState = CandidateWordPresenter.CandidateState.STATE_IDLE;
        invalidateCandidateRequests();
    }

    public void clearCandidateState() {
        resetComposing();
    }

    private void invalidateCandidateRequests() {
        candidateGeneration++;
        imeState = new ImeInfo();
    }

    /**
     * Reads the text around the cursor off the main thread, then asks the presenter for the
     * candidates of the current keyboard (association, prediction, completions).
     */
    private void requestCandidates(boolean doContentSensor) {
        // While Chinese composing or handwriting, the bar belongs to the engine or the recognizer,
        // so nothing is requested.
        if (editorInfo == null || isChineseComposing() || handWriteActive) {
            return;
        }
        if (keyboardSwitcher.isTibetanMode() && isComposing()) {
            // Tibetan words come from the engine, which routes them by the keyboard's language
            InputConnection ic = getCurrentInputConnection();
            CharSequence before = ic == null ? null : ic.getTextBeforeCursor(32, 0);
            List<CandidateWord> words = Engine.getInstance().getCandidate(before == null ? "" : before.toString(),
                    editWord.getEditText(), 0, -1, CANDIDATE_PAGE, false, false, null, true, false);
            invalidateCandidateRequests();
            candidateState = CandidateWordPresenter.CandidateState.STATE_INPUT;
            showSuggestions(words == null ? new ArrayList<CandidateWord>() : words);
            return;
        }
        // The generation is taken now; if the bar is cleared before the text arrives, the result
        // is dropped.
        final int generation = candidateGeneration;
        TaskExecutor.getInstance().submitTextExtractionTask(new TextExtractionRunnable(doContentSensor,
                new TextExtractionListener() {
                    @Override
                    public void onTextExtracted(int taskId, String before, String after, DialogText dialogText) {
                        if (generation == candidateGeneration) {
                            LatinIME.this.onTextExtracted(taskId, before, after, dialogText);
                        }
                    }
                }));
    }

    @Override
    public void onTextExtracted(final int taskId, final String before, final String after, final DialogText dialogText) {
        inputHandler.post(new Runnable() {
            @Override
            public void run() {
                // Results older than one already applied are dropped, as are those arriving after
                // the editor is gone or Chinese composing has started.
                if (taskId < latestTaskId || editorInfo == null || isChineseComposing()) {
                    return;
                }
                latestTaskId = taskId;
                ImeInfo info = new ImeInfo();
                info.setTaskId(taskId);
                info.setEditorInfo(editorInfo);
                info.setInputType(editorInfo.inputType);
                info.setFieldId(editorInfo.fieldId);
                info.setTextBeforeCursor(before == null ? "" : before);
                // Input text is the text before plus the text after the cursor, with null read as
                // empty.
                info.setInputText((before == null ? "" : before) + (after == null ? "" : after));
                info.setOriginText(before == null ? "" : before);
                InputTextCache.putInputText(editorInfo, info.getOriginText(), info.getInputText(), false);
                info.setComposingText(editWord.getEditText());
                info.setLastCommittedWord(lastCommittedWord);
                info.setInputStarted(inputViewStarted);
                info.setInputHasText(!TextUtils.isEmpty(info.getInputText()));
                info.setInputMode(keyboardSwitcher.isNineKeyMode());
                boolean secure = keyboardSwitcher.isPasswordInputType(editorInfo);
                // Password fields never get smart candidates. Smart input also needs the engine to
                // support it and dialog text to be present.
                info.setSmartCandidateAllowed(!secure && Settings.getInstance().isIntelligentStatementInput());
                info.setSmartInput(!secure && Settings.getInstance().isIntelligentStatementInput()
                        && Engine.getInstance().isSupportSmart() && dialogText != null);
                // Replacing imeState makes this request the only one whose answer
                // onCandidateWordsUpdated will show.
                imeState = info;
                presenter.loadCandidateWords(keyboardSwitcher.getCurrentMode(), info, dialogText);
            }
        });
    }

    @Override
    public void onCandidateWordsUpdated(final ImeInfo imeInfo, final CandidateWordPresenter.CandidateState state,
            final int showSmartSuggBtn, final List<CandidateWord> words) {
        inputHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the answer for the current imeState is shown, and none while Chinese
                // composing or handwriting.
                if (imeInfo == null || imeInfo != imeState || isChineseComposing() || handWriteActive) {
                    return;
                }
                // predictions wait until something was typed on the keyboard just loaded
                if (state == CandidateWordPresenter.CandidateState.STATE_PREDICT && !predictionEnabled) {
                    return;
                }
                candidateState = state;
                showSuggestions(words == null ? new ArrayList<CandidateWord>() : words);
                // Smart candidates show their guide; otherwise the cursor-move guide shows until
                // it has been seen.
                if (state == CandidateWordPresenter.CandidateState.STATE_SMART) {
                    GuideController.getInstance().showSmartCandidateGuide();
                } else if (!GuidePref.getInstance().isCursorMoveGuided()) {
                    GuideController.getInstance().showCursorMoveGuide(state, keyboardSwitcher);
                }
            }
        });
    }

    @Override
    public void onCandidateWordsResponse(final CandidateWordPresenter.ResponseCode resultCode,
            final CandidateWordPresenter.CandidateState state, int sourceType, boolean isHotWords,
            final List<CandidateWord> words) {
        inputHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCode != CandidateWordPresenter.ResponseCode.SUCCESS) {
                    Logger.logInfo(TAG, "candidate response " + resultCode);
                    return;
                }
                // These answers are shown only when nothing is composed and they are not empty;
                // they are not tied to imeState.
                if (isComposing() || words == null || words.isEmpty()) {
                    return;
                }
                candidateState = state;
                showSuggestions(words);
            }
        });
    }

    public CandidateWordPresenter.CandidateState getCandidateState() {
        return candidateState;
    }

    public List<CandidateWord> getMoreCandidates() {
        if (!isComposing()) {
            return null;
        }
        // The digit flag is set only for Chinese nine-key or stroke input.
        return Engine.getInstance().getMoreCandidate(null, isChineseComposeMode() && isDigitInput(), false, false);
    }

    public boolean hasMoreCandidates() {
        return isComposing() && Engine.getInstance().hasMoreCandidates();
    }

    public boolean isHasMoreCandidates() {
        return hasMoreCandidates();
    }

    public boolean isHighlightFirstCandidate() {
        // The first candidate is highlighted only while the bar holds Chinese engine results.
        return isChineseComposing() && candidateState == CandidateWordPresenter.CandidateState.STATE_INPUT;
    }

    public void handleCandidateClick(int index, CandidateWord word, boolean byTouch) {
        if (word == null) {
            return;
        }
        // A null text is read as empty.
        String text = word.resolveText() == null ? "" : word.resolveText().toString();
        if (isChineseComposing()) {
            // the engine's own choice number (the score), as the bar also holds words that are no engine choice
            pickChineseCandidate(word.getScore() < 0 ? index : word.getScore(), text, word.getFrequency());
        } else if (word.getIntention() != null) {
            // an intention candidate runs its query; the answers come back to the bar
            presenter.queryCandidateWords(word);
        } else {
            // e-mail suffix, prefix match, compute and contacts words replace the text typed for them
            String typed = word.getInputText() != null ? word.getInputText() : word.getSourceTag();
            InputConnection ic = getCurrentInputConnection();
            // When the word gives no delete length but the text before the cursor equals the text
            // typed for it, that text is removed. Example: typed "12+3" before the cursor and a
            // word committing "15" deletes 4 characters first.
            int delete = word.getDeleteLength();
            if (ic != null && delete == 0 && typed != null
                    && TextUtils.equals(ic.getTextBeforeCursor(typed.length(), 0), typed)) {
                delete = typed.length();
            }
            // The composing region is finished before deleting, so the delete removes the typed
            // characters and commitString adds the word separately.
            if (isComposing()) {
                resetComposingState();
            }
            if (ic != null && delete > 0) {
                ic.finishComposingText();
                ic.deleteSurroundingText(delete, 0);
            }
            commitString(word.getCommitText());
            // Latin picks raise the word's frequency and may add the automatic space.
            if (isLatinComposeMode()) {
                Engine.getInstance().updateWordFrequency(text);
            }
            if (isLatinComposeMode() && Settings.getInstance().isAutoInputSpace()) {
                commitString(" ");
            }
            presenter.addCandidate(word);
            requestCandidates(false);
        }
        // Index 0 is reported as the first candidate.
        reportCandidateClick(index, word, index == 0);
    }

    /**
     * A candidate covering the whole pinyin ends the composition; a shorter one is fixed in the
     * word and the rest of the pinyin is searched again.
     */
    private void pickChineseCandidate(int index, String text, int matchLength) {
        Engine engine = Engine.getInstance();
        String remaining = getRemainingInput();
        // Traditional Chinese candidates carry the length of input they cover as their frequency
        int pinyinLength = text.equals(cloudWord) ? remaining.length()
                : keyboardSwitcher.getLanguage() == KmxLanguage.CS_LANG_CHT ? matchLength
                : isDigitInput()
                ? engine.getPinyinNineKeyLengthOfCandidate(index, text, true)
                : engine.getPinyinLengthOfCandidate(index, text, editWord.getHanZiWordStack().isEmpty());
        // The frequency is raised before the word is fixed or committed.
        engine.updateWordFrequency(text);
        // Example: a word covering 5 of 7 remaining letters is submitted and the engine is queried
        // for the rest. One covering all 7, an unknown length, or a refused submit commits the
        // Hanzi fixed so far plus the word.
        if (pinyinLength <= 0 || pinyinLength >= remaining.length()
                || !editWord.submitCandidate(editWord.getState(), text, pinyinLength, false)) {
            String committed = editWord.getHanZiText() + text;
            resetComposingState();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(committed, 1);
            }
            lastCommittedWord = committed;
            clearCandidateBar();
            // clearCandidateBar set IDLE; PREDICT is set after it so prediction answers for the
            // committed text are accepted.
            candidateState = CandidateWordPresenter.CandidateState.STATE_PREDICT;
            requestCandidates(false);
            return;
        }
        updateCandidates();
    }

    /**
     * Result 1 of the cloud query carries the word for the pinyin asked; it goes second on the bar
     * while that pinyin is still typed and the engine has not offered it.
     */
    private void showCloudCandidate(int result, Bundle data) {
        String word = result == 1 ? data.getString("word") : null;
        List<CandidateWord> words = currentSuggestions();
        // The answer is dropped when it is empty, when composing has ended, when the remaining
        // input no longer matches the pinyin it was asked for, or when the bar already holds the
        // word.
        if (TextUtils.isEmpty(word) || !isChineseComposing() || !getRemainingInput().equals(data.getString("pinyin"))
                || words.contains(new CandidateWord(word))) {
            return;
        }
        cloudWord = word;
        // The word goes second, or first when the bar is empty.
        words.add(Math.min(1, words.size()), new CandidateWord(word));
        showSuggestions(words);
    }

    public void handleMatrixCandidateClick(int index, CandidateWord word) {
        if (matrixView != null) {
            // The expanded list closes before the pick is handled.
            matrixView.setVisibility(View.GONE);
        }
        handleCandidateClick(index, word, true);
    }

    /**
     * A spelling chosen from the vertical list (nine-key) fixes how the engine reads the digits.
     */
    public void updateComposingWithCandidate(int index, CandidateWord word) {
        if (word == null || !isComposing()) {
            return;
        }
        String spelling = word.resolveText().toString();
        if (candidateView != null) {
            // The chosen spelling is also marked in the bar; its index then limits the engine
            // query.
            candidateView.setSelectedPinyinIndexByPinyin(spelling);
        }
        queryEngine(index);
    }

    public void onCandidatePicked(CandidateWord word) {
        handleCandidateClick(-1, word, true);
    }

    public void reportCandidateClick(int index, CandidateWord word, boolean isFirst) {
        HwReportManager.getInstance().eventReportSelectCandidateWord(word, index, this,
                CandidateScrollReport.getInstance().getReportData(false), isFirst);
    }

    public void onCandidateUpdateDelayed(int delay) {
        // Each call replaces a pending update, so only the last delay runs.
        inputHandler.removeMessages(MSG_UPDATE_CANDIDATES);
        inputHandler.sendEmptyMessageDelayed(MSG_UPDATE_CANDIDATES, delay);
    }

    public void sendDialogue(DialogText.Dialogue dialogue, String dialogType, String groupName) {
        presenter.queryDialogueCandidates(dialogue, dialogType, groupName);
    }

    public void updateImeInfoState() {
        requestCandidates(false);
    }

    public ImeInfo getImeState() {
        return imeState;
    }

    public boolean isCandidateEnabled() {
        // No candidates are offered without an editor or while the voice popup shows.
        return editorInfo != null && !voiceShown;
    }

    public void setPredictionEnabled(boolean enabled) {
        predictionEnabled = enabled;
    }

    public void setToggleButtonVisible(boolean visible) {
        if (toggleButton != null) {
            toggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void toggleMatrixCandidates() {
        if (matrixView == null) {
            return;
        }
        if (matrixView.getVisibility() == View.VISIBLE) {
            matrixView.setVisibility(View.GONE);
        } else {
            matrixView.setVisibility(View.VISIBLE);
            // Opened with a copy of the bar's words.
            matrixView.setSuggestions(currentSuggestions(), false);
        }
    }

    // ---------------------------------------------------------------- keyboard switcher callbacks

    public KeyboardSwitcher getKeyboardSwitcher() {
        return keyboardSwitcher;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public void onKeyboardModeChanged(int mode) {
        if (isComposing()) {
            // A mode change keeps the word before the new keyboard takes over.
            finishComposingInput();
        }
        // Any mode other than handwriting ends handwriting.
        if (mode != MODE_HANDWRITE) {
            handWriteActive = false;
        }
    }

    /**
     * The engine follows the language of the keyboard; panels without a language keep it.
     */
    public void onKeyboardSwitch(int oldMode, int newMode) {
        KmxLanguage language = languageOfMode(newMode);
        // The engine language changes only when the new mode has a language different from the old
        // one.
        if (language != null && languageOfMode(oldMode) != language) {
            Engine.getInstance().setLanguage(language, false);
        }
        // The engine's match result is reset on every switch, so no old match carries over.
        resetComposingState();
    }

    public void showInputViews() {
        if (inputView == null) {
            return;
        }
        keyboardView.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.VISIBLE);
    }

    public void enterHandWriteMode() {
        handWriteActive = true;
        // Results come back through onHandWriteResult.
        HandWriteManager.getInstance().init(this);
        HandWriteManager.getInstance().setCallBack(this);
        if (handWriteView == null) {
            return;
        }
        handWriteView.setService(this);
        handWriteView.setVisibility(View.VISIBLE);
        // initIfNeeded is posted, so it runs after the view has become visible, on a later turn of
        // the main loop.
        handWriteView.post(new Runnable() {
            @Override
            public void run() {
                handWriteView.initIfNeeded();
            }
        });
        // The full-screen popup is created only when the setting is on and the input view has a
        // window token.
        if (KeyboardStatePref.getInstance().isFullScreenHandwrite() && inputView.getWindowToken() != null) {
            fullScreenHandWritePopup = new FullScreenHandWritePopup(this, inputView);
            fullScreenHandWritePopup.setService(this);
            fullScreenHandWritePopup.setStrokeView(handWriteView);
        }
    }

    public void exitHandWriteMode() {
        handWriteActive = false;
        handWritePending = false;
        dismissHandWritePopup();
        if (handWriteView != null) {
            handWriteView.setVisibility(View.GONE);
        }
    }

    public boolean isHandWriteActive() {
        return handWriteActive;
    }

    @Override
    public void onHandWriteResult(final List<CandidateWord> list) {
        inputHandler.post(new Runnable() {
            @Override
            public void run() {
                // Results arriving after handwriting ended are ignored; a non-empty result means
                // text is pending.
                if (!handWriteActive) {
                    return;
                }
                handWritePending = list != null && !list.isEmpty();
                candidateState = CandidateWordPresenter.CandidateState.STATE_INPUT;
                showSuggestions(list == null ? new ArrayList<CandidateWord>() : list);
            }
        });
    }

    public boolean isCandidatePopupShowing() {
        return fullScreenHandWritePopup != null && fullScreenHandWritePopup.isShowing();
    }

    public void dismissHandWritePopup() {
        if (fullScreenHandWritePopup != null) {
            fullScreenHandWritePopup.dismissPopup();
        }
        if (monitorScreenTouchPopup != null) {
            monitorScreenTouchPopup.dismiss();
        }
    }

    public void cancelPendingUpdate() {
        inputHandler.removeMessages(MSG_UPDATE_CANDIDATES);
    }

    public void onHandWriteSessionEnd() {
        // When a session ends with candidates not yet committed, the first one is committed.
        if (handWritePending) {
            List<CandidateWord> words = currentSuggestions();
            if (!words.isEmpty()) {
                commitText(words.get(0).resolveText().toString());
            }
        }
    }

    public void showMonitorScreenTouch() {
        if (fullScreenHandWritePopup != null) {
            fullScreenHandWritePopup.dismissPopup();
        }
        if (monitorScreenTouchPopup == null) {
            // Created once and reused.
            monitorScreenTouchPopup = new MonitorScreenTouchPopup(this);
        }
        monitorScreenTouchPopup.show(inputView);
    }

    public void restoreHandWritePopup() {
        // The stroke view is handed back only while handwriting is active and the popup is not
        // showing.
        if (handWriteActive && fullScreenHandWritePopup != null && !fullScreenHandWritePopup.isShowing()) {
            fullScreenHandWritePopup.setStrokeView(handWriteView);
        }
    }

    public void setComposingLayoutSize(int width, int height) {
        if (handWriteView == null) {
            return;
        }
        // The view's own layout parameters are changed in place and then reapplied.
        ViewGroup.LayoutParams params = handWriteView.getLayoutParams();
        params.width = width;
        params.height = height;
        handWriteView.setLayoutParams(params);
    }

    public void setCandidateBackground(int resId) {
        // Resource id 0 is ignored.
        if (candidateContainer != null && resId != 0) {
            candidateContainer.setBackgroundResource(resId);
        }
    }

    public void setCandidateViewVisible(boolean visible) {
        if (verticalView != null) {
            verticalView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The expanded candidate list and its toggle lie over the keyboard; hidden, they also close.
     */
    public void setCandidateOverlayVisibility(int visibility) {
        if (visibility != View.VISIBLE && matrixView != null) {
            matrixView.setVisibility(View.GONE);
        }
        if (toggleButton != null) {
            toggleButton.setVisibility(visibility);
        }
    }

    public void setCandidatesLayoutVisibility(int visibility) {
        if (candidateContainer != null) {
            candidateContainer.setVisibility(visibility);
        }
    }

    public void onSymbolPageChanged(int visibility) {
        if (symbolViewController == null) {
            return;
        }
        emotionMainController.hide();
        View panel = inputView.findViewById(R.id.symbol_panel);
        if (panel != null) {
            panel.setVisibility(visibility);
        }
        symbolViewController.setPanelVisibility(visibility);
    }

    public void updateSymbolViewState(int visibility) {
        if (symbolViewController != null) {
            symbolViewController.setTabViewVisibility(visibility);
        }
    }

    public void setCandidateLayoutParams(RelativeLayout.LayoutParams params) {
        if (verticalView != null) {
            verticalView.setLayoutParams(params);
        }
    }

    public Handler getInputHandler() {
        return inputHandler;
    }

    public CandidateViewContainer getCandidateViewContainer() {
        return candidateContainer;
    }

    public CandidateViewContainer getCandidateViewManager() {
        return candidateContainer;
    }

    public InputView getInputView() {
        return inputView;
    }

    public RelativeLayout getKeyboardContainer() {
        return keyboardContainer;
    }

    /**
     * Rebuilds the keyboards at the current screen size; while the voice overlay covers them the
     * rebuild waits for applyPendingKeyboardRefresh.
     */
    public void refreshKeyboard(boolean force) {
        if (voiceInputController != null && voiceInputController.isOverlayShowing()) {
            pendingKeyboardRefresh = true;
            return;
        }
        pendingKeyboardRefresh = false;
        // Screen metrics are read again before the theme sizes, which depend on them.
        ChocolateApp.getInstance().initScreenMetrics();
        themeManager.setWindowDimension();
        if (force) {
            // Only a forced refresh drops cached keyboards.
            keyboardSwitcher.clearKeyboardCache();
        }
        // The current mode is reloaded only once there is a view, an editor and a mode.
        if (inputView != null && editorInfo != null && keyboardSwitcher.getCurrentMode() != 0) {
            keyboardSwitcher.switchMode(keyboardSwitcher.getCurrentMode());
        }
    }

    public void applyPendingKeyboardRefresh() {
        if (pendingKeyboardRefresh) {
            refreshKeyboard(true);
        }
    }

    public boolean isKeyboardSwitchPopupShown(boolean hide) {
        boolean shown = keyboardView != null && keyboardView.isSkbSwitchBubbleShowing();
        // When asked, the bubble is also hidden; the result still tells whether it was shown.
        if (shown && hide) {
            keyboardView.hidePreviewIfShowing(false);
        }
        return shown;
    }

    public void hideKeyboardViews() {
        cancelPopupBubble();
        dismissHandWritePopup();
        if (voiceInputPopup != null && voiceInputPopup.isShowing()) {
            voiceInputPopup.hide();
        }
        if (voiceInputController != null && voiceInputController.isOverlayShowing()) {
            voiceInputController.dismiss();
        }
        if (matrixView != null) {
            matrixView.setVisibility(View.GONE);
        }
    }

    public void showInputWindow() {
        showWindow(true);
    }

    public int getScreenMode() {
        return getResources().getConfiguration().orientation;
    }

    public int getCandidateMode() {
        return ChocolateApp.getInstance().getCandidateMode();
    }

    public boolean isCustomKeyboardShown() {
        return (voiceInputController != null && voiceInputController.isOverlayShowing())
                || (preferencesGuide != null && preferencesGuide.isGuideVisible());
    }

    public boolean isCustomKeyboardHandled(boolean dismiss) {
        boolean handled = preferencesGuide != null && preferencesGuide.isGuideVisible();
        // The guide counts as handled; it is cleared only when dismiss is asked.
        if (handled && dismiss) {
            clearPreferencesGuide();
        }
        return handled;
    }

    public boolean isInputTextShown() {
        return isComposing() || handWritePending;
    }

    public boolean isLongPressBlocked() {
        return handWriteActive && handWritePending;
    }

    public void cancelPopupBubble() {
        if (keyboardView != null) {
            keyboardView.hidePreviewIfShowing(false);
        }
    }

    public void onKeyHandled(Keyboard.Key key) {
        // The code that onKey2 routes to shift is left out, so the shift just chosen is not
        // recomputed at once.
        if (key != null && key.getCodes() != null && key.getCodes().length > 0 && key.getCodes()[0] != -1) {
            updateShiftState();
        }
    }

    public void playKeyClick(int code) {
        KeyClickEffectUtil.playKeyFeedback(code);
    }

    public void performKeyFeedback(int code) {
        KeyClickEffectUtil.playKeyFeedback(code);
    }

    public String getCurrentPackageName() {
        return editorInfo == null ? null : editorInfo.packageName;
    }

    public void clearPreferencesGuide() {
        if (inputView == null) {
            return;
        }
        // Clearing the guide shows the candidate bar and the main layout again.
        candidateContainer.setVisibility(View.VISIBLE);
        View root = inputView.findViewById(R.id.input_view_layout_root);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    public void handleGoBackEmpty() {
        // Back on an empty field leaves symbol and emoji panels for the master keyboard.
        if (keyboardSwitcher.isSymbolPanel() || keyboardSwitcher.isSymbolInput() || keyboardSwitcher.isEmojiMode()) {
            backToMasterKeyboard();
        }
    }

    // ---------------------------------------------------------------- voice

    private void showVoiceInput() {
        // The controller is created on first use and keeps its callbacks afterwards.
        finishComposingInput();
        if (voiceInputController == null) {
            voiceInputController = new VoiceInputController(this, inputView);
            voiceInputController.setCallback(new VoiceInputController.VoiceInputCallback() {
                @Override
                public void onResultText(CharSequence text) {
                    if (text != null) {
                        commitText(text.toString());
                    }
                }

                @Override
                public void onPrepareShow() {
                    finishComposingInput();
                }
            });
        }
        voiceInputController.showVoiceInputView(this);
    }

    /**
     * Online voice input (the setting) runs in the recognizer popup, otherwise in the overlay of
     * the input view.
     */
    private void startVoiceInput() {
        if (Settings.getInstance().isOnlineVoiceInput()) {
            finishComposingInput();
            getVoiceInputPopup().show(this);
        } else {
            showVoiceInput();
        }
    }

    private VoiceInputPopup getVoiceInputPopup() {
        // Created once. Hiding it clears voiceShown, and its results are committed like typed
        // text.
        if (voiceInputPopup == null) {
            voiceInputPopup = new VoiceInputPopup(this, inputView);
            voiceInputPopup.setCallback(new VoiceInputPopup.VoiceInputCallback() {
                @Override
                public void onTextResult(CharSequence text) {
                    if (text != null) {
                        commitText(text.toString());
                    }
                }

                @Override
                public void onPopupHidden() {
                    voiceShown = false;
                }

                @Override
                public void onBeforeShow() {
                    finishComposingInput();
                }
            });
        }
        return voiceInputPopup;
    }

    public void onVoiceInputShown() {
        voiceShown = true;
    }

    public void switchToKeyboard() {
        voiceShown = false;
        showInputViews();
        // A keyboard rebuild held back while voice input showed runs now.
        applyPendingKeyboardRefresh();
    }

    // ---------------------------------------------------------------- themes and engines

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public ThemeManager getConfig() {
        return themeManager;
    }

    public Settings getSettings() {
        return Settings.getInstance();
    }

    public ImagineEngine getImagineEngine() {
        return ChocolateApp.getInstance().getImagineEngine();
    }

    public EmotionMainController getEmotionMainController() {
        return emotionMainController;
    }

    /**
     * Runs the keyboard-load messages of KeyboardSwitcher, the delete auto-repeat and the delayed
     * candidate update on the main thread.
     */
    private static class InputHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed service alive. Messages
         * arriving after that are ignored.
         */
        private final WeakReference<LatinIME> ime;

        InputHandler(LatinIME latinIme) {
            // Bound to the main looper, so every handled message runs on the main thread,
            // whichever thread sent it.
            super(Looper.getMainLooper());
            ime = new WeakReference<>(latinIme);
        }

        @Override
        public void handleMessage(Message msg) {
            LatinIME latinIme = ime.get();
            if (latinIme == null) {
                return;
            }
            switch (msg.what) {
                case MSG_KEYBOARD_LOADED:
                    KmxLanguage language = latinIme.keyboardSwitcher.getLanguage();
                    // CS_LANG_MAX leaves the engine language unchanged.
                    if (language != KmxLanguage.CS_LANG_MAX) {
                        Engine.getInstance().setLanguage(language, false);
                    }
                    latinIme.updateShiftState();
                    GuideController.getInstance().showLanguageKeyGuide(latinIme.keyboardSwitcher.getCurrentMode());
                    break;
                case MSG_LOAD_CANDIDATES:
                    latinIme.requestCandidates(true);
                    break;
                case MSG_DELETE_REPEAT:
                    latinIme.handleDelete();
                    // Each delete schedules the next one 50 ms later until stopRepeatDelete
                    // removes the message.
                    sendEmptyMessageDelayed(MSG_DELETE_REPEAT, DELETE_REPEAT_INTERVAL);
                    break;
                case MSG_UPDATE_CANDIDATES:
                    latinIme.updateCandidates();
                    break;
                case MSG_CLOUD_CANDIDATE:
                    // arg1 carries the cloud query result and the bundle holds the word and
                    // pinyin; showCloudCandidate checks both.
                    latinIme.showCloudCandidate(msg.arg1, msg.getData());
                    break;
                default:
                    break;
            }
        }
    }
}
