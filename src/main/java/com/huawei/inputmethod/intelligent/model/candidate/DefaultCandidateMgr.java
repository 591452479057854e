/*
 * Keeps one shared registry of candidate providers, keyed by string, and drives them for each
 * request. getCandidates maps the raw integer input type to an ordered key list. It runs each
 * registered provider in that order against one shared result list until a provider returns true,
 * derives a display state from the winning key and the last word, and reports through
 * DefaultCandidateListener. init loads default words from a bundled JSON asset on a background
 * task and gives them to every provider. onSelect and shouldConsume offer a word to providers
 * until one claims it.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCandidateMgr {
    private static final String TAG = "DefaultCandidateMgr";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed manager.
     */
    private static volatile DefaultCandidateMgr instance = null;

    /**
     * Filled in the constructor and never changed afterwards. Iteration over this HashMap follows
     * hash order, not the order of the put calls, so onSelect, shouldConsume and init visit
     * providers in no fixed order; only getCandidates imposes an order, through its key lists.
     */
    private final Map<String, ICandidate> candidates = new HashMap<>(20);
    private static final Object LOCK = new Object();

    /**
     * Each provider is registered under the key that the type lists use; runCandidateTypes skips a
     * listed key that has no entry here.
     */
    private DefaultCandidateMgr() {
        //剪切板
        candidates.put("clipboard", new ClipboardCandidate());
        //验证码
        candidates.put("verify_code", new VerifyCodeCandidate());
        //密码
        candidates.put("pwd", new PasswordCandidate());
        //智能填空
        candidates.put("auto_fill", new AutoFillCandidate());
        //输入历史词
        candidates.put("input_history", new InputHistoryCandidate());
        //意图引擎
        candidates.put("intention", new IntentionCandidate());
        //前缀联想
        candidates.put("prefix_match", new PrefixMatchCandidate());
        //电话号码
        candidates.put("phone_num", new PhoneNumCandidate());
        //日历
        candidates.put("calendar", new CalendarCandidate());
        //地址
        candidates.put("location", new LocationCandidate());
        //计算器
        candidates.put("compute", new ComputerCandidate());
        //语法识别
        candidates.put("local_syntactical", new LocalSyntacticalCandidate());
        //表情
        candidates.put("emoji", new EmojiCandidate());
        //英文联想
        candidates.put("english_associate", new EnglishAssociateCandidate());
        //中文联想
        candidates.put("simplified_chinese_associate", new SimplifiedChineseAssociateCandidate());
        //繁体中文联想
        candidates.put("traditional_chinese_associate", new TraditionalChineseAssociateCandidate());
        //标点联想
        candidates.put("punctuation", new PunctuationCandidate());
        //词连续
        candidates.put("continue_input", new ContinueInputCandidate());
        //打开手机应用
        candidates.put("open", new OpenCandidate());
        //智能回复
        candidates.put("smart_reply", new SmartReplyCandidate());
    }

    /**
     * Full chain used for the email input types; list order is priority, because the first
     * provider that returns true ends the run.
     */
    @NonNull
    private List<String> getAllCandidateTypes() {
        return Arrays.asList(
                "clipboard",
                "open",
                "auto_fill",
                "verify_code",
                "intention",
                "phone_num",
                "prefix_match",
                "calendar",
                "location",
                "compute",
                "local_syntactical",
                "input_history",
                "smart_reply",
                "simplified_chinese_associate",
                "emoji",
                "punctuation",
                "continue_input");
    }

    /**
     * Shorter chain for the phone input types: it uses the traditional Chinese associate provider
     * instead of the simplified one and leaves out open, intention, emoji and several others.
     */
    @NonNull
    private List<String> getLimitedCandidateTypes() {
        return Arrays.asList(
                "clipboard",
                "auto_fill",
                "verify_code",
                "phone_num",
                "prefix_match",
                "calendar",
                "compute",
                "traditional_chinese_associate",
                "punctuation",
                "continue_input");
    }

    public void init() {
        // Runs off the caller's thread, so providers may receive their default words only after
        // the first getCandidates call. If GsonUtil.toBean yields null, no provider's
        // onDefaultWord is called at all.
        TaskExecutor.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                String content = FileUtil.readAssetsContent(ChocolateApp.getInstance(), "default_candidate_words.json");
                DefaultCandidateWord defaultCandidateWord = GsonUtil.toBean(content, DefaultCandidateWord.class);
                if (defaultCandidateWord == null) {
                    Logger.logError(TAG, "init get assets content null.");
                    return;
                }
                for (Map.Entry<String, ICandidate> e : candidates.entrySet()) {
                    e.getValue().onDefaultWord(defaultCandidateWord);
                }
            }
        });
    }

    public static DefaultCandidateMgr getInstance() {
        // The unsynchronized first check keeps later calls lock-free; the second check inside LOCK
        // stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DefaultCandidateMgr();
                }
            }
        }
        return instance;
    }

    public boolean onSelect(CandidateWord word) {
        // Stops at the first provider that returns true. False means no provider handled the word,
        // including a word that none of them recognizes.
        for (Map.Entry<String, ICandidate> next : candidates.entrySet()) {
            if (next.getValue().onSelect(word)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 从DefaultCandidateMgr中获取候选词
     */
    public void getCandidates(int type, final ImeInfo imeInfo, ICandidateMgrListener listener) {
        // Wraps the caller's listener so that providers and this method report through one object
        // that tolerates a null listener.
        DefaultCandidateListener candidateListener = new DefaultCandidateListener(listener);

        ArrayList<CandidateWord> result = new ArrayList<>(30);
        // With a null imeInfo nothing runs and the listener is never called, so the caller gets no
        // callback rather than an empty list.
        if (imeInfo != null) {
            List<String> candidateTypes = getCandidateTypes(type, imeInfo.getEditorInfo());
            String candidateType = runCandidateTypes(imeInfo, candidateTypes, result, candidateListener);
            // A null key, meaning that no provider returned true, maps to STATE_IDLE. Words added
            // by providers that returned false are still delivered.
            CandidateWordPresenter.CandidateState state = resolveCandidateState(candidateType, result);

            candidateListener.onCandidateUpdate(state, result);
        }
    }

    /**
     * 判断是否需要消费候选词
     */
    public void shouldConsume(CandidateWord candidateWord) {
        // Stops after the first provider that consumes the word. The outcome is not returned, so
        // the caller cannot tell whether any provider acted.
        for (Map.Entry<String, ICandidate> candidateEntry : candidates.entrySet()) {
            if (candidateEntry.getValue().shouldConsume(candidateWord)) {
                break;
            }
        }
    }

    /**
     * Providers all append to the same result list, so later ones see earlier output. Returns the
     * first key whose provider returned true. It returns null for an empty or null key list, a
     * null imeInfo or result, or when every provider returned false.
     */
    private String runCandidateTypes(final ImeInfo imeInfo, List<String> candidateTypes, List<CandidateWord> result, DefaultCandidateListener candidateListener) {
        if (!Tools.isEmptyList(candidateTypes) && imeInfo != null && result != null) {
            long last = System.currentTimeMillis();
            for (String candidateType : candidateTypes) {
                if (candidates.containsKey(candidateType)) {
                    boolean ret = candidates.get(candidateType).getCandidates(imeInfo, result, candidateListener);
                    long current = System.currentTimeMillis();
                    Logger.logDebug(TAG, imeInfo, "getCandidates end with type("+
                            candidateType+ ") cost : " + (current - last) + " candidateWords size = " + result.size() + ", ret = " + ret);
                    // Moving last forward after each provider makes each logged cost that
                    // provider's own time, not a running total.
                    last = current;
                    if (ret) return candidateType;
                }
            }
        }
        return null;
    }

    /**
     * The predicates are checked in a fixed order and the first match picks the list. Each
     * predicate compares the whole integer exactly, so any value none of them lists falls to the
     * clipboard-only default.
     */
    private List<String> getCandidateTypes(int type, EditorInfo editorInfo) {
        if (isEmailType(type)) {
            return getAllCandidateTypes();
        } else if (isPhoneType(type)) {
            return getLimitedCandidateTypes();
        } else if (isPasswordType(type)) {
            return Arrays.asList(
                    "clipboard",
                    "pwd"
            );
        } else if (isUrlType(type)) {
            return Arrays.asList(
                    "clipboard",
                    "open",
                    "auto_fill",
                    "verify_code",
                    "phone_num",
                    "prefix_match",
                    "compute",
                    "english_associate",
                    "emoji",
                    "punctuation"
            );
        } else if (isSearchType(type)) {
            // A search field that EditViewUtil reports as a visible password input gets null.
            // runCandidateTypes then runs nothing, and getCandidates reports STATE_IDLE with an
            // empty list.
            if (EditViewUtil.isVisiblePasswordInput(editorInfo)) {
                return null;
            }
            return Arrays.asList(
                    "clipboard",
                    "open",
                    "auto_fill",
                    "verify_code",
                    "phone_num",
                    "prefix_match",
                    "compute"
            );
        } else if (isMessageType(type)) {
            return Arrays.asList(
                    "clipboard",
                    "auto_fill",
                    "verify_code",
                    "prefix_match",
                    "phone_num",
                    "pwd"
            );
        } else if(isMultilineType(type)) {
            return Arrays.asList(
                    "clipboard",
                    "phone_num",
                    "prefix_match"
            );
        } else {
            return Arrays.asList(
                    "clipboard"
            );
        }
    }

    /**
     * Yields STATE_PREDICT only when the winning key is english_associate or continue_input and
     * the last word in the result has type 53. Every other case stays STATE_IDLE, including a null
     * key or an empty result; a run won by compute, for example, always reports STATE_IDLE.
     */
    private CandidateWordPresenter.CandidateState resolveCandidateState(String candidateType, List<CandidateWord> result) {
        CandidateWordPresenter.CandidateState state = CandidateWordPresenter.CandidateState.STATE_IDLE;
        if (TextUtils.isEmpty(candidateType)) {
            return state;
        }

        switch (candidateType) {
            case "english_associate":
            case "continue_input":
                if (Tools.isEmptyList(result)) {
                    break;
                }
                // Only the last word decides, whatever the types of earlier entries.
                CandidateWord word = result.get(result.size() - 1);
                if (word.getType() == 53) {
                    state = CandidateWordPresenter.CandidateState.STATE_PREDICT;
                }
                break;
        }
        return state;
    }

    /**
     * Like the other is...Type predicates below, this matches an exact set of raw input-type
     * values and is used only by getCandidateTypes. Adding a value here moves that type to a
     * different provider chain.
     */
    private boolean isUrlType(int type){
        switch (type){
            case 553718016:
            case 553718048:
            case 553718064:
            case 553718080:
                return true;
            default:
                return false;
        }
    }

    private boolean isSearchType(int type){
        return type == 1052672 || type == 14684160;
    }


    private boolean isPasswordType(int type){
        return type == 12582912
                || type == 553718032;
    }


    private boolean isEmailType(int type) {
        boolean isEmail = false;
        switch (type){
            case 285282560:
            case 301993984:
            case 318771200:
            case 335548416:
                isEmail = true;
                break;
            default:
                break;
        }
        return isEmail;
    }

    private boolean isMessageType(int type){
        return type == 11538432;
    }


    private boolean isMultilineType(int type){
        boolean isMultiLine = false;
        switch (type){
            case 287314000:
            case 288362576:
            case 555749456:
            case 556798032:
                isMultiLine = true;
                break;
            default:
                break;
        }
        return isMultiLine;
    }

    private boolean isPhoneType(int type){
        boolean isPhone = false;
        switch (type){
            case 822153472:
            case 838864896:
            case 855642112:
                isPhone = true;
                break;
            default:
                break;
        }
        return isPhone;
    }

    /**
     * Adapts providers to the manager's caller: only onCandidateUpdate is forwarded, to
     * onCandidateWordsResult. onSuggestions and onResponse discard their input, and nothing here
     * invokes onCandidateWordsResponse.
     */
    static class DefaultCandidateListener implements ICandidateListener {
        private ICandidateMgrListener listener;

        DefaultCandidateListener(ICandidateMgrListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCandidateUpdate(CandidateWordPresenter.CandidateState state, List<CandidateWord> candidateWords) {
            // A null listener is logged and the update dropped instead of throwing.
            if (listener == null) {
                Logger.logError(TAG, "onParseComplete candidateMgrListener is null.");
                return;
            }
            listener.onCandidateWordsResult(state, candidateWords);
        }

        @Override
        public void onSuggestions(List<String> word) {

        }

        @Override
        public void onResponse(CandidateWordPresenter.ResponseCode responseCode, CandidateWordPresenter.CandidateState state, List
                <CandidateWord> candidateWords) {

        }
    }


}
