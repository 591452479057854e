package com.huawei.inputmethod.intelligent.model.candidate;

import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiai.nlu.standin.NluStandInService;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.localanalyze.RuleParser;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordContract;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.pengine.standin.UserProfileStandInProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The candidate view's part: asks the presenter as LatinIME does once the text around the cursor is read, and waits for the update. */
final class Bar implements CandidateWordContract.ICandidateWordView {
    /** Keyboard modes LatinIME passes as the request type (KeyboardSwitcher.getCurrentMode). */
    static final int PINYIN = 285282560, TRADITIONAL = 822153472, ENGLISH = 553718016, PASSWORD = 553718032,
            EMAIL = 553718064, URI = 553718080, DIGIT = 1052672;

    /**
     * This latch is one-shot: load returns once the first update reaches this view.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * The update may be delivered on another thread and is read by load after the latch opens,
     * hence volatile.
     */
    private volatile List<CandidateWord> words;
    /** The words of the last update, as the view got them. */
    static volatile List<CandidateWord> shown;

    /** The snapshot LatinIME builds for an editor whose text before the cursor is {@code before}. */
    static ImeInfo info(EditorInfo editorInfo, String before) {
        ImeInfo info = new ImeInfo();
        info.setEditorInfo(editorInfo);
        info.setInputType(editorInfo.inputType);
        info.setFieldId(editorInfo.fieldId);
        // One string serves as text before the cursor, input text and origin text, as if nothing
        // is being composed.
        info.setTextBeforeCursor(before);
        info.setInputText(before);
        info.setOriginText(before);
        info.setComposingText("");
        info.setInputStarted(true);
        // An empty before makes the field count as empty. A test that needs the opposite sets it
        // on the returned object, as the reply helper does.
        info.setInputHasText(!before.isEmpty());
        // Always set to true here. The secure-field test turns it off afterwards.
        info.setSmartCandidateAllowed(true);
        return info;
    }

    /** Waits for what the app loads in the background when it starts: the default words in ime.db,
     * the local rules and the lists of apps. */
    static void awaitAppStart() throws InterruptedException {
        // the clipboard holds nothing yet (the app's clipboard wrapper outlives each test's application)
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", ""));
        // Each table is polled on its own for up to 250 tries of 20 ms, about 5 s, until
        // queryTopWords returns rows. A table that never fills just ends its wait without failing.
        String[] tables = {"emailSuffixDefaultCandidate", "simplifiedChineseDefaultCandidate",
            "traditionalChineseDefaultCandidate", "englishDefaultCandidate"};
        for (String table : tables) {
            for (int i = 0; i < 250 && Tools.isEmptyList(ImeDaoImpl.getInstance().queryTopWords(table, 0)); i++) {
                Thread.sleep(20);
            }
        }
        // This waits up to another 5 s until rules are parsed and the app list accepts the chat
        // package that the tests use.
        for (int i = 0; i < 250 && (RuleParser.getRulesByGroup().isEmpty() || !SmartUtils.isSupportedApp("com.tencent.mm")); i++) {
            Thread.sleep(20);
        }
    }

    /** The app has started, the user has agreed to the privacy statement and turned smart input on, and the NLU
     * engine app is installed. */
    static void agreeToSmartInput() throws InterruptedException {
        awaitAppStart();
        // Consent and smart input are both set to true. Tests that check the off case switch smart
        // input off again afterwards.
        ProtocolPref.getInstance().setPrivacyProtocolAgreed(true);
        Settings.getInstance().setIntelligentStatementInput(true);
        bindNlu();
    }

    /** The NLU engine app, bound as the app binds it; the stand-in answers from the request text. */
    static void bindNlu() {
        // registered before anything runs the main looper: a bind the app made at its start then finds the service
        NluStandInService nlu = Robolectric.buildService(NluStandInService.class).get();
        Intent intent = new Intent("com.huawei.hiai.nlu.service.INLUService").setPackage("com.huawei.hiai");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.huawei.hiai", NluStandInService.class.getName()), nlu.onBind(intent));
    }

    /** The user-profile app, holding the given field/value pairs. */
    static void profile(String... fieldValues) {
        // The provider is registered under its authority so the app's queries reach it, and a new
        // instance is created on every call.
        Robolectric.buildContentProvider(UserProfileStandInProvider.class).create(UserProfileStandInProvider.AUTHORITY);
        for (int i = 0; i < fieldValues.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("value", fieldValues[i + 1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(
                    Uri.parse("content://" + UserProfileStandInProvider.AUTHORITY + "/" + fieldValues[i]), values);
        }
    }

    /**
     * Only inputType and packageName are set. fieldId, imeOptions and extras keep their defaults
     * until the caller changes them.
     */
    static EditorInfo editor(int inputType, String packageName) {
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = inputType;
        editorInfo.packageName = packageName;
        return editorInfo;
    }

    /** Words the bar shows for this request. */
    static List<String> load(int mode, ImeInfo info) throws InterruptedException {
        return load(mode, info, null);
    }

    /** Words the bar shows for this request, with the chat read from the screen. */
    static List<String> load(int mode, ImeInfo info, DialogText dialogText) throws InterruptedException {
        Bar bar = new Bar();
        new CandidateWordPresenter(bar).loadCandidateWords(mode, info, dialogText);
        // There is a 20 s deadline: without an update the assertion below fails instead of hanging
        // the test.
        long end = System.currentTimeMillis() + 20000;
        // the main looper runs what the sources post to it (service connections) while they work
        while (!bar.done.await(20, TimeUnit.MILLISECONDS)) {
            assertTrue("no candidate update", System.currentTimeMillis() < end);
            // Queued main-looper tasks run between 20 ms waits. Without this, callbacks posted to
            // the main thread would never execute and the latch would not open.
            ShadowLooper.idleMainLooper();
        }
        // A null list becomes an empty one, so callers can index and search it. shown is static
        // and is replaced by every load.
        shown = bar.words == null ? new ArrayList<CandidateWord>() : bar.words;
        List<String> texts = new ArrayList<>();
        for (CandidateWord word : shown) {
            texts.add(word.getWord().toString());
        }
        return texts;
    }

    /**
     * Intermediate responses are ignored, and only the final update ends a load.
     */
    @Override
    public void onCandidateWordsResponse(CandidateWordPresenter.ResponseCode resultCode,
            CandidateWordPresenter.CandidateState candidateState, int sourceType, boolean isHotWords,
            List<CandidateWord> list) {
    }

    @Override
    public void onCandidateWordsUpdated(ImeInfo imeInfo, CandidateWordPresenter.CandidateState candidateState,
            int showSmartSuggBtn, List<CandidateWord> list) {
        // The list is stored before the countdown, so load sees it as soon as await returns.
        words = list;
        done.countDown();
    }
}
