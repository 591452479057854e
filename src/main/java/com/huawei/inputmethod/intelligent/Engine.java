/*
 * Turns user keystrokes into lists of CandidateWord by driving native input engines, and keeps
 * them configured. It loads the csk2adapter library, copies configuration files and type
 * dictionaries into the files directory, and forwards language, fuzzy and stroke settings.
 * getCandidate picks one path from mLanguage and the shape of the input: stroke matching, nine-key
 * digit search, 26-key pinyin search through ImeCHSEngine, the matchPinyin path in
 * matchPinyinFromZhangyu, or Latin matching. Each path records paging state in the shared
 * mMatchResult, and getMoreCandidate reuses mCompose and mMatchResult.count to fetch the next
 * page, so it only makes sense after a getCandidate call. Within this class every *Native method
 * is called inside a block synchronized on S_NATIVE_LOCK, and dictionary loading is synchronized
 * on S_LOCK.
 */
package com.huawei.inputmethod.intelligent;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.inputmethod.intelligent.ime.EditWord;
import com.huawei.inputmethod.intelligent.ime.LanguageProperties;
import com.huawei.inputmethod.intelligent.model.bean.BaseUserWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.constant.KmxLanguage;
import com.huawei.inputmethod.intelligent.model.out.imagine.VocabularyEngine;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.model.touch.TouchModel;
import com.huawei.inputmethod.intelligent.util.EmojiUtil;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.lm.ime.ImeInitManager;
import com.huawei.lm.intelligent.ImeCHSEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Engine {
    /**
     * Built once during class initialization from the application files directory and ends with a
     * separator, so getDictName only has to append a bare file name; ChocolateApp.getInstance()
     * must already be usable when Engine is first loaded.
     */
    private static final String DICT_PATH = ChocolateApp.getInstance().getFilesDir().getPath() + File.separator;
    /**
     * Equals PINYIN_FUZZY_Z_ZH | PINYIN_FUZZY_C_CH | PINYIN_FUZZY_S_SH, that is 1 + 2 + 4 = 7.
     */
    public static final int ALL_PINYIN_FUZZY_VALUE_DEFAULT_OPEN = 7;
    /**
     * getMatchResult skips the native spelling choice when the selected index equals this value or
     * is negative.
     */
    private static final int INVALID_SELECT_INDEX = 65535;
    /**
     * Page size that getMoreCandidate requests from each paging path.
     */
    private static final int CANDIDATE_LIMIT = 12;
    private static final int KMX_FLAG_CONTEXT = 4;
    private static final int KMX_FLAG_EUDWNAME = 2;
    private static final int KMX_FLAG_UPDATE = 8;
    /**
     * Capacity of the per-call arrays handed to the native match functions; latinQueryAssociation
     * also reads at most this many entries per round and advances its start by at most this much.
     */
    private static final int MAX_CANDIDATE_FROM_KOMOXO_ENGINE = 9;
    private static final String TAG = "Engine";
    private static final String USERDATA_FILE = "userdata.dat";
    /**
     * While this is false, traditional Chinese letter input goes to matchPinyinFromZhangyu and not
     * to matchZhuyin, in both getCandidate and getMoreCandidate.
     */
    private static final boolean IS_SUPPORT_LANG_CHT_ZHUYIN = false;
    /**
     * Batch size used by matchStrokeSupplement when pulling candidate strings from the native
     * stroke search.
     */
    private static final int STROKE_ONE_LIMIT = 15;
    // Search candidates limit
    private static final int MAX_TWO_WORD_MATCH = 10;
    private static final int MAX_THIRD_WORD_MATCH = 5;
    private static final int MAX_MORE_WORD_MATCH = 5;
    // English characters
    private static final int MAX_LATIN_CANDIDATES = 32;
    /**
     * Character counts that parseMatchResult and getTotalCandidates use to put a candidate into a
     * length class.
     */
    private static final int HANZI_LENGTH_TWO = 2;
    private static final int HANZI_LENGTH_THREE = 3;

    /**
     * Single-bit fuzzy flags; combined they give the mask value 7.
     */
    private static final int PINYIN_FUZZY_Z_ZH = 1;
    private static final int PINYIN_FUZZY_C_CH = 2;
    private static final int PINYIN_FUZZY_S_SH = 4;

    static final int MAX_STROKE_INPUT_LENGTH = 64;
    static final int MAX_PINYIN_LENGTH_FOR_QUERY = 60;
    static final int MAX_PINYIN_LENGTH_FOR_9KEY = 35;
    static final int MAX_PINYIN_LENGTH_FOR_CHT_QUERY = 20;
    static final boolean IS_SUPPORT_PINYIN_SELECT_SPELL_CONTINUOUSLY = true;

    static {
        // A load failure is only logged, so the class still initializes; any later call to one of
        // the native methods below then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("csk2adapter");
        } catch (UnsatisfiedLinkError e) {
            Logger.logError(TAG, "Could not load csk2adapter natives, UnsatisfiedLinkError.");
            Logger.logDebug(TAG, "Could not load csk2adapter natives, UnsatisfiedLinkError: " + e);
        }
    }

    /**
     * Created eagerly; static initializers run in textual order, so the native library load above
     * has already been attempted by the time the constructor runs.
     */
    private static Engine instance = new Engine();
    /**
     * Guards loading, freeing and adding type-dictionary data through ImeCHSEngine.
     */
    private static final Object S_LOCK = new Object();
    /**
     * Guards every call to this class's own native methods; the plain ImeCHSEngine calls elsewhere
     * in this class take no lock.
     */
    private static final Object S_NATIVE_LOCK = new Object();
    /**
     * Set by updateWordFrequency; saveUserData only writes the user data file while it is true.
     */
    private boolean mIsUserDataDirty = false;
    /**
     * CS_LANG_MAX means no language has been set yet: getCandidate and getMoreCandidate return
     * null while it holds this value.
     */
    private KmxLanguage mLanguage = KmxLanguage.CS_LANG_MAX;
    /**
     * Composing text of the last query; getMoreCandidate pages over it, and selectCandidate and
     * getPinyinLengthOfCandidate reset it to an empty string.
     */
    private String mCompose;
    /**
     * Shared paging state: count is the start index for the next page, bMoreAvailable says whether
     * another page exists, and matchLengthList holds the input length each listed candidate
     * consumes.
     */
    private MatchResult mMatchResult;
    /**
     * Set by setCase and passed as the method argument to both Latin native calls.
     */
    private short mMatchFlag;
    /**
     * Total number of choices reported by the last ImeCHSEngine search or choose call; the 26-key
     * and nine-key paths use it to clamp the end of a page.
     */
    private int mTotalChoicesNum;
    /**
     * 1 after a default-probability letter search, 2 after a touch-point search, -1 before either;
     * searchFromPinyinIme resets the native search when the mode changes between calls.
     */
    private int mLastSearchMode = -1;
    /**
     * Context text of the last query, reused by getMoreCandidate for nine-key Latin paging.
     */
    private String mInputContext;
    /**
     * Per-query counters checked against the MAX_*_WORD_MATCH caps in parseMatchResult.
     */
    private int mThirdWordCount = 0;
    private int mMoreWordCount = 0;
    private int mTwoWordCount = 0;
    /**
     * Fixed spelling length recorded from the nine-key search in getMatchResult.
     */
    private int mSelectPinyinLength;
    /**
     * Spellings, composition, candidates and match lengths from the latest digit match;
     * appendMatchedPinyin reads its spelling array.
     */
    private PinyinMatchResult mPinyinMatchResult;
    /**
     * Spellings the user has chosen so far in order; appendMatchedPinyin pushes,
     * deleteLastMatchedPinyin pops, and the list is passed back to the native digit match as a
     * snapshot array.
     */
    private List<String> mMatchedPinyins;
    /**
     * Set before the loading task is submitted, so loadFstDictIfNeed schedules at most one load
     * per process.
     */
    private boolean mIsLoadFstDict;
    /**
     * Absolute start index for the next stroke page, counting both native stroke results and
     * supplement results.
     */
    private int mStrokeTotalMatchedCount;

    /**
     * Private so the eagerly built instance stays the only one.
     */
    private Engine() {
        mPinyinMatchResult = new PinyinMatchResult();
        mMatchedPinyins = new ArrayList<>(30);
        mSelectPinyinLength = 0;
        mMatchResult = new MatchResult();
        mStrokeTotalMatchedCount = 0;
        mIsLoadFstDict = false;
    }

    public static Engine getInstance() {
        return instance;
    }

    /**
     * Applies the stored fuzzy and prediction settings to the native engines first, then copies
     * the configuration files, and only then calls initNative with the app's native library
     * directory. When the fuzzy pinyin switch is off, fuzzyMode is forced to 0 whatever value is
     * stored.
     */
    void initOnAppCreate(ContextWrapper context, boolean isOverwrite) {
        Settings setting = Settings.getInstance();
        setPinyinFuzzyFlag(setting.getPinyinFuzzyValue());
        int fuzzyMode = Settings.getInstance().getFuzzySetNum();
        if (!setting.isFuzzyPinyinSwitch()) {
            fuzzyMode = 0;
        }
        Logger.logDebug(TAG, "initEngineLatinIME fuzzyMode: " + fuzzyMode);
        ImeCHSEngine.nativeImSetFuzzyMode(fuzzyMode);
        ImeCHSEngine.nativeImSetPredictionTrieEnable(Settings.getInstance().isIntelligentStatementInput());
        initConfigurationFile(context, isOverwrite);
        init(context.getApplicationInfo().nativeLibraryDir);
    }

    /**
     * Drops the native type dictionary with the given id while holding S_LOCK, so it cannot run at
     * the same moment as a load or an add.
     */
    public boolean freeTypeDict(int typeIdNum) {
        synchronized (S_LOCK) {
            return ImeCHSEngine.nativeImFreeTypeDict(typeIdNum);
        }
    }

    /**
     * Labels the dictionary file through the file policy manager only after a successful load.
     * Return codes 0 and 2 count as success; any other code turns the result into false, even
     * though the native side has already loaded the dictionary.
     */
    public boolean loadTypeDictWithEcePolicy(String file, int typeIdNum, boolean isCache) {
        boolean ret = loadTypeDict(file, typeIdNum, isCache);
        if (ret) {
            String dictFullPath = ChocolateApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + file;
            Logger.logDebug(TAG, "set ECE policy for dict file : " + file);
            int policyRet = HwSfpPolicyManager.getDefault().setLabel(ChocolateApp.getInstance(), dictFullPath, "SecurityLevel", "S4", 0);
            if (policyRet != 0 && policyRet != 2) {
                Logger.logError(TAG, "set ECE policy failed! error = " + policyRet);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * getDictName returns an empty array only when UTF-8 encoding fails; in that case the native
     * loader is never called and false is returned.
     */
    public boolean loadTypeDict(String file, int typeIdNum, boolean isCache) {
        synchronized (S_LOCK) {
            byte[] dictName = getDictName(file);
            if (dictName.length == 0) {
                return false;
            }
            return ImeCHSEngine.nativeImSetTypeDict(dictName, typeIdNum, isCache);
        }
    }

    /**
     * The flag is not cleared after the task finishes or fails, so a failed load is not retried by
     * later calls.
     */
    void loadFstDictIfNeed() {
        if (mIsLoadFstDict) {
            return;
        }
        mIsLoadFstDict = true;
        TaskExecutor.getInstance().submitTask(new LoadFstTask());
    }

    /**
     * Runs the FST dictionary load on the task executor thread, so loadFstDictIfNeed returns
     * without waiting for it.
     */
    private static class LoadFstTask implements Runnable {
        @Override
        public void run() {
            ImeInitManager.getmImeInitManager()
                    .loadFstDict(ChocolateApp.getInstance());
        }
    }

    /**
     * Filters the caller's list in place before sending it as JSON. A word is removed when
     * matchesMultiLetterPattern rejects it or when its length is outside 2 to 8, so "ab" can stay
     * while a 1- or 9-character word is dropped. A word whose text is null is only removed if the
     * pattern check rejects it. Nothing is sent when the list is empty before or after filtering.
     */
    public void addTypesWord(List<BaseUserWord> words, int typeNum) {
        synchronized (S_LOCK) {
            if (Tools.isEmptyList(words)) {
                return;
            }
            List<BaseUserWord> removedWords = new ArrayList<>(10);
            for (BaseUserWord word : words) {
                if (!Tools.matchesMultiLetterPattern(word.getWord())) {
                    removedWords.add(word);
                    continue;
                }
                if (word.getWord() != null) {
                    int wordLength = word.getWord().length();
                    if (wordLength < 2 || wordLength > 8) {
                        removedWords.add(word);
                    }
                }
            }
            words.removeAll(removedWords);
            if (Tools.isEmptyList(words)) {
                return;
            }
            ImeCHSEngine.nativeImAddTypesDictByPinyin(GsonUtil.toJson(words), typeNum);
        }
    }

    /**
     * Not synchronized on S_LOCK, unlike the other type-dictionary calls.
     */
    public void clearTypeDict(int numFrom, int numTo) {
        ImeCHSEngine.nativeImClearTypeDict(numFrom, numTo);
    }

    /**
     * In legacy mode, or when Settings has no instance, a language with prediction support becomes
     * current only if setInputMethod succeeds. For CHS, and for CHT chosen from the settings
     * screen, pinyin choose mode is turned off and the chosen spellings are cleared first. Other
     * languages are stored at once; isIndicLanguage returns false, so they never reach
     * setInputMethod. Outside legacy mode the native result is ignored and the method returns
     * true.
     */
    boolean setLanguage(KmxLanguage language, boolean isLaunchSettingsClick) {
        boolean isSuccess = true;
        Settings setting = Settings.getInstance();
        if (null == setting || setting.isLegacyModeEnabled()) {
            if (LanguageProperties.isPredictionSupported(language)) {
                if (language == KmxLanguage.CS_LANG_CHS || (language == KmxLanguage.CS_LANG_CHT && isLaunchSettingsClick)) {
                    setChoosePinyinMode(false);
                    mMatchedPinyins.clear();
                }
                isSuccess = setInputMethod(language.getLanguageCode());
                if (isSuccess) {
                    mLanguage = language;
                }
            } else {
                if (isIndicLanguage()) {
                    setInputMethod(language.getLanguageCode());
                }
                mLanguage = language;
            }
        } else {
            if (LanguageProperties.isPredictionSupported(language)) {
                setInputMethod(language.getLanguageCode());
            }
            mLanguage = language;
        }
        return isSuccess;
    }

    /**
     * Builds a NUL-terminated UTF-8 path for the native loader: a name of 5 ASCII bytes gives
     * DICT_PATH's bytes, those 5 bytes and a final 0.
     */
    private byte[] getDictName(String name) {
        String dictPath = DICT_PATH + name;
        try {
            byte[] pathByte = dictPath.getBytes("UTF-8");
            int pathLen = pathByte.length;
            byte[] dictPathByte = new byte[pathLen + 1];
            System.arraycopy(pathByte, 0, dictPathByte, 0, pathLen);
            dictPathByte[pathLen] = 0;
            return dictPathByte;
        } catch (UnsupportedEncodingException ex) {
            Logger.logError(TAG, "getBytes UTF-8 error.");
            Logger.logDebug(TAG, "getBytes UTF-8 error: " + ex.getMessage());
            return new byte[0];
        }
    }

    /**
     * Lets the caller replace the composing text that selectCandidate and getMoreCandidate work
     * on.
     */
    void setCompose(String compose) {
        mCompose = compose;
    }

    public void clearContextCandidate() {
        ImeCHSEngine.nativeImClearContextCandidate();
    }

    /**
     * Returns false without touching the file when nothing changed since startup, when the native
     * side returns no data, or on an IOException. MODE_PRIVATE replaces the whole file on each
     * save, and the stream is closed in the finally block whichever way the write ends.
     */
    boolean saveUserData(Context context) {
        Logger.logDebug(TAG, "enter saveUserData");
        boolean isSuccess = false;
        if (mIsUserDataDirty) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(USERDATA_FILE, Context.MODE_PRIVATE);
                if (null != fos) {
                    byte[] userDataByte = getUserData();
                    if (null != userDataByte) {
                        fos.write(userDataByte);
                        isSuccess = true;
                    }
                }
            } catch (IOException e) {
                Logger.logError(TAG, "saveUserData IOException.");
            } finally {
                FileUtil.closeQuietly(fos);
            }
        }
        Logger.logDebug(TAG, "exit saveUserData");
        return isSuccess;
    }

    /**
     * According index of candidates which is selected, views UI should reset
     * status
     *
     * @param index index of candidates
     * @return selected length
     */
    int selectCandidate(int index) {
        // Only CHS and CHT compute a length: the result is the part of mCompose left after the
        // chosen candidate, so compose "nihao" (5) with a match length of 2 returns 3. Index -1,
        // an index beyond matchLengthList or any other language returns 0. The paging state is
        // cleared in every case, so getMoreCandidate has nothing left to page after this.
        int selectLength = 0;
        if (mCompose != null && mMatchResult.matchLengthList.size() > index) {
            if (index != -1 && mLanguage == KmxLanguage.CS_LANG_CHT) {
                selectLength = mCompose.length() - mMatchResult.matchLengthList.get(index);
            }
            if (index != -1 && mLanguage == KmxLanguage.CS_LANG_CHS) {
                selectLength = mCompose.length() - mMatchResult.matchLengthList.get(index);
            }
        }
        mCompose = "";
        mInputContext = "";
        mMatchResult.count = 0;
        mMatchResult.bMoreAvailable = 0;
        mMatchResult.matchLengthList.clear();
        return selectLength;
    }

    /**
     * Returns matchLengthList[index], or 0 for a negative or out-of-range index, and clears the
     * same paging state as selectCandidate.
     */
    int getPinyinLengthOfCandidate(int index) {
        int pinyinLength = index >= 0 && mMatchResult.matchLengthList.size() > index
                ? mMatchResult.matchLengthList.get(index) : 0;
        mCompose = "";
        mInputContext = "";
        mMatchResult.count = 0;
        mMatchResult.bMoreAvailable = 0;
        mMatchResult.matchLengthList.clear();
        return pinyinLength;
    }

    /**
     * Asks ImeCHSEngine to flush its user cache; no lock is taken.
     */
    public void flushUserCache() {
        ImeCHSEngine.nativeImFlushCache();
    }

    /**
     * Returns a copy of the chosen spellings as an array, or null when none have been chosen; the
     * native digit match receives that null as is.
     */
    @Nullable
    private String[] getMatchedPinYinArray(int selectedIndex) {
        String[] matchedPinYin = null;
        if (!mMatchedPinyins.isEmpty()) {
            matchedPinYin = mMatchedPinyins.toArray(new String[mMatchedPinyins.size()]);
        }
        return matchedPinYin;
    }

    /**
     * For CHS and CHT, input made only of digits, spaces and apostrophes counts as digit input, so
     * "64'426" is true, unless isIgnoreSeparator is set, which makes the answer false. Other
     * languages need pure digits: "123" is true, "12 3" is false. An empty string never matches.
     */
    private boolean isDigit(String compose, boolean isIgnoreSeparator) {
        if (mLanguage == KmxLanguage.CS_LANG_CHS || mLanguage == KmxLanguage.CS_LANG_CHT) {
            return !isIgnoreSeparator && compose.matches("[\\d ']+");
        } else {
            return compose.matches("\\d+");
        }
    }

    /**
     * Keeps originPy only while the native engine reports a non-zero fixed length and this is
     * neither the first call nor a call with a non-empty py. In the last two cases it also resets
     * the native search, so the next search starts fresh.
     */
    @Nullable
    private String getOriginalInput(String originPy, boolean isFirstCall, String py) {
        if (!(ImeCHSEngine.nativeImGetFixedLen() != 0)) {
            originPy = null;
        }
        if (isFirstCall || !TextUtils.isEmpty(py)) {
            ImeCHSEngine.nativeImResetSearch();
            originPy = null;
        }
        return originPy;
    }

    /**
     * Returns null for null input or while no language is set; the three length counters are reset
     * before the language check. mCompose and mInputContext are stored before dispatch so
     * getMoreCandidate can page over the same input. Order matters: stroke mode is checked before
     * the Chinese paths and only applies to digit-only input.
     */
    public List<CandidateWord> getCandidate(String inputContext, String compose, int start, int index, int count,
                                            boolean ignoreSeparator, boolean is9keyQwerty, String originPy, boolean isFirstCall, boolean isClickMode) {
        if (compose == null) {
            return null;
        }
        mMoreWordCount = 0;
        mTwoWordCount = 0;
        mThirdWordCount = 0;
        if (mLanguage == KmxLanguage.CS_LANG_MAX) {
            return null;
        }

        // The same flag decides stroke input, nine-key pinyin and Latin keypad matching.
        boolean isDigitCompose = isDigit(compose, ignoreSeparator);
        mCompose = compose;
        mInputContext = inputContext;

        // Stroke
        if (isDigitCompose && isStrokeMode()
                && (mLanguage == KmxLanguage.CS_LANG_CHS || mLanguage == KmxLanguage.CS_LANG_CHT)) {
            // Stroke pages are counted from zero again for this new input.
            clearMatchLengthList();
            mStrokeTotalMatchedCount = 0;
            return matchStroke(compose, start);
        }

        // 中文简体或繁体
        if (mLanguage == KmxLanguage.CS_LANG_CHS || mLanguage == KmxLanguage.CS_LANG_CHT) {
            // Old match lengths are dropped so selectCandidate never sees lengths from an earlier
            // query.
            clearMatchLengthList();
            if (isDigitCompose) {
                return getCandidateForNineKey(
                        compose, start, index, count, is9keyQwerty, originPy, isClickMode);
            } else {
                if (mLanguage == KmxLanguage.CS_LANG_CHT) {
                    if (IS_SUPPORT_LANG_CHT_ZHUYIN) {
                        return matchZhuyin(compose, start, count);
                    } else {
                        return matchPinyinFromZhangyu(compose, start, count, false);
                    }
                } else {
                    return matchPinyinFromPinyinIme(
                            compose, start, count, originPy, isFirstCall, isClickMode);
                }
            }
        }

        // Digit input is matched as keypad input with context; other input goes to the Latin
        // association query.
        if (isDigitCompose) {
            return latinMatch(inputContext, compose, start);
        } else {
            return latinQueryAssociation(compose, start);
        }
    }

    @NonNull
    private MatchResult getMatchResult() {
        MatchResult matchResult = new MatchResult();
        matchResult.count = 0;
        matchResult.totalCount = 0;
        matchResult.bMoreAvailable = 1;
        return matchResult;
    }

    /**
     * CHT goes to the matchPinyinDigit native loop; CHS goes to the ImeCHSEngine digit search,
     * where is9KeyCandidate is false so a new search runs on the first page. is9keyQwerty is
     * passed as the isZoomInState argument.
     */
    private List<CandidateWord> getCandidateForNineKey(String compose, int start, int index, int wordCount,
                                                       boolean is9keyQwerty, String originPy, boolean isClickMode) {
        // Pinyin or ChinesePrediction
        if (mLanguage == KmxLanguage.CS_LANG_CHT) {
            return matchPinyinDigit(compose, start, index, wordCount);
        } else {
            return matchPinyinDigitFromPinyinIme(
                    compose, start, wordCount, is9keyQwerty, false, originPy, index, isClickMode);
        }
    }

    /**
     * Input starting with an apostrophe yields only itself as a highlighted candidate and stops
     * paging. On the first page, firstQueryCandidate may finish the query by itself unless click
     * mode is on. Otherwise the page runs from start to start+count, clamped to mTotalChoicesNum;
     * with 20 choices and count 12, start 0 gives ids 0 to 11, start 12 gives 12 to 19.
     */
    private List<CandidateWord> matchPinyinFromPinyinIme(
            String inputPinyin, int start, int count, String originPy, boolean isFirstCall, boolean isClickMode) {
        Logger.logDebug(TAG, "enter matchPinyinFromPinyinIme");
        final List<CandidateWord> totalCandidates = new ArrayList<>(30);
        if (TextUtils.isEmpty(inputPinyin)) {
            Logger.logWarn(TAG, "matchPinyinFromPinyinIme, inputPinyin is empty!");
            return totalCandidates;
        }
        if (!TextUtils.isEmpty(inputPinyin) && inputPinyin.startsWith("'")) {
            CandidateWord candidateWord = new CandidateWord(
                    inputPinyin, 4, inputPinyin.length());
            candidateWord.setHighlighted(true);
            totalCandidates.add(candidateWord);
            mMatchResult.bMoreAvailable = 0;
            mMatchResult.count = start;
            return totalCandidates;
        }
        if (start == 0) {
            // Must be set before firstQueryCandidate, because that call may run the native search.
            ImeCHSEngine.nativeImSetParseSingleCandidates(isClickMode);
            if (firstQueryCandidate(inputPinyin, originPy, start, isFirstCall, totalCandidates) && !isClickMode) {
                return totalCandidates;
            }
        }
        // In click mode, a leading candidate that contains a multi-letter run is dropped and the
        // native list is used instead.
        if (isClickMode && start == 0 && !totalCandidates.isEmpty()) {
            List<String> multiLetters = Tools.findAllMultiLetters(totalCandidates.get(0).getContent().toString());
            if (multiLetters.size() >= 1) {
                totalCandidates.clear();
            }
        }
        int end;
        // bMoreAvailable is set to 1 only when the whole page fits; otherwise it keeps its
        // previous value.
        if (start + count > mTotalChoicesNum) {
            end = mTotalChoicesNum;
        } else {
            end = start + count;
            mMatchResult.bMoreAvailable = 1;
        }
        // The native range is inclusive, hence end - 1.
        add26KeyPinyinCand(start, end - 1, totalCandidates, EmojiUtil.getEmojiMap());
        // The next getMoreCandidate call starts where this page ended.
        mMatchResult.count = end;
        addEmojiCandidateIfNeeded(totalCandidates, start, inputPinyin);
        Logger.logDebug(TAG, "exit matchPinyinFromPinyinIme");
        return totalCandidates;
    }

    /**
     * Handles the first page of 26-key input that mixes letters with other characters. Email-like
     * input is listed as typed, and processUpperCaseOrNum may add a joint candidate and shorten
     * the input. When the input has a leading letters-or-digits prefix that differs from the whole
     * input, it adds an emoji after the first candidate, the raw input (unless it was already
     * listed) and the prefix, stops paging and returns true. Without such a prefix it runs the
     * native search and returns false, so the caller adds the native candidates.
     */
    private boolean firstQueryCandidate(
            String inputPinyin, String originPy, int start, boolean isFirstCall, List<CandidateWord> totalCandidates) {
        boolean reset = false;
        // An input ending in "@" but not "@@" and longer than 3, such as "mail@", is listed as
        // typed.
        if (isInputEmail(inputPinyin)) {
            totalCandidates.add(new CandidateWord(inputPinyin, 20, true, inputPinyin.length()));
            reset = true;
        }
        String numAndAlphabet = Tools.leadingLettersOrDigits(inputPinyin);
        StringBuilder validInput = new StringBuilder(inputPinyin);
        processUpperCaseOrNum(validInput, numAndAlphabet, start, totalCandidates);
        String inputPy = validInput.toString();

        // The native search only sees the part before the first uppercase letter or digit, when
        // the helper finds one.
        String prefixUvi = Tools.prefixBeforeUpperOrDigit(inputPy);
        if (!TextUtils.isEmpty(prefixUvi)) {
            inputPy = prefixUvi;
        }
        // A non-empty prefix makes this call reset the native search and return null; the search
        // below then runs only when there is no prefix.
        String py = getOriginalInput(originPy, isFirstCall, numAndAlphabet);
        if (TextUtils.isEmpty(numAndAlphabet)) {
            searchFromPinyinIme(inputPy, py);
        }
        if (!TextUtils.isEmpty(numAndAlphabet) && !numAndAlphabet.equals(inputPinyin)) {
            String firstValidStringCandidate = "";
            if (!Tools.isEmptyList(totalCandidates)) {
                firstValidStringCandidate = totalCandidates.get(0).getContent().toString();
                if (TextUtils.isEmpty(firstValidStringCandidate)) {
                    firstValidStringCandidate = "";
                }
                Map<String, String> emojis = EmojiUtil.getEmojiMap();
                CandidateWord emoji = getMatchedEmoji(totalCandidates.get(0).getContent(), emojis);
                if (emoji != null) {
                    emoji.setScore(start);
                    totalCandidates.add(1, emoji);
                }
            }
            if (!reset && !firstValidStringCandidate.equals(inputPinyin)) {
                totalCandidates.add(
                        new CandidateWord(inputPinyin, 4, true, inputPinyin.length()));
            }
            totalCandidates.add(
                    new CandidateWord(numAndAlphabet, 4, true, numAndAlphabet.length()));
            mMatchResult.bMoreAvailable = 0;
            mMatchResult.count = start;
            return true;
        }
        return false;
    }

    /**
     * Result of parseV: the joined candidate string, its type (0 unless the string has a digit,
     * symbol or key, then 4) and the first lowercase letter run of the input.
     */
    private static class JointCandidate {
        private String jointCandidateString;
        private int candidateType = 0;
        private String firstSubValidInput;
    }

    /**
     * Returns null when parseV built nothing. The native search is reset afterwards because
     * parseV's searches on the single letter runs leave their state behind.
     */
    private JointCandidate getJointCandidate(String inputExpression, int start) {
        JointCandidate jointCandidate = null;
        StringBuilder firstCandidate = new StringBuilder(16);
        StringBuilder subValidInput = new StringBuilder(16);
        if (mLanguage == KmxLanguage.CS_LANG_CHT) {
            parseV(inputExpression, firstCandidate, subValidInput, start, true);
        } else {
            parseV(inputExpression, firstCandidate, subValidInput, start, false);
        }
        if (firstCandidate.length() != 0) {
            String candidate = firstCandidate.toString();
            if (Tools.containsDigit(candidate) || Tools.containsSymbol(candidate) || Tools.containsKey(candidate)) {
                jointCandidate = new JointCandidate();
                jointCandidate.jointCandidateString = candidate;
                jointCandidate.candidateType = 4;
                jointCandidate.firstSubValidInput = subValidInput.toString();
            } else {
                jointCandidate = new JointCandidate();
                jointCandidate.jointCandidateString = candidate;
                jointCandidate.firstSubValidInput = subValidInput.toString();
            }
        }
        ImeCHSEngine.nativeImResetSearch();
        return jointCandidate;
    }

    /**
     * Rewrites inputPinyin in place. Input with no UVI prefix, no letters-or-digits prefix, no
     * symbol and no key is put back unchanged. When parseV's first letter run differs from the
     * whole input, the joint candidate is listed and only that run is kept as the new input. The
     * joint string is always appended to finalComposition, and the separate English candidate is
     * removed when the joint string is itself an English word.
     */
    private void processZhangyuUvi(StringBuilder inputPinyin, StringBuilder finalComposition, CandidateWord englishCandidate, int start, List<CandidateWord> totalCandidates) {
        String py = inputPinyin.toString();
        inputPinyin.setLength(0);
        String prefixUvi = Tools.extractUviPrefix(py);
        String numAndAlphabet = Tools.leadingLettersOrDigits(py);
        if (TextUtils.isEmpty(prefixUvi) && TextUtils.isEmpty(numAndAlphabet)
                && !Tools.containsSymbol(py) && !Tools.containsKey(py)) {
            inputPinyin.append(py);
            return;
        }
        JointCandidate jointCandidate = getJointCandidate(py, start);
        if (jointCandidate == null) {
            inputPinyin.append(py);
            return;
        }
        CandidateWord candidateWord = new CandidateWord(jointCandidate.jointCandidateString, jointCandidate.candidateType);
        candidateWord.setHighlighted(true);
        // Frequency is set to the full input length so the joint candidate is ranked against the
        // whole input, not the shortened one.
        if (!TextUtils.isEmpty(jointCandidate.firstSubValidInput) && !py.equals(jointCandidate.firstSubValidInput)) {
            candidateWord.setFrequency(py.length());
            if (Tools.containsKey(py)) {
                candidateWord.setType(4);
            }
            totalCandidates.add(candidateWord);
            py = jointCandidate.firstSubValidInput;
        } else if (!TextUtils.isEmpty(prefixUvi) || !TextUtils.isEmpty(numAndAlphabet) || Tools.containsKey(py)) {
            candidateWord.setFrequency(py.length());
            totalCandidates.add(candidateWord);
        }
        finalComposition.append(jointCandidate.jointCandidateString);

        if (VocabularyEngine.isEnglishWord(jointCandidate.jointCandidateString)) {
            totalCandidates.remove(englishCandidate);
        }
        inputPinyin.append(py);

    }

    /**
     * py holds the input as it was before processZhangyuUvi shortened the builder, so the checks
     * below compare against the original text. Returns true, with paging stopped, when a leading
     * alphanumeric part or a leading run of special characters differs from the whole input; both
     * the raw input (unless it is an English word, or it was taken as an email) and that leading
     * part are listed. Otherwise returns false and lets the caller run the normal match.
     */
    private boolean firstQueryZhangyuCandidate(StringBuilder inputPinyin, String inputUvi, StringBuilder finalComposition,
                                               int start, List<CandidateWord> totalCandidates) {
        String py = inputPinyin.toString();
        boolean reset = false;
        if (isInputEmail(py)) {
            totalCandidates.add(new CandidateWord(py, 20, true, py.length()));
            reset = true;
        }
        CandidateWord englishCandidate = null;
        // Single characters are never offered as English words here.
        if (py.length() > 1 && VocabularyEngine.isEnglishWord(py)) {
            englishCandidate = new CandidateWord(py, 3, py.length());
            englishCandidate.setHighlighted(true);
            totalCandidates.add(englishCandidate);
        }
        processZhangyuUvi(inputPinyin, finalComposition, englishCandidate, start, totalCandidates);

        if (!TextUtils.isEmpty(inputUvi) && !inputUvi.equals(py)) {
            if (!VocabularyEngine.isEnglishWord(py)) {
                if (!reset) {
                    CandidateWord finalWord = new CandidateWord(py, 4, py.length());
                    finalWord.setHighlighted(true);
                    totalCandidates.add(finalWord);
                }
            }
            CandidateWord finalUviWord = new CandidateWord(inputUvi, 4, inputUvi.length());
            finalUviWord.setHighlighted(true);
            totalCandidates.add(finalUviWord);
            mMatchResult.bMoreAvailable = 0;
            mMatchResult.count = start;
            return true;
        }
        String prefixSpecialChars = Tools.leadingSpecialChars(py);
        if (!TextUtils.isEmpty(prefixSpecialChars) && !prefixSpecialChars.equals(py)) {
            if (!VocabularyEngine.isEnglishWord(py)) {
                CandidateWord finalWord = new CandidateWord(py, 4, py.length());
                finalWord.setHighlighted(true);
                totalCandidates.add(finalWord);
            }
            CandidateWord finalSpecialCharWord = new CandidateWord(prefixSpecialChars, 4, prefixSpecialChars.length());
            finalSpecialCharWord.setHighlighted(true);
            totalCandidates.add(finalSpecialCharWord);
            mMatchResult.bMoreAvailable = 0;
            mMatchResult.count = start;
            return true;
        }
        return false;
    }

    /**
     * isDeleted is true when getMoreCandidate pages further; it skips the first-query handling,
     * the raw-input fallback and the rebuilt candidate list, all of which only belong on the first
     * page. On the first page an empty match still shows the input itself, typed 4 when it holds
     * digits or symbols.
     */
    private List<CandidateWord> matchPinyinFromZhangyu(String inputPinyin, int start, int count, boolean isDeleted) {
        Logger.logDebug(TAG, "enter matchPinyinFromZhangyu");
        final List<CandidateWord> totalCandidates = new ArrayList<>(30);
        StringBuilder finalComposition = new StringBuilder(16);
        if (TextUtils.isEmpty(inputPinyin)) {
            Logger.logWarn(TAG, "matchPinyinFromZhangyu, inputPinyin is empty!");
            return totalCandidates;
        }
        String inputUvi = Tools.leadingAlnumChars(inputPinyin);
        if (start == 0 && !isDeleted) {
            StringBuilder validInput = new StringBuilder(inputPinyin);
            if (firstQueryZhangyuCandidate(validInput, inputUvi, finalComposition,
                    start, totalCandidates)) {
                return totalCandidates;
            }
            inputPinyin = validInput.toString();
        }

        boolean ret = matchPinyin(inputPinyin, totalCandidates, start);

        if (!isDeleted && totalCandidates.isEmpty()) {
            CandidateWord candidateWord = new CandidateWord(
                    inputPinyin, 0, true, inputPinyin.length());
            if (Tools.containsDigit(inputPinyin) || Tools.containsSymbol(inputPinyin)) {
                candidateWord.setType(4);
            }
            totalCandidates.add(candidateWord);
        }
        // Only the part before the first uppercase letter is used from here on, when the helper
        // finds one.
        String numAndUppercase = Tools.prefixBeforeUpper(inputPinyin);
        if (!TextUtils.isEmpty(numAndUppercase)) {
            inputPinyin = numAndUppercase;
        }
        // The rebuilt candidate list is tried only when the input has no leading alphanumeric part
        // and the direct match failed.
        if (TextUtils.isEmpty(inputUvi) && !ret) {
            getValidStringCandidates(start, isDeleted, finalComposition, inputPinyin, totalCandidates);
        }
        // bMoreAvailable is set to 1 only when the list fills the page; otherwise it keeps the
        // value matchPinyin stored for CHT.
        if (start + count <= totalCandidates.size()) {
            mMatchResult.bMoreAvailable = 1;
        }
        return totalCandidates;
    }

    /**
     * Empties the stored match lengths; safe to call before mMatchResult exists.
     */
    private void clearMatchLengthList() {
        if (null == mMatchResult) {
            return;
        }
        if (!Tools.isEmptyList(mMatchResult.matchLengthList)) {
            mMatchResult.matchLengthList.clear();
        }
    }

    /**
     * Uses a local MatchResult, so the shared paging state changes only for CHT, where matching
     * starts at start and mMatchResult.count becomes start plus the native count; CHS always
     * matches from 0. Returns false and adds nothing when the native call fails or fills no
     * composition. Arguments are positional: composition fills the StringBuffer, matchLength the
     * codeSegments array and spellingLengthOfCandidate the splitSpelling array.
     */
    private boolean matchPinyin(String inputPinyin, List<CandidateWord> totalCandidates, int start) {
        if (TextUtils.isEmpty(inputPinyin) || totalCandidates == null) {
            Logger.logWarn(TAG, "matchPinyin(scene words buzzwords contacts) inputPinyin totalCandidates is empty!");
            return false;
        }
        MatchResult matchResult = getMatchResult();

        String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        String[] namePart = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        int[] matchLength = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        int[] spellingLengthOfCandidate = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        StringBuffer composition = new StringBuffer(16);
        int pos = 0;
        if (mLanguage == KmxLanguage.CS_LANG_CHT) {
            pos = start;
        }
        boolean ret = matchPinyin(inputPinyin, (short) pos, matchResult, composition, candidates, namePart,
                matchLength, spellingLengthOfCandidate);
        if (!ret || composition.length() == 0) {
            Logger.logDebug(TAG, "matchPinyin scene words buzzwords contacts result is false or  composition length is 0");
            return false;
        }

        if (mLanguage == KmxLanguage.CS_LANG_CHT) {
            mMatchResult.bMoreAvailable = matchResult.bMoreAvailable;
            mMatchResult.count = pos + matchResult.count;
        }

        getTotalCandidates(inputPinyin, candidates, matchLength, spellingLengthOfCandidate, totalCandidates);
        return ret;
    }

    /**
     * Returns the native result so setLanguage can decide whether to switch mLanguage.
     */
    private static boolean setInputMethod(int languageCode) {
        synchronized (S_NATIVE_LOCK) {
            return setInputMethodNative(languageCode);
        }
    }

    private static void setChoosePinyinMode(boolean flag) {
        synchronized (S_NATIVE_LOCK) {
            setChoosePinyinModeNative(flag);
        }
    }

    /**
     * "abc@" is an email (length 4); "ab@" is too short and "abc@@" ends in "@@".
     */
    private boolean isInputEmail(String input) {
        return input.endsWith("@") && !input.endsWith("@@") && input.length() > 3;
    }

    /**
     * getAppendCandidateWord always returns two entries: the input with each letter run replaced
     * by its composition, and the first matched spelling. On the first page the list is rebuilt
     * from a match of that spelling, and a highlighted word is put first: the composition from
     * processZhangyuUvi when there is one, else the rewritten input. It is typed 4 when the input
     * holds digits.
     */
    private void getValidStringCandidates(
            int start, boolean isDeleted, StringBuilder composition, String input,
            List<CandidateWord> totalCandidates) {
        List<String> validInput = getAppendCandidateWord(input, start);
        if (!isDeleted && start == 0 && validInput.size() > 1) {
            totalCandidates.clear();
            matchPinyin(validInput.get(1), totalCandidates, start);
            CandidateWord validWord = new CandidateWord();
            if (composition.length() > 0) {
                validWord.setContent(composition);
            } else {
                validWord.setContent(validInput.get(0));
            }
            validWord.setFrequency(input.length());
            validWord.setHighlighted(true);
            if (Tools.containsDigit(input)) {
                validWord.setType(4);
            }
            totalCandidates.add(0, validWord);
        }
    }

    /**
     * Looks the text up as an exact key; a new candidate is built on each hit, with the map's
     * value as display text.
     */
    private CandidateWord getMatchedEmoji(CharSequence content, Map<String, String> emojis) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        CandidateWord emoji = null;
        String key = content.toString();
        if (emojis.containsKey(key)) {
            emoji = new CandidateWord(content, 39);
            emoji.setHighlighted(true);
            emoji.setDisplayText(emojis.get(key));
            emoji.setMatchLength(212);
        }
        return emoji;
    }

    /**
     * Same rewrite as processZhangyuUvi for the 26-key path, with one more rule: the joint
     * candidate is not added when it equals the first candidate already listed, such as an email
     * entry. With an empty list the first candidate is null, so the joint candidate is added.
     */
    private void processUpperCaseOrNum(
            StringBuilder validInput, String numAndAlphabet, int start, List<CandidateWord> totalCandidates) {
        String inputExpression = validInput.toString();
        validInput.setLength(0);
        if (TextUtils.isEmpty(numAndAlphabet) && !Tools.containsSymbol(inputExpression)
                && !Tools.containsKey(inputExpression)) {
            validInput.append(inputExpression);
            return;
        }
        JointCandidate jointCandidate = getJointCandidate(inputExpression, start);
        if (jointCandidate == null) {
            validInput.append(inputExpression);
            return;
        }
        String firstValidStringCandidate = null;
        if (!Tools.isEmptyList(totalCandidates)) {
            firstValidStringCandidate = totalCandidates.get(0).getContent().toString();
        }
        CandidateWord candidateWord = new CandidateWord(jointCandidate.jointCandidateString, jointCandidate.candidateType);
        candidateWord.setHighlighted(true);
        if (!TextUtils.isEmpty(jointCandidate.firstSubValidInput) && !inputExpression.equals(jointCandidate.firstSubValidInput)) {
            if (TextUtils.isEmpty(firstValidStringCandidate)
                    || !TextUtils.equals(firstValidStringCandidate, jointCandidate.jointCandidateString)) {
                candidateWord.setFrequency(inputExpression.length());
                if (Tools.containsKey(inputExpression)) {
                    candidateWord.setType(4);
                }
                totalCandidates.add(candidateWord);
            }
            inputExpression = jointCandidate.firstSubValidInput;
        } else if ((!TextUtils.isEmpty(numAndAlphabet) || Tools.containsKey(inputExpression))
                && !inputExpression.equals(firstValidStringCandidate)) {
            candidateWord.setFrequency(inputExpression.length());
            totalCandidates.add(candidateWord);
        }
        validInput.append(inputExpression);
    }

    /**
     * Two search modes. Without touch input or outside normal editing, each letter is sent with
     * the same default probability (mode 1). Otherwise the touch points are joined with "@", one
     * per letter at most, so three points for "ab" send only two (mode 2). A non-empty inputPinyin
     * replaces originPinyin and switches to all recorded points. Nothing is searched when LatinIME
     * has no instance, and mTotalChoicesNum then keeps its old value.
     */
    private void searchFromPinyinIme(String originPinyin, String inputPinyin) {
        long startTime = System.currentTimeMillis();
        boolean fixedAvailable = !TextUtils.isEmpty(inputPinyin);
        if (fixedAvailable) {
            originPinyin = inputPinyin;
        }
        boolean isGetKeyPoints = fixedAvailable;
        LatinIME latinIME = LatinIME.getInstance();
        if (latinIME == null) {
            return;
        }
        EditWord editWord = latinIME.getEditWord();
        if (!editWord.getTouchEnabled() || !latinIME.isNormalEditState()) {
            if (mLastSearchMode == 2) {
                ImeCHSEngine.nativeImResetSearch();
            }
            byte[] bytesStr = changeStrToCharPointer(
                    constructDefaultProbPySequence(originPinyin));
            Logger.logDebug(TAG, "26key search pylen = " + originPinyin.length());
            mTotalChoicesNum = ImeCHSEngine.nativeImSearch(bytesStr, 1);
            mLastSearchMode = 1;
        } else {
            if (mLastSearchMode == 1) {
                ImeCHSEngine.nativeImResetSearch();
            }
            List<EditWord.PointInfo> points;
            if (isGetKeyPoints) {
                points = editWord.getAllPointInfos();
            } else {
                points = editWord.getPointInfos();
            }
            StringBuilder posLista = new StringBuilder(16);
            int countTemp = points.size();
            if (countTemp > originPinyin.length()) {
                countTemp = originPinyin.length();
            }
            for (int idx = 0; idx < countTemp; ++idx) {
                posLista.append(points.get(idx).getTouchInfo());
                posLista.append("@");
            }
            // If no point info was collected, originPinyin stays as the plain letters.
            if (posLista.toString().endsWith("@")) {
                originPinyin = posLista.substring(0, posLista.length() - 1);
            }
            byte[] pointInfoStr = changeStrToCharPointer(originPinyin);
            Logger.logDebug(TAG, "26key search pylen = " + originPinyin.length());
            mTotalChoicesNum = ImeCHSEngine.nativeImSearch(
                    pointInfoStr, 2);
            if (mTotalChoicesNum == 0) {
                Logger.logDebug(TAG, "choicesNum=0,inputPinyin=" + originPinyin);
            }
            mLastSearchMode = 2;
        }
        long endTime = System.currentTimeMillis();
        Logger.logDebug(TAG, "searchFromPinyinIME_cost=" + (endTime - startTime));
    }

    /**
     * A non-empty originPinyin replaces the digits. The length passed counts the terminating zero:
     * "64" is sent as three bytes, '6', '4' and 0, with length 3.
     */
    private void searchFromPinyinNineKeyIme(String inputPinyin, String originPinyin) {
        if (!TextUtils.isEmpty(originPinyin)) {
            inputPinyin = originPinyin;
        }
        byte[] bytesStr = changeStrToCharPointer(inputPinyin);
        Logger.logDebug(TAG, "Ninekey search pylen = " + inputPinyin.length());
        ImeCHSEngine.nativeImDigitSearch(bytesStr, inputPinyin.length() + 1);
    }

    /**
     * Runs the digit match with no original pinyin.
     */
    private List<CandidateWord> matchPinyinDigit(String compose, int start, int index, int count) {
        return matchPinyinDigit(compose, null, start, index, count);
    }

    /**
     * Calls the native digit match in rounds, moving start on by each round's count, until no more
     * results exist or count candidates are collected. Only the first page records the lowercased
     * composition. Returns null whenever the last native call failed, even if earlier rounds
     * collected candidates. mMatchResult.count ends as the next start and gets the collected match
     * lengths appended.
     */
    private List<CandidateWord> matchPinyinDigit(String compose, String originPinyin, int start, int index, int count) {
        Logger.logDebug(TAG, "enter matchPinyinDigit");
        Logger.logDebug(TAG, "matchPinyinDigit(), language is " + mLanguage.toString());
        StringBuffer composition = new StringBuffer(16);
        String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        String[] namePart = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        int[] matchLength = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        int[] spellingLengthOfCandidate = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        // Spelling array that appendMatchedPinyin later indexes; its capacity is larger than the
        // candidate arrays.
        String[] pinyinMatchResult = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE + 11];
        resetMatchResultParam();
        String[] matchedPinyin = getMatchedPinYinArray(index);
        boolean ret = false;
        List<Integer> allMatchLength = new ArrayList<>(30);
        List<CandidateWord> totalCandidates = new ArrayList<>(30);
        while (mMatchResult.bMoreAvailable != 0 && totalCandidates.size() < count) {
            ret = matchPinyinDigit(compose, originPinyin, (short) start, matchedPinyin, mMatchResult,
                    composition, candidates, namePart, matchLength, spellingLengthOfCandidate, pinyinMatchResult);
            if (start == 0) {
                mPinyinMatchResult.pinYinComposition = new StringBuffer(
                        composition.toString().toLowerCase(Locale.getDefault()));
            }
            mPinyinMatchResult.matchLength = matchLength;
            mPinyinMatchResult.mPinyinMatchResult = pinyinMatchResult;
            mPinyinMatchResult.candidates = candidates;
            if (!ret) {
                break;
            }
            parseMatchResult(candidates, matchLength, allMatchLength, totalCandidates);
            start += mMatchResult.count;
        }
        mMatchResult.count = start;
        mMatchResult.matchLengthList.addAll(allMatchLength);
        setPinYinMatchResult(allMatchLength, totalCandidates);
        if (ret) {
            return totalCandidates;
        }
        return null;
    }

    /**
     * Replaces the per-round arrays with arrays covering everything collected. parseMatchResult
     * adds one match length per candidate, so both lists have the same size.
     */
    private void setPinYinMatchResult(
            List<Integer> allMatchLength, List<CandidateWord> totalCandidates) {
        int size = totalCandidates.size();
        mPinyinMatchResult.matchLength = new int[size];
        mPinyinMatchResult.candidates = new String[size];
        for (int idx = 0; idx < size; ++idx) {
            mPinyinMatchResult.matchLength[idx] = allMatchLength.get(idx);
            mPinyinMatchResult.candidates[idx] = totalCandidates.get(idx).getContent().toString();
        }
    }

    /**
     * Walks totalCount native entries. Each length class is capped per query: once ten
     * two-character words are taken, further ones are skipped, while single-character words are
     * always added.
     */
    private void parseMatchResult(
            String[] candidates, int[] matchLength, List<Integer> allMatchLength,
            List<CandidateWord> totalCandidates) {
        for (int i = 0; i < mMatchResult.totalCount; i++) {
            int length = candidates[i].length();
            if (length == HANZI_LENGTH_TWO) {
                if (mTwoWordCount >= MAX_TWO_WORD_MATCH) {
                    continue;
                }
                ++mTwoWordCount;
            } else if (length == HANZI_LENGTH_THREE) {
                if (mThirdWordCount >= MAX_THIRD_WORD_MATCH) {
                    continue;
                }
                ++mThirdWordCount;
            } else if (length > HANZI_LENGTH_THREE) {
                if (mMoreWordCount >= MAX_MORE_WORD_MATCH) {
                    continue;
                }
                ++mMoreWordCount;
            }
            totalCandidates.add(new CandidateWord(candidates[i], 0, true, matchLength[i]));
            allMatchLength.add(matchLength[i]);
        }
    }

    /**
     * Splits the input into runs of 'a' to 'z'. Each run is replaced in finalComposition by its
     * first candidate, and every other character is copied as is; only the first run goes into
     * numAndAlphabet. For "ni2hao" the composition is cand("ni") + "2" + cand("hao"). Uppercase
     * letters are not in that range and split runs too.
     */
    private void parseV(
            String inputPinyin, StringBuilder finalComposition, StringBuilder numAndAlphabet, int start, boolean isZhangyu) {
        Logger.logDebug(TAG, "enter parseInput");
        if (TextUtils.isEmpty(inputPinyin)) {
            return;
        }
        int inputPinyinLength = inputPinyin.length();
        StringBuilder pyInput = new StringBuilder(16);
        for (int idx = 0; idx < inputPinyinLength + 1; idx++) {
            char infix;
            if (idx == inputPinyinLength) {
                // A '1' past the end acts as a final separator that flushes the last run; the idx
                // check below stops it from being appended.
                infix = '1';
            } else {
                infix = inputPinyin.charAt(idx);
            }
            if (infix < 'a' || infix > 'z') {
                if (pyInput.length() > 0) {
                    if (numAndAlphabet.length() <= 0) {
                        numAndAlphabet.append(pyInput.toString());
                    }
                    getParseCandidate(pyInput.toString(), finalComposition, start, isZhangyu);
                }
                pyInput.setLength(0);
                if (idx < inputPinyinLength) {
                    finalComposition.append(infix);
                }
            } else {
                pyInput.append(infix);
            }
        }
        Logger.logDebug(TAG, "exit parseInput");
    }

    /**
     * Without isZhangyu it runs a fresh default-probability letter search and appends choice 0, or
     * nothing when there are no choices. With isZhangyu it appends the first matchPinyin
     * candidate, or the rewritten input from getAppendCandidateWord when the match fails or fills
     * no composition. That branch also overwrites the shared mMatchResult paging state.
     */
    private void getParseCandidate(String pyInput, StringBuilder composition, int start, boolean isZhangyu) {
        if (TextUtils.isEmpty(pyInput)) {
            return;
        }
        if (!isZhangyu) {
            byte[] bytesStr = changeStrToCharPointer(constructDefaultProbPySequence(pyInput));
            ImeCHSEngine.nativeImResetSearch();
            int choicesNum = ImeCHSEngine.nativeImSearch(bytesStr, 1);
            mLastSearchMode = 1;
            appendCandidate(composition, choicesNum > 0 ? ImeCHSEngine.nativeImGetChoice(0) : "");
        } else {
            MatchResult matchResult = getMatchResult();
            String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            String[] namePart = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            int[] matchLength = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            int[] spellingLengthOfCandidate = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            StringBuffer pyComposition = new StringBuffer(16);
            boolean ret = matchPinyin(pyInput, (short) start, matchResult, pyComposition, candidates, namePart,
                    matchLength, spellingLengthOfCandidate);
            String firstCandidate = ret ? candidates[0] : null;
            String candidate = !ret || pyComposition.length() == 0
                    ? getAppendCandidateWord(pyInput, start).get(0) : firstCandidate;
            mMatchResult.bMoreAvailable = matchResult.bMoreAvailable;
            mMatchResult.count = matchResult.count + start;
            appendCandidate(composition, candidate);
        }
    }

    /**
     * A null candidate appends nothing.
     */
    private void appendCandidate(StringBuilder stringBuilder, String candidate) {
        stringBuilder.append(candidate == null ? "" : candidate);
    }

    /**
     * With no letter runs found, the whole input is treated as one run. Each run that matched is
     * replaced in processedInput by its composition, first occurrence only. The second entry is
     * the first matched spelling of the first run that matched, or an empty string when none did.
     */
    private List<String> getAppendCandidateWord(String inputExpression, int start) {
        List<String> multiInputs = Tools.findAllLetterRuns(inputExpression);

        List<String> results = new ArrayList<>(2);
        String processedInput = inputExpression;
        String subFirstCandidate = "";
        if (Tools.isEmptyList(multiInputs)) {
            multiInputs.add(inputExpression);
        }
        for (String multiInput : multiInputs) {
            List<String> modifiedInputWithCandidate = getCandidateWord(multiInput, start);
            if (modifiedInputWithCandidate == null || modifiedInputWithCandidate.size() != 2) {
                continue;
            }
            processedInput = TextUtil.replaceFirst(processedInput, multiInput, modifiedInputWithCandidate.get(1));
            if (subFirstCandidate.equals("")) {
                subFirstCandidate = modifiedInputWithCandidate.get(0);
            }
        }

        results.add(processedInput);
        results.add(subFirstCandidate);
        return results;
    }

    /**
     * Walks the input one character at a time. 'u', 'v' and 'i' are copied as is; any other
     * character starts a greedy match in appendCandidateWord, which may move idx forward. The list
     * ends with the composition; it has two entries only when some match put the first matched
     * spelling in front, which is what getAppendCandidateWord checks for.
     */
    private List<String> getCandidateWord(String inputExpression, int start) {
        if (inputExpression == null) {
            return null;
        }
        List<String> results = new ArrayList<>(30);
        StringBuffer composition = new StringBuffer(16);
        List<CandidateWord> candidates = new ArrayList<>(30);
        int length = inputExpression.length();
        for (int idx = 0; idx < length; idx++) {
            char ch = inputExpression.charAt(idx);
            if (ch != 'u' && ch != 'v' && ch != 'i') {
                idx = appendCandidateWord(start, results, composition, candidates, inputExpression, length, idx);
            } else {
                composition.append(ch);
            }
        }
        results.add(composition.toString());
        return results;
    }

    /**
     * Extends the substring from index while matchPinyin accepts it. Matched candidates pile up in
     * candidates, so entry 0 comes from the shortest accepted substring. If lengths 1 to 3 match
     * and 4 fails, index + 2 is returned and the caller's idx++ resumes at the first unmatched
     * character. If nothing matches, index is returned unchanged and that character is left out of
     * the composition.
     */
    private int appendCandidateWord(int start, List<String> results, StringBuffer composition,
                                    List<CandidateWord> candidates, String input, int length, int index) {
        int end = index + 1;
        // Extend the substring as long as it still matches a pinyin
        while (end <= length && matchPinyin(input.substring(index, end), candidates, start)) {
            end++;
        }
        int lastMatchedEnd = end - 1;
        if (lastMatchedEnd > index) {
            if (results.isEmpty()) {
                results.add(input.substring(index, lastMatchedEnd));
            }
            if (!candidates.isEmpty() && candidates.get(0) != null) {
                composition.append(candidates.get(0).getContent().toString());
            }
            // Pairs with the caller's idx++ so the next character looked at is the first one past
            // the match.
            index = end - 2;
        }
        candidates.clear();
        return index;
    }

    private static byte[] getUserData() {
        synchronized (S_NATIVE_LOCK) {
            return getUserDataNative();
        }
    }

    /**
     * Serializes the user-word frequency update.
     */
    private static boolean updateCache(int commitId, String fixedKey, short flag) {
        synchronized (S_NATIVE_LOCK) {
            return updateCacheNative(commitId, fixedKey, flag);
        }
    }

    /**
     * initOnAppCreate ignores the returned array.
     */
    private static String[] init(String nativeLibDirStr) {
        synchronized (S_NATIVE_LOCK) {
            return initNative(nativeLibDirStr);
        }
    }

    private static boolean matchZhuyin(
            String compose, short comparePos, MatchResult matchResult, String[] candidates, int[] matchLength) {
        synchronized (S_NATIVE_LOCK) {
            return matchZhuyinNative(compose, comparePos, matchResult, candidates, matchLength);
        }
    }

    private static boolean chineseQueryAssociation(
            char input, MatchResult matchResult, String[] candidates, short count, int[] matchLength) {
        synchronized (S_NATIVE_LOCK) {
            return chineseQueryAssociationNative(input, matchResult, candidates, count, matchLength);
        }
    }

    private static boolean latinQueryAssociation(
            String input, short method, short comparePos, MatchResult matchResult, String[] queryResult) {
        synchronized (S_NATIVE_LOCK) {
            return latinQueryAssociationNative(input, method, comparePos, matchResult, queryResult);
        }
    }

    private static boolean latinMatch(
            String inputContext, String inputWord, short method, short comparePos, MatchResult matchResult,
            String[] queryResult, int[] matchLength) {
        synchronized (S_NATIVE_LOCK) {
            return latinMatchNative(inputContext, inputWord, method, comparePos, matchResult, queryResult, matchLength);
        }
    }

    private static boolean matchStroke(
            String compose, short comparePos, MatchResult matchResult, String[] candidates, int[] matchLength) {
        synchronized (S_NATIVE_LOCK) {
            return matchStrokeNative(compose, comparePos, matchResult, candidates, matchLength);
        }
    }

    /**
     * Stroke mode is held on the native side, so it is read back on every query and not cached.
     */
    private boolean isStrokeMode() {
        synchronized (S_NATIVE_LOCK) {
            return isStrokeModeNative();
        }
    }

    private static boolean matchPinyin(
            String compose, short comparePos, MatchResult matchResult, StringBuffer namePart, String[] candidates,
            String[] spelling, int[] codeSegments, int[] splitSpelling) {
        synchronized (S_NATIVE_LOCK) {
            return matchPinyinNative(compose, comparePos, matchResult, namePart, candidates, spelling, codeSegments,
                    splitSpelling);
        }
    }

    private static boolean matchPinyinDigit(
            String compose, String originPinyin, short comparePos, String[] mPinyStringNative, MatchResult matchResult,
            StringBuffer namePart, String[] candidates, String[] spelling, int[] codeSegments, int[] splitSpelling,
            String[] pinyinMatchResult) {
        synchronized (S_NATIVE_LOCK) {
            return matchPinyinDigitNative(compose, originPinyin, comparePos, mPinyStringNative, matchResult,
                    namePart, candidates, spelling, codeSegments, splitSpelling, pinyinMatchResult);
        }
    }

    /**
     * Collects keypad matches in rounds of up to mMatchResult.count entries, moving start forward,
     * until no more are available or 32 are listed. A null context is sent as an empty string.
     * Returns null when nothing matched; otherwise mMatchResult.count is left as the next start
     * for getMoreCandidate.
     */
    private List<CandidateWord> latinMatch(String inputContext, String inputWord, int start) {
        Logger.logDebug(TAG, "enter latinMatch");
        List<CandidateWord> totalCandidates = new ArrayList<>(30);
        int[] candidateMatchLength = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];

        mMatchResult.count = 0;
        mMatchResult.bMoreAvailable = 1;
        while (mMatchResult.bMoreAvailable != 0
                && totalCandidates.size() < MAX_LATIN_CANDIDATES) {
            String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            if (inputContext == null) {
                inputContext = "";
            }
            boolean ret = latinMatch(inputContext, inputWord, mMatchFlag, (short) start, mMatchResult,
                    candidates, candidateMatchLength);
            if (ret) {
                for (int i = 0; i < mMatchResult.count; ++i) {
                    CandidateWord candidateWord = new CandidateWord();
                    candidateWord.setContent(candidates[i]);
                    totalCandidates.add(candidateWord);
                }
                start += mMatchResult.count;
                continue;
            }
            break;
        }
        if (totalCandidates.isEmpty()) {
            return null;
        }
        mMatchResult.count = start;
        return totalCandidates;
    }

    /**
     * Same paging as latinMatch, except that at most 9 entries are read per round and start moves
     * forward by at most 9, so any extra entries the native side reported are requested again in
     * the next round. A round reporting 12 therefore adds 9 and advances by 9.
     */
    private List<CandidateWord> latinQueryAssociation(String input, int start) {
        Logger.logDebug(TAG, "enter latinQueryAssociation");
        List<CandidateWord> totalCandidates = new ArrayList<>(30);

        mMatchResult.count = 0;
        mMatchResult.bMoreAvailable = 1;
        while (mMatchResult.bMoreAvailable != 0
                && totalCandidates.size() < MAX_LATIN_CANDIDATES) {
            String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            Logger.logDebug(TAG, "input:" + input + ",mMatchFlag:" + mMatchFlag + ",pos:" + start);
            boolean ret = latinQueryAssociation(
                    input, mMatchFlag, (short)start, mMatchResult, candidates);
            if (ret) {
                for (int i = 0; i < mMatchResult.count
                        && i < MAX_CANDIDATE_FROM_KOMOXO_ENGINE; ++i) {
                    CandidateWord candidateWord = new CandidateWord();
                    candidateWord.setContent(candidates[i]);
                    totalCandidates.add(candidateWord);
                }
                if (mMatchResult.count > MAX_CANDIDATE_FROM_KOMOXO_ENGINE) {
                    start += MAX_CANDIDATE_FROM_KOMOXO_ENGINE;
                } else {
                    start += mMatchResult.count;
                }
                continue;
            }
            break;
        }
        if (totalCandidates.isEmpty()) {
            return null;
        }
        mMatchResult.count = start;
        return totalCandidates;
    }

    /**
     * One native call for up to 32 associations; the first mMatchResult.count entries are copied
     * into a new list, and that shared count is overwritten.
     */
    private List<CharSequence> queryChineseAssociation(char input) {
        Logger.logDebug(TAG, "enter queryChineseAssociation");
        String[] candidates = new String[MAX_LATIN_CANDIDATES];
        int[] cadidateMatchLength = new int[MAX_LATIN_CANDIDATES];
        boolean ret = chineseQueryAssociation(input, mMatchResult, candidates, (short) MAX_LATIN_CANDIDATES
                , cadidateMatchLength);
        if (ret) {
            return new ArrayList<>(Arrays.asList(candidates).subList(0, mMatchResult.count));
        }
        return null;
    }

    /**
     * Opens paging from index 0 with no totals, before the native digit loop starts.
     */
    private void resetMatchResultParam() {
        mMatchResult.count = 0;
        mMatchResult.totalCount = 0;
        mMatchResult.bMoreAvailable = 1;
    }

    /**
     * namePart here holds the match lengths. CHT keeps every non-empty candidate. CHS keeps one
     * only when its spelling flag is 2, 4 or 8 and its match length covers the whole input; with
     * flag 8 the candidate must also be longer than three characters or the match length at least
     * twice its length. For input "nihao" (5), flag 8 and a two-character candidate, a match
     * length of 5 is kept (5 ≥ 4), while 3 is dropped.
     */
    private void getTotalCandidates(String inputPinyin, String[] candidates, int[] namePart,
                                    int[] spellingLengthOfCandidate, List<CandidateWord> totalCandidates) {
        for (int i = 0; i < spellingLengthOfCandidate.length; ++i) {
            boolean isMulti = spellingLengthOfCandidate[i] == 2 ||
                    spellingLengthOfCandidate[i] == 4 ||
                    spellingLengthOfCandidate[i] == 8;

            if (!(mLanguage == KmxLanguage.CS_LANG_CHT || isMulti)) {
                continue;
            }
            if ((mLanguage == KmxLanguage.CS_LANG_CHT
                    || namePart[i] >= inputPinyin.length()
                    && (spellingLengthOfCandidate[i] != 8
                    || candidates[i].length() > HANZI_LENGTH_THREE
                    || namePart[i] >= candidates[i].length() * 2))
                    && !TextUtils.isEmpty(candidates[i])) {
                totalCandidates.add(new CandidateWord(
                        candidates[i], 0, true, namePart[i]));
            }
        }
    }

    /**
     * 26-key candidates always have the fixed prefix stripped from candidate 0.
     */
    private void add26KeyPinyinCand(int start, int end, List<CandidateWord> totalCandidates, Map<String, String> emojis) {
        Logger.logDebug(TAG, "Get 26key Candidates, startId : " + start + " endId : " + end);
        String pyCand = ImeCHSEngine.nativeImGetChoiceMore(start, end);
        addPinyinCand(pyCand, start, true, totalCandidates, emojis);
        Logger.logDebug(TAG, "26key candidates.size = " + totalCandidates.size());
    }

    /**
     * Nine-key candidates have the fixed prefix stripped only in the zoom-in state.
     */
    private void addNineKeyPinyinCand(int start, int end, boolean isZoomInState, List<CandidateWord> totalCandidates,
                                      Map<String, String> emojis) {
        Logger.logDebug(TAG, "Get NineKey Candidates,startId:" + start + " endId:" + end);
        String pyCand = ImeCHSEngine.nativeImDigitGetChoiceMore(start, end);
        addPinyinCand(pyCand, start, isZoomInState, totalCandidates, emojis);
    }

    private void addPinyinCand(String pyCand, int start, boolean isStripFixedPrefix, List<CandidateWord> totalCandidates,
                               Map<String, String> emojis) {
        if (TextUtils.isEmpty(pyCand)) {
            Logger.logDebug(TAG, "NineKey Candidates is empty");
            return;
        }
        String[] candArray = pyCand.split("@");
        for (int idx = 0; idx < candArray.length; idx++) {
            int candId = start + idx;
            String cand = candArray[idx];
            if (TextUtils.isEmpty(cand)) {
                continue;
            }
            // The first candidate may still contain the already fixed part of the input
            if (candId == 0 && isStripFixedPrefix) {
                // fixedLen only appears in the log; fixedLenEn decides how many leading characters
                // of candidate 0 are cut, and nothing is cut when that would leave the candidate
                // empty.
                int fixedLen = ImeCHSEngine.nativeImDigitGetFixedHzsLen();
                int fixedLenEn = ImeCHSEngine.nativeImGetFixedHasEnLen();
                if (fixedLenEn < cand.length()) {
                    cand = cand.substring(fixedLenEn);
                } else {
                    Logger.logDebug(TAG,
                            "9key fixedLen=" + fixedLen + "fixedLenEn=" + fixedLenEn + "candidate=" + cand);
                }
            }
            CandidateWord candidateWord = new CandidateWord();
            candidateWord.setContent(cand);
            candidateWord.setHighlighted(true);
            candidateWord.setScore(candId);
            totalCandidates.add(candidateWord);
            CandidateWord emoji = getMatchedEmoji(candidateWord.getContent(), emojis);
            if (emoji != null && !totalCandidates.contains(emoji)) {
                emoji.setScore(candId);
                totalCandidates.add(emoji);
            }
        }
        Logger.logDebug(TAG, "NineKey TotalCandidates.size = " + totalCandidates.size());
    }

    public void resetPredictionTrieWfst() {
        ImeCHSEngine.nativeImResetPrediction();
    }

    /**
     * The first call of a sequence resets the prediction state and tells the native side through
     * the flag 1. The count is clamped to what can be shown: 50 predictions with room for 8 return
     * 8, while 5 predictions return 5.
     */
    public List<CharSequence> getPinyinImeAssociation(String inputString, int numberCanDisplay, boolean isFirstCall) {
        final List<CharSequence> candidates = new ArrayList<>(30);
        if (TextUtils.isEmpty(inputString)) {
            return candidates;
        }
        if (isFirstCall) {
            resetPredictionTrieWfst();
        }
        int totalChoicesNum = ImeCHSEngine.nativeImGetPredictsNum(inputString, isFirstCall ? 1 : 0);
        int end;
        if (totalChoicesNum >= numberCanDisplay) {
            end = numberCanDisplay;
        } else {
            end = totalChoicesNum;
        }
        for (int idx = 0; idx < end; ++idx) {
            candidates.add(ImeCHSEngine.nativeImGetPredictItem(idx));
        }
        return candidates;
    }

    public void closePinyinIme() {
        ImeCHSEngine.nativeImCloseDecoder();
    }

    /**
     * Serialized like the other native setters; initOnAppCreate calls it with the stored fuzzy
     * value.
     */
    private void setPinyinFuzzyFlag(int flag) {
        synchronized (S_NATIVE_LOCK) {
            setPinyinFuzzyFlagNative(flag);
        }
    }

    /**
     * Builds a NUL-terminated byte string by casting each char to a byte, so only single-byte
     * characters keep their value: "ab" becomes 'a', 'b', 0.
     */
    private static byte[] changeStrToCharPointer(String str) {
        int len = str.length();
        byte[] dst = new byte[len + 1];
        for (int i = 0; i < len; ++i) {
            dst[i] = (byte) (str.charAt(i));
        }
        dst[len] = 0;
        return dst;
    }

    /**
     * Gives every letter the same probability in the format the search expects: "ab" becomes
     * "a:0.00001@b:0.00001", with the trailing "@" removed. Empty input returns an empty string.
     */
    private String constructDefaultProbPySequence(String originPinyin) {
        if (TextUtils.isEmpty(originPinyin)) {
            return "";
        }
        StringBuilder defSpellingStringBuffer = new StringBuilder(16);
        for (char tempIPinyin : originPinyin.toCharArray()) {
            defSpellingStringBuffer.append(tempIPinyin);
            defSpellingStringBuffer.append(":0.00001");
            defSpellingStringBuffer.append("@");
        }
        return defSpellingStringBuffer.substring(0, defSpellingStringBuffer.length() - 1);
    }

    /**
     * Copies the asset when the file is missing, or always when isOverwrite is set.
     */
    private void copyJniFileFromRawIfNeeded(ContextWrapper context, boolean isOverwrite, String fileName) {
        String filePath = context.getFilesDir().getPath() + "/" + fileName;
        boolean isFileExisted = new File(filePath).exists();
        if (!isFileExisted || isOverwrite) {
            FileUtil.copyFromAssetsToFiles(context, fileName);
        }
    }

    /**
     * Copies the four native configuration files, then updates the touch model's screen
     * configuration.
     */
    private void initConfigurationFile(ContextWrapper context, boolean isOverwrite) {
        long start = System.currentTimeMillis();
        copyJniFileFromRawIfNeeded(context, isOverwrite, "para_2k.txt");
        copyJniFileFromRawIfNeeded(context, isOverwrite, "para_1080p.txt");
        copyJniFileFromRawIfNeeded(context, isOverwrite, "hysteria_bin_huaweiime.dat");
        copyJniFileFromRawIfNeeded(context, isOverwrite, "hot_supplement_dict.dat");
        TouchModel.updateScreenConfig();
        Logger.logDebug(TAG, "initConfigurationFile cost " + (System.currentTimeMillis() - start));
    }

    /**
     * Always false, so setLanguage's branch for languages without prediction only stores the
     * language.
     */
    private static boolean isIndicLanguage() {
        return false;
    }

    /**
     * Only Chinese languages have associations; old match lengths are cleared first so
     * selectCandidate does not use them.
     */
    public List<CharSequence> getAssociation(char input) {
        if (mLanguage != KmxLanguage.CS_LANG_CHS
                && mLanguage != KmxLanguage.CS_LANG_CHT) {
            return null;
        }
        clearMatchLengthList();
        return queryChineseAssociation(input);
    }

    /**
     * Pushes the spelling at index from the last digit match. When that slot is null, the
     * suggestion replaces the newest chosen spelling, and that needs at least one chosen spelling
     * and a non-null suggestion. An out-of-range index or a missing spelling array is ignored.
     */
    public void appendMatchedPinyin(int index, CharSequence suggetion) {
        if (mPinyinMatchResult.mPinyinMatchResult == null) {
            return;
        }
        if (index < 0 || index >= mPinyinMatchResult.mPinyinMatchResult.length) {
            return;
        }

        String pyMatch = mPinyinMatchResult.mPinyinMatchResult[index];
        if (pyMatch != null) {
            mMatchedPinyins.add(pyMatch);
        } else if (!mMatchedPinyins.isEmpty() && suggetion != null) {
            mMatchedPinyins.remove(mMatchedPinyins.size() - 1);
            mMatchedPinyins.add(suggetion.toString());
        } else {
            Logger.logInfo(TAG, "appendMatchedPinyin:matchedPinyin is null , mMatchedPinyins or suggestion is null!");
        }
    }

    /**
     * Returns -1 after clearing everything, the length of the removed spelling after a single pop
     * (["ni", "hao"] returns 3 and leaves ["ni"]), or 0 when nothing was chosen.
     */
    public int deleteLastMatchedPinyin(boolean isClearAll) {
        int deletedLength;
        if (!mMatchedPinyins.isEmpty()) {
            if (isClearAll) {
                mMatchedPinyins.clear();
                deletedLength = -1;
            } else {
                int lastIndex = mMatchedPinyins.size() - 1;
                deletedLength = mMatchedPinyins.get(lastIndex).length();
                mMatchedPinyins.remove(lastIndex);
            }
        } else {
            deletedLength = 0;
        }
        return deletedLength;
    }

    PinyinMatchResult getDigitPinyinMatchResult() {
        return mPinyinMatchResult;
    }

    /**
     * Returns the live list, so changes a caller makes affect the next digit match.
     */
    List<String> getMatchedPinyinList() {
        return mMatchedPinyins;
    }

    /**
     * Entries that compare equal to supplement results are removed and the supplement is appended,
     * so those entries move to the end; paging then stops. A null supplement leaves the list and
     * paging as they were.
     */
    private List<CandidateWord> mergesStrokeSupplement(String compose, List<CandidateWord> totalCandidates) {
        List<CandidateWord> supplementChars = matchStrokeSupplement(compose);
        if (supplementChars != null) {
            mStrokeTotalMatchedCount += supplementChars.size();
            totalCandidates.removeAll(supplementChars);
            totalCandidates.addAll(supplementChars);
            mMatchResult.bMoreAvailable = 0;
        }
        return totalCandidates;
    }

    /**
     * Fetches the stroke results in batches of 15 ids. With a count of 20 the batches are 0 to 14
     * and 15 to 20, because end is clamped to count. Each non-empty string becomes a candidate
     * typed 56.
     */
    private List<CandidateWord> matchStrokeSupplement(String inputPinyin) {
        int count = ImeCHSEngine.nativeImStrokeSearch(inputPinyin);
        if (count == 0) {
            return null;
        }
        List<CandidateWord> candidateWords = new ArrayList<>(count);
        int end = 0;
        for (int i = 0; i < count / STROKE_ONE_LIMIT + 1; i++) {
            int beginId = STROKE_ONE_LIMIT * i;
            end = STROKE_ONE_LIMIT * (i + 1) - 1;
            end = (end >= count) ? count : end;
            String candList = ImeCHSEngine.nativeImStrokeGetCandidatesMore(beginId, end);
            String[] candArray = candList.split("@");
            for (String cand : candArray) {
                if (!TextUtils.isEmpty(cand)) {
                    candidateWords.add(new CandidateWord(cand, 56));
                }
            }
        }
        Logger.logDebug(TAG, "matchStroke size:" + candidateWords.size());
        return candidateWords;
    }

    /**
     * A successful native page records start plus its count as the next stroke start, and appends
     * the supplement once the native side has no more. When the native match fails, only the
     * supplement is returned, which may be an empty list.
     */
    private List<CandidateWord> matchStroke(String inputPinyin, int start) {
        Logger.logDebug(TAG, "enter matchStroke");
        String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        int[] segments = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
        boolean ret = matchStroke(inputPinyin, (short) start, mMatchResult, candidates, segments);
        if (ret) {
            mStrokeTotalMatchedCount = start + mMatchResult.count;
            List<CandidateWord> totalCandidates = new ArrayList<>(30);
            for (String cand : candidates) {
                if (!TextUtils.isEmpty(cand)) {
                    CandidateWord candidateWord = new CandidateWord();
                    candidateWord.setContent(cand);
                    totalCandidates.add(candidateWord);
                }
            }
            if (mMatchResult.bMoreAvailable == 0) {
                mergesStrokeSupplement(inputPinyin, totalCandidates);
            }
            return totalCandidates;
        }
        List<CandidateWord> totalCandidates = new ArrayList<>(30);
        mergesStrokeSupplement(inputPinyin, totalCandidates);
        return totalCandidates;
    }

    /**
     * Pages like latinMatch up to maxCount candidates, and also appends each candidate's match
     * length to matchLengthList so selectCandidate can compute the remaining input. Returns null
     * when nothing matched.
     */
    private List<CandidateWord> matchZhuyin(String compose, int start, int maxCount) {
        List<CandidateWord> totalCandidates = new ArrayList<>(30);
        List<Integer> allMatchLength = new ArrayList<>(30);

        mMatchResult.count = 0;
        mMatchResult.bMoreAvailable = 1;
        while (mMatchResult.bMoreAvailable != 0 && totalCandidates.size() < maxCount) {
            String[] candidates = new String[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            int[] candidateMatchLength = new int[MAX_CANDIDATE_FROM_KOMOXO_ENGINE];
            boolean ret =
                    matchZhuyin(compose, (short) start, mMatchResult, candidates, candidateMatchLength);
            if (ret) {
                for (int i = 0; i < mMatchResult.count; ++i) {
                    CandidateWord candidateWord = new CandidateWord();
                    candidateWord.setContent(candidates[i]);
                    totalCandidates.add(candidateWord);
                    allMatchLength.add(candidateMatchLength[i]);
                }
                start += mMatchResult.count;
                continue;
            }
            break;
        }
        if (totalCandidates.isEmpty()) {
            return null;
        }
        mMatchResult.count = start;
        mMatchResult.matchLengthList.addAll(allMatchLength);
        return totalCandidates;
    }

    /**
     * Only the first page gets the input's emoji; it goes to position 1 so the top candidate stays
     * first.
     */
    private void addEmojiCandidateIfNeeded(List<CandidateWord> totalCandidates, int start, String inputPinyin) {
        if (start != 0) {
            return;
        }
        Map<String, String> emojis = EmojiUtil.getEmojiMap();
        CandidateWord emoji = getMatchedEmoji(inputPinyin, emojis);
        if (emoji != null && !totalCandidates.contains(emoji)) {
            if (totalCandidates.isEmpty()) {
                totalCandidates.add(emoji);
            } else {
                totalCandidates.add(1, emoji);
            }
        }
    }

    /**
     * Rewinds paging to index 0 so getMoreCandidate refetches the first page of the current input
     * in the new mode.
     */
    List<CandidateWord> onSwitchCandidateMode(
            String originPy, boolean is9keyQwerty, boolean isClickMode, boolean isZoomInState) {
        resetMatchResult();
        return getMoreCandidate(originPy, is9keyQwerty, isClickMode, isZoomInState);
    }

    /**
     * Does not clear matchLengthList or the composing text.
     */
    public void resetMatchResult() {
        mMatchResult.count = 0;
        mMatchResult.bMoreAvailable = 1;
    }

    /**
     * Returns null with no language, no composing text or no further page. Stroke mode resumes
     * from mStrokeTotalMatchedCount and not from mMatchResult.count, and it does not check whether
     * the text is digits. Nine-key paging passes is9KeyCandidate true, so no new native search
     * starts; CHT letter paging passes isDeleted true, which skips the first-page handling.
     */
    public List<CandidateWord> getMoreCandidate(
            String originPy, boolean is9key, boolean isClickMode, boolean isZoomInState) {
        Logger.logDebug(TAG, "enter get more candidates");

        if (mLanguage == KmxLanguage.CS_LANG_MAX) {
            return null;
        }
        if (mMatchResult.bMoreAvailable == 0 || mCompose == null) {
            return null;
        }

        if (isStrokeMode() && (mLanguage == KmxLanguage.CS_LANG_CHS
                || mLanguage == KmxLanguage.CS_LANG_CHT)) {
            return matchStroke(mCompose, mStrokeTotalMatchedCount);
        }

        if (mLanguage == KmxLanguage.CS_LANG_CHS || mLanguage == KmxLanguage.CS_LANG_CHT) {
            if (is9key) {
                return matchPinyinDigitFromPinyinIme(
                        mCompose, mMatchResult.count, CANDIDATE_LIMIT, isZoomInState, true, originPy, 0, isClickMode);
            } else if (mLanguage == KmxLanguage.CS_LANG_CHT) {
                if (IS_SUPPORT_LANG_CHT_ZHUYIN) {
                    return matchZhuyin(mCompose, mMatchResult.count, CANDIDATE_LIMIT);
                } else {
                    return matchPinyinFromZhangyu(mCompose, mMatchResult.count, CANDIDATE_LIMIT, true);
                }
            } else {
                return matchPinyinFromPinyinIme(mCompose, mMatchResult.count, CANDIDATE_LIMIT, originPy, false, isClickMode);
            }
        }


        if (is9key) {
            return latinMatch(mInputContext, mCompose, mMatchResult.count);
        } else {
            return latinQueryAssociation(mCompose, mMatchResult.count);
        }
    }

    boolean isSupportSmart() {
        return LanguageProperties.isInputSupported(mLanguage);
    }

    /**
     * originPy replaces the digits only when it is non-empty and the native side has fixed
     * characters; otherwise empty digits return an empty list. A new search runs only for the
     * first page of a fresh query. Each call asks the native side for the total again: with 30
     * choices, start 24 and count 12, the page ends at 30 and bMoreAvailable keeps its old value.
     */
    private List<CandidateWord> matchPinyinDigitFromPinyinIme(
            String digit, int start, int count, boolean isZoomInState, boolean is9KeyCandidate,
            String originPy, int selectedIndex, boolean isClickMode) {
        Logger.logDebug(TAG, "enter matchPinyinDigitFromIME");
        final List<CandidateWord> totalCandidates = new ArrayList<>(30);
        String inputPinyin = digit;
        if (TextUtils.isEmpty(originPy) || ImeCHSEngine.nativeImDigitGetFixedHzsLen() == 0) {
            if (TextUtils.isEmpty(digit)) {
                Logger.logWarn(TAG, "matchPinyinDigitFromPinyinIme, inputDigit is null, return null!");
                return totalCandidates;
            }
        } else {
            inputPinyin = originPy;
        }
        if (!TextUtils.isEmpty(digit) && digit.startsWith("'")) {
            totalCandidates.add(new CandidateWord(digit, 4, true, digit.length()));
            mMatchResult.bMoreAvailable = 0;
            mMatchResult.count = start;
            return totalCandidates;
        }
        CandidateWord emoji = null;
        if (start == 0) {
            if (!is9KeyCandidate) {
                getMatchResult(digit, isZoomInState, selectedIndex, inputPinyin);
            }
            if (mPinyinMatchResult != null && mPinyinMatchResult.pinYinComposition != null) {
                String key = mPinyinMatchResult.pinYinComposition.toString();
                Map<String, String> emojis = EmojiUtil.getEmojiMap();
                emoji = getMatchedEmoji(key, emojis);
            }
        }
        mTotalChoicesNum = ImeCHSEngine.nativeImDigitParseSingleCandidates(isClickMode);
        int end;
        if (start + count <= mTotalChoicesNum) {
            end = start + count;
            mMatchResult.bMoreAvailable = 1;
        } else {
            end = mTotalChoicesNum;
        }
        addNineKeyPinyinCand(start, end - 1, isZoomInState, totalCandidates, EmojiUtil.getEmojiMap());
        mMatchResult.count = end;
        if (emoji != null && !totalCandidates.contains(emoji)) {
            if (totalCandidates.isEmpty()) {
                totalCandidates.add(emoji);
            } else {
                totalCandidates.add(1, emoji);
            }
        }
        return totalCandidates;
    }

    /**
     * Runs the digit search, optionally chooses a spelling, then records the fixed length, the
     * lowercased next spellings and the composition. In zoom-in state only the last digit.length()
     * characters of the pinyin string are kept: "ni'hao" with digits "426" keeps "hao". This
     * requires the pinyin string to be at least as long as the digits.
     */
    private void getMatchResult(String digit, boolean isZoomInState, int selectedIndex, String inputPinyin) {
        searchFromPinyinNineKeyIme(inputPinyin, null);
        if (selectedIndex != INVALID_SELECT_INDEX && selectedIndex >= 0) {
            mTotalChoicesNum = ImeCHSEngine.nativeImDigitChooseSpl(getRealVerCandIndex(selectedIndex));
        }
        int nextSplNum = ImeCHSEngine.nativeImDigitGetNextSplNum();
        setSelectPinyinLength(ImeCHSEngine.nativeImDigitGetFixedLen());
        String[] splitSpelling = new String[nextSplNum];
        for (int i = 0; i < nextSplNum; i++) {
            splitSpelling[i] = ImeCHSEngine.nativeImDigitGetNextSpl(i).toLowerCase(Locale.getDefault());
        }
        mPinyinMatchResult.mPinyinMatchResult = splitSpelling;
        String pyStr = ImeCHSEngine.nativeImDigitGetPyStr(false);
        if (isZoomInState && pyStr != null) {
            pyStr = pyStr.substring(pyStr.length() - digit.length());
        }
        if (pyStr != null) {
            mPinyinMatchResult.pinYinComposition = new StringBuffer(pyStr.toLowerCase(Locale.getDefault()));
        }
    }

    /**
     * Maps the selection to the position of the newest chosen spelling in the native next-spelling
     * list. With "hao" chosen last and a list of "ha", "hao" it returns 1; if the spelling is not
     * found, or nothing has been chosen, the given index is returned.
     */
    private int getRealVerCandIndex(int selectedIndex) {
        if (mMatchedPinyins == null || mMatchedPinyins.size() <= 0) {
            return selectedIndex;
        }
        String currentSpl = mMatchedPinyins.get(mMatchedPinyins.size() - 1);
        if (TextUtils.isEmpty(currentSpl)) {
            return selectedIndex;
        }
        int nextSplNum = ImeCHSEngine.nativeImDigitGetNextSplNum();
        String[] splitSpelling = new String[nextSplNum];
        for (int i = 0; i < nextSplNum; i++) {
            String nextSpl = ImeCHSEngine.nativeImDigitGetNextSpl(i);
            splitSpelling[i] = nextSpl.toLowerCase(Locale.getDefault());
        }
        for (int i = 0; i < nextSplNum; i++) {
            if (!TextUtils.isEmpty(splitSpelling[i]) && currentSpl.equals(splitSpelling[i])) {
                return i;
            }
        }
        return selectedIndex;
    }

    /**
     * Commits the choice natively and then walks back from the fixed position, adding each
     * spelling's length from the split starts. With a fixed length of 2 and starts {x, 0, 2, 5}
     * this adds 5 - 2 = 3 and then 2 - 0 = 2, giving 5. A multi-letter last character uses up one
     * character of the word; otherwise the spelling length does, minus one when it ends with an
     * apostrophe. The choice is made even when word is null.
     */
    public int getPinyinNineKeyLengthOfCandidate(int selectIndex, String word, boolean is9keyQwerty) {
        int totalPyLength = 0;
        boolean isNeedResetSearch = false;
        int mFixedLen = ImeCHSEngine.nativeImDigitGetFixedHzsLen();
        // A first nine-key selection with nothing fixed yet is only measured, so the search is
        // reset afterwards.
        if (is9keyQwerty && mFixedLen == 0) {
            isNeedResetSearch = true;
        }
        mTotalChoicesNum = ImeCHSEngine.nativeImDigitChoose(selectIndex);
        int[] mSplStart = ImeCHSEngine.nativeImDigitGetSplStart();
        StringBuilder buf = new StringBuilder(16);
        for (int ii: mSplStart) {
            buf.append(ii).append(" ");
        }
        Logger.logDebug(TAG, "getPinyinNineKeyLengthOfCandidate nativeImDigitGetSplStart() mSplStart=" + buf.toString());
        mFixedLen = ImeCHSEngine.nativeImDigitGetFixedHzsLen();
        Logger.logDebug(TAG, "getPinyinNineKeyLengthOfCandidate mFixedLen=" + mFixedLen);
        if (word == null) {
            Logger.logInfo(TAG, "getPinyinNineKeyLengthOfCandidate candidate is null");
            return totalPyLength;
        }
        int candLen = word.length();
        String pySt = ImeCHSEngine.nativeImDigitGetPyStr(false);
        while (candLen > 0) {
            int index = mFixedLen + 1;
            int tempLen = mSplStart[index] - mSplStart[mFixedLen];
            totalPyLength += tempLen;
            String checkCand = word.substring(candLen - 1, candLen);
            if (Tools.matchesMultiLetterPattern(checkCand)) {
                candLen--;
            } else {
                if (index < pySt.length() && pySt.charAt(mSplStart[index] - 1) == '\'') {
                    tempLen--;
                }
                candLen -= tempLen;
            }
            mFixedLen--;
        }
        if (isNeedResetSearch) {
            ImeCHSEngine.nativeImDigitResetSearch();
        }
        return totalPyLength;
    }

    /**
     * Returns mSplStart[0] minus the fixed length, or -1 when the native side returns no spelling
     * starts.
     */
    public int getSplNumsQwerty() {
        int splNums = -1;
        int[] mSplStart = ImeCHSEngine.nativeImGetSplStart();
        if (mSplStart != null && mSplStart.length > 0) {
            splNums = mSplStart[0] - ImeCHSEngine.nativeImGetFixedLen();
        }
        return splNums;
    }

    /**
     * Nine-key form of getSplNumsQwerty, using the fixed character length of the digit search.
     */
    public int getSplNumNineKey() {
        int splNums = -1;
        int[] mSplStart = ImeCHSEngine.nativeImDigitGetSplStart();
        if (mSplStart != null && mSplStart.length > 0) {
            splNums = mSplStart[0] - ImeCHSEngine.nativeImDigitGetFixedHzsLen();
        }
        return splNums;
    }

    /**
     * Qwerty form of getPinyinNineKeyLengthOfCandidate. An empty word returns 0 before any native
     * call, the walk also stops when the fixed length reaches 0, and the pinyin string is fetched
     * with true.
     */
    public int getPinyinLengthOfCandidate(int selectIndex, String word, boolean isFirstCall) {
        if (TextUtils.isEmpty(word)) {
            return 0;
        }
        int totalPyLength = 0;
        boolean isNeedResetSearch = false;
        int mFixedLen = ImeCHSEngine.nativeImGetFixedLen();
        if (isFirstCall && mFixedLen == 0) {
            isNeedResetSearch = true;
        }
        mTotalChoicesNum = ImeCHSEngine.nativeImChoose(selectIndex);
        int[] mSplStart = ImeCHSEngine.nativeImGetSplStart();
        StringBuilder buf = new StringBuilder(16);
        for (int ii: mSplStart) {
            buf.append(ii).append(" ");
        }
        Logger.logDebug(TAG, "getPinyinLengthOfCandidate nativeImGetSplStart() mSplStart=" + buf.toString());
        mFixedLen = ImeCHSEngine.nativeImGetFixedLen();
        Logger.logDebug(TAG, "getPinyinLengthOfCandidate mFixedLen=" + mFixedLen);
        String pySt = ImeCHSEngine.nativeImGetPyStr(true);
        int candLen = word.length();
        while (candLen > 0 && mFixedLen > 0) {
            int index = mFixedLen + 1;
            int tempLen = mSplStart[index] - mSplStart[mFixedLen];
            totalPyLength += tempLen;
            String checkCand = word.substring(candLen - 1, candLen);
            if (Tools.matchesMultiLetterPattern(checkCand)) {
                candLen--;
            } else {
                if (index < pySt.length() && pySt.charAt(mSplStart[index] - 1) == '\'') {
                    tempLen--;
                }
                candLen -= tempLen;
            }
            mFixedLen--;
        }
        if (isNeedResetSearch) {
            ImeCHSEngine.nativeImResetSearch();
        }

        return totalPyLength;
    }

    public int getSelectPinyinLength() {
        return mSelectPinyinLength;
    }

    public void setSelectPinyinLength(int length) {
        mSelectPinyinLength = length;
    }
    /**
     * The value becomes the method argument of both Latin native calls.
     */
    public void setCase(int num) {
        mMatchFlag = (short) num;
    }


    public void setPredictTypeDictIndex(int[] indexList) {
        ImeCHSEngine.nativeImSetPredictTypeDictIndex(indexList);
    }

    boolean hasMoreCandidates() {
        return mMatchResult.bMoreAvailable != 0;
    }

    /**
     * Marks user data dirty before the native update, so a failed update still causes a save. The
     * language code goes in as the commit id and the word length as the flag.
     */
    public boolean updateWordFrequency(String word) {
        if (word == null || word.length() <= 0 || mLanguage == null) {

            return false;
        }
        mIsUserDataDirty = true;
        return updateCache(mLanguage.getLanguageCode() , word, (short) (word.length()));
    }

    public static void setStrokeMode(boolean isStrokeMode) {
        synchronized (S_NATIVE_LOCK) {
            setStrokeModeNative(isStrokeMode);
        }
    }

    /**
     * Read back after each native match call. count is either one call's result count or the next
     * page start, depending on which path wrote it last; bMoreAvailable is a 0 or non-zero flag.
     */
    private static class MatchResult {
        private int count;
        private int totalCount;
        private int bMoreAvailable;
        private List<Integer> matchLengthList = new ArrayList<>(30);
    }

    /**
     * getPinyinMatchResult hands out a copy, and an empty array when there are no spellings, so
     * callers cannot change the stored array.
     */
    public static class PinyinMatchResult {
        private String[] candidates;
        private String[] mPinyinMatchResult;
        private StringBuffer pinYinComposition;
        private int[] matchLength;

        StringBuffer getPinYinComposition() {
            return pinYinComposition;
        }

        public String[] getPinyinMatchResult() {
            if (mPinyinMatchResult == null || mPinyinMatchResult.length == 0) {
                return new String[0];
            }
            String[] copy = new String[mPinyinMatchResult.length];
            System.arraycopy(mPinyinMatchResult, 0, copy, 0, copy.length);
            return copy;
        }
    }

    private static native boolean chineseQueryAssociationNative(
            char input, MatchResult matchResult, String[] candidates, short count, int[] candidateMatchLength);

    private static native boolean latinQueryAssociationNative(
            String input, short method, short comparePos, MatchResult matchResult, String[] queryResult);

    private static native boolean latinMatchNative(
            String inputContext, String inputWord, short method, short comparePos, MatchResult matchResult,
            String[] queryResult, int[] candidateMatchLength);

    public static native boolean isStrokeModeNative();

    private static native boolean matchStrokeNative(
            String compose, short comparePos, MatchResult matchResult, String[] candidates,
            int[] candidateMatchLength);

    public static native boolean setInputMethodNative(int languageCode);

    public static native void setChoosePinyinModeNative(boolean flag);

    private static native boolean matchZhuyinNative(
            String compose, short comparePos, MatchResult matchResult, String[] candidates,
            int[] candidateMatchLength);

    private static native boolean updateCacheNative(int commitId, String fixedKey, short flag);

    private static native byte[] getUserDataNative();

    public static native String[] initNative(String nativeLibDirStr);

    private static native boolean matchPinyinNative(
            String compose, short comparePos, MatchResult matchResult, StringBuffer namePart, String[] candidates,
            String[] spelling, int[] namePartCandidates, int[] spellingLengthOfCandidate);

    private static native boolean matchPinyinDigitNative(
            String compose, String originPinyin, short comparePos, String[] matchedPinyin, MatchResult matchResult,
            StringBuffer namePart, String[] candidates, String[] spelling, int[] namePartCandidates,
            int[] spellingLengthOfCandidate, String[] pinyinChooseListResult);

    public static native void setPinyinFuzzyFlagNative(int value);

    public static native void setStrokeModeNative(boolean isStrokeMode);
}
