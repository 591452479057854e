/*
 * Reads configuration files from the app data directory into static lookup tables and regex
 * patterns, then answers per-package and per-word questions from them. Each init method
 * (initAppType, initComposingView, initWhiteName, initSensitiveWords, initAdjustFontSize) fills
 * its own fields, and the matching query methods return false or null until that init has run. A
 * failed or empty read usually keeps whatever the fields held before, but the JSON-parsing inits
 * clear their table first. The rest are small helpers for editor info, dialogue history and
 * candidate lists that read none of this state.
 */
package com.huawei.inputmethod.intelligent.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.bean.config.AppPackage;
import com.huawei.inputmethod.intelligent.model.bean.config.AppPackageWrapper;
import com.huawei.inputmethod.intelligent.model.bean.config.AppWhiteList;
import com.huawei.inputmethod.intelligent.model.bean.config.SensitiveWords;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smart utils
 *
 */
public final class SmartUtils {
    /**
     * Package name to its composing-view rule, rebuilt by initComposingView with hint texts
     * already compiled into patterns.
     */
    private static Map<String, AppPackage> composingViewPackages = new HashMap<>(16);
    /**
     * Stays null until initWhiteName sees a non-empty prefix-match list, so isPrefixMatchPackage
     * returns false before then.
     */
    private static Set<String> prefixMatchPackageNames = null;
    /**
     * Package name to app type, the inverse of the apps.json layout; filled by initAppType.
     */
    private static Map<String, String> appTypes = new HashMap<>(16);
    /**
     * Both lists are taken straight from the white list bean and may be null if the file omits
     * them, which the query methods treat as no match.
     */
    private static List<String> openPackages = null;
    private static List<String> ignoreContentSensorPackages = null;
    private static List<String> adjustFontSizeApps = new ArrayList<>(10);
    /**
     * Compiled by initSensitiveWords; a null pattern makes every check that uses it return false.
     */
    private static Pattern sensitiveWordPattern = null;
    private static Pattern sensitiveWordSuffixPattern = null;
    private static Pattern sensitiveAreaPattern = null;

    private SmartUtils() {
    }

    /**
    * Get App Type
    */
    public static String getAppType(String packageName) {
        // The field is created at class load, so before initAppType runs this lookup just finds
        // nothing and returns null.
        if (appTypes == null) {
            // Not Init
            return null;
        }
        return appTypes.get(packageName);
    }

    /**
     * Init App Type
     */
    public static void initAppType() {
        // apps.json is an object whose keys are type names and whose values are arrays of package
        // names, e.g. {"TRADE_APP":["a.b","c.d"]} gives a.b -> TRADE_APP and c.d -> TRADE_APP.
        String content = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "apps.json");
        if (TextUtils.isEmpty(content)) {
            Logger.logError("SmartUtils", "initAppType content is empty.");
            return;
        }
        // Cleared before parsing, so a JSONException part way through leaves only the entries read
        // so far.
        appTypes.clear();
        try {
            JSONObject json = new JSONObject(content);
            // This local shadows the field, which is why the put below names SmartUtils.appTypes
            // explicitly.
            JSONArray appTypes = json.names();
            int appTypesCount = appTypes == null ? 0 : appTypes.length();
            for (int i = 0; i < appTypesCount; ++i) {
                String appType = appTypes.getString(i);
                JSONArray packages = json.getJSONArray(appType);
                int packageCount = packages.length();
                for (int j = 0; j < packageCount; ++j) {
                    // A package listed under two types keeps the type of whichever key comes later
                    // in names() order.
                    SmartUtils.appTypes.put(packages.getString(j), appType);
                }
            }
        } catch (JSONException e) {
            Logger.logError("SmartUtils", "initAppType JSONException.");
        }
    }

    /**
     * Init Composing View
     */
    public static void initComposingView() {
        String content = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "composing_view.json");
        // A null bean (unreadable or empty file) returns early and keeps the previous map.
        AppPackageWrapper appPackageWrapper = GsonUtil.toBean(content, AppPackageWrapper.class);
        if (appPackageWrapper == null) {
            Logger.logError("SmartUtils", "initComposingView content is empty.");
            return;
        }
        List<AppPackage> appPackages = appPackageWrapper.getPackages();
        if (Tools.isEmptyList(appPackages)) {
            Logger.logError("SmartUtils", "initComposingView packages is empty.");
            return;
        }
        // Cleared only after the file gave a non-empty package list, so a bad file does not wipe
        // the existing rules.
        composingViewPackages.clear();
        for (AppPackage appPackage : appPackages) {
            List<String> hintTexts = appPackage.getHintTexts();
            if (!Tools.isEmptyList(hintTexts)) {
                List<Pattern> patterns = new ArrayList<>(10);
                for (String hintText : hintTexts) {
                    // Each hint text is used as a regular expression and compiled once here, so
                    // isComposingViewExist can reuse the patterns on every editor.
                    patterns.add(Pattern.compile(hintText));
                }
                appPackage.setHintTextPatterns(patterns);
            }
            // A repeated package name overwrites the earlier entry.
            composingViewPackages.put(appPackage.getPackageName(), appPackage);
        }
    }

    /**
    * Whether the package is in the open package list
    */
    public static boolean isSupportedApp(String packageName) {
        if (openPackages == null) {
            return false;
        } else {
            return openPackages.contains(packageName);
        }
    }

    /**
    * Init white name list
    */
    public static void initWhiteName() {
        String content = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "white_name.json");
        AppWhiteList appWhiteList = GsonUtil.toBean(content, AppWhiteList.class);
        if (appWhiteList == null) {
            Logger.logError("SmartUtils", "initWhiteName content is empty.");
            return;
        }
        // The prefix set is rebuilt only when this list is non-empty; otherwise the set from an
        // earlier call stays in place.
        List<AppPackage> matchs = appWhiteList.getPrefixMatchPackages();
        if (!Tools.isEmptyList(matchs)) {
            prefixMatchPackageNames = new HashSet<>(16);
            for (AppPackage appPackage : matchs) {
                prefixMatchPackageNames.add(appPackage.getPackageName());
            }
        } else {
            Logger.logError("SmartUtils", "initWhiteName prefixMatchPackages is empty.");
        }
        // Unlike the prefix set, these two lists are replaced on every successful read, even with
        // null.
        openPackages = appWhiteList.getOpenPackages();
        ignoreContentSensorPackages = appWhiteList.getIgnoreContentSensorPackages();
    }

    /**
    * Include sensitive region words
    */
    public static boolean containsSensitiveArea(String word) {
        // Uses find, so any occurrence inside the word counts, whereas matchesSensitiveArea below
        // needs the whole word to match.
        return containsPatternMatch(sensitiveAreaPattern, word);
    }
    // 判断是否匹配敏感词

    /**
    * Match sensitive region words
    */
    public static boolean matchesSensitiveArea(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        if (sensitiveAreaPattern == null) {
            return false;
        }
        // matches() needs the entire word to fit the area pattern, e.g. a word with extra text
        // around an area name returns false here.
        return sensitiveAreaPattern.matcher(word).matches();
    }

    /**
    * Include sensitive words
    */
    public static boolean containsSensitiveWord(String word) {
        // True when any configured word occurs anywhere in the input; the words are regex
        // fragments, not quoted literals.
        return containsPatternMatch(sensitiveWordPattern, word);
    }
    // 判断结尾是否包含敏感词

    /**
    * Ending sensitive words
    */
    public static boolean endsWithSensitiveWord(String word) {
        // Suffix pattern is the same alternation wrapped as (?:...)$, so with words foo and bar
        // the input "xbar" is true but "xfooy" is false.
        return containsPatternMatch(sensitiveWordSuffixPattern, word);
    }

    public static boolean isTradeApp(String packageName) {
        // TextUtils.equals accepts null, so a package with no known type simply yields false.
        return TextUtils.equals("TRADE_APP", SmartUtils.getAppType(packageName));
    }

    /**
     * Whether the app needs its font size adjusted
     */
    public static boolean isAdjustFontSizeApp(String packageName) {
        if (adjustFontSizeApps == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return adjustFontSizeApps.contains(packageName);
    }

    public static boolean isLocationOff() {
        try {
            // Only an explicit LOCATION_MODE_OFF returns true; a missing setting is logged and
            // treated as location on.
            int locationMode = Settings.Secure.getInt(ChocolateApp.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.logError("SmartUtils", "isLocationOff SettingNotFoundException.");
        }
        return false;
    }

    /**
    * Whether the edit view has a configured composing view
    */
    public static boolean isComposingViewExist(EditorInfo attribute) {
        // Checks run in order: search-action editors of flagged packages, then packages with no
        // ids and no hint patterns (the whole package matches), then the field id, then each
        // hint-text pattern.
        if (attribute == null) {
            return false;
        }
        String packageName = attribute.packageName;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!composingViewPackages.containsKey(packageName)) {
            return false;
        }
        AppPackage appPackage = composingViewPackages.get(packageName);
        // A key mapped to null is removed so later calls fail at the containsKey check instead.
        if (appPackage == null) {
            Logger.logInfo("SmartUtils", "isComposingViewExist app package is null?");
            composingViewPackages.remove(packageName);
            return false;
        }
        if (appPackage.isSearchEditView() && EditViewUtil.isSearchAction(attribute)) {
            Logger.logDebug("SmartUtils", "isComposingViewExist isSearchEditView.");
            return true;
        }
        List<Integer> viewIds = appPackage.getViewIds();
        List<Pattern> hintTextPatterns = appPackage.getHintTextPatterns();
        boolean isIdsEmpty = Tools.isEmptyList(viewIds);
        boolean isPatternsEmpty = Tools.isEmptyList(hintTextPatterns);
        if (isIdsEmpty && isPatternsEmpty) {
            Logger.logDebug("SmartUtils", "isComposingViewExist is appointed package.");
            return true;
        } else if (!isIdsEmpty && viewIds.contains(attribute.fieldId)) {
            Logger.logDebug("SmartUtils", "isComposingViewExist is appointed id.");
            return true;
        } else if (!isPatternsEmpty) {
            // The first hint pattern that EditViewUtil.matchesHintText accepts ends the search
            // with true.
            for (Pattern hintTextPattern : hintTextPatterns) {
                if (EditViewUtil.matchesHintText(attribute, hintTextPattern)) {
                    Logger.logDebug("SmartUtils", "isComposingViewExist is appointed hint text.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Init sensitive words
     */
    public static void initSensitiveWords() {
        String content = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "sensitive.txt");
        SensitiveWords sensitiveWordsWrapper = GsonUtil.toBean(content, SensitiveWords.class);
        if (sensitiveWordsWrapper == null) {
            Logger.logError("SmartUtils", "initSensitiveWords content is empty.");
            return;
        }

        // With words ["foo","bar"] the plain pattern becomes "foo|bar" and the suffix pattern
        // "(?:foo|bar)$".
        String joinWords = joinWords(sensitiveWordsWrapper.getWords());
        if (!TextUtils.isEmpty(joinWords)) {
            StringBuilder builder = new StringBuilder(joinWords);
            // The non-capturing group makes $ apply to every alternative; without it only the last
            // word would have to sit at the end.
            builder.insert(0, "(?:");
            builder = builder.append(")").append("$");
            sensitiveWordPattern = Pattern.compile(joinWords);
            sensitiveWordSuffixPattern = Pattern.compile(builder.toString());
        } else {
            Logger.logError("SmartUtils", "initSensitiveWords words is empty.");
        }

        // Areas go into a separate pattern that backs containsSensitiveArea and
        // matchesSensitiveArea.
        joinWords = joinWords(sensitiveWordsWrapper.getAreas());
        if (!TextUtils.isEmpty(joinWords)) {
            sensitiveAreaPattern = Pattern.compile(joinWords);
        } else {
            Logger.logError("SmartUtils", "initSensitiveWords areas is empty.");
        }
    }

    public static boolean isPrefixMatchPackage(String packageName) {
        if (prefixMatchPackageNames == null) {
            return false;
        } else {
            return prefixMatchPackageNames.contains(packageName);
        }
    }

    public static boolean isAppCandidateEnabled(String packageName) {
        return TextUtils.equals("APPMARKET_APP", SmartUtils.getAppType(packageName));
    }

    /**
     * Builds a regex alternation from the list, skipping empty entries, e.g. ["a","","b"] gives
     * "a|b".
     */
    private static String joinWords(List<String> words) {
        if (Tools.isEmptyList(words)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(16);
        for (String word : words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            builder.append(word).append("|");
        }
        // The substring drops the trailing "|"; a list with only empty entries yields null, which
        // callers treat as nothing to compile.
        return TextUtils.isEmpty(builder) ? null : builder.substring(0, builder.length() - 1);
    }

    /**
     * Is ignore content sensor package
     */
    public static boolean isIgnoreContentSensorPackage(String packageName) {
        if (ignoreContentSensorPackages == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return ignoreContentSensorPackages.contains(packageName);
    }

    private static boolean containsPatternMatch(Pattern pattern, String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        if (pattern == null) {
            return false;
        }
        return pattern.matcher(word).find();
    }

    /**
     * init adjustFontSize
     */
    public static void initAdjustFontSize() {
        // The file is a plain JSON array of package names.
        String content = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "adjust_fontsize_apps.json");
        if (TextUtils.isEmpty(content)) {
            Logger.logError("SmartUtils", "initAdjustFontSize content is empty.");
            return;
        }
        // Cleared before parsing, so a parse error leaves an empty or partly filled list, while
        // empty content keeps the old list.
        adjustFontSizeApps.clear();
        try {
            JSONArray appTypes = new JSONArray(content);
            int appTypesCount = appTypes.length();
            for (int i = 0; i < appTypesCount; ++i) {
                String appPackage = appTypes.getString(i);
                adjustFontSizeApps.add(appPackage);
            }
        } catch (JSONException e) {
            Logger.logError("SmartUtils", "initAdjustFontSize JSONException.");
        }
    }

    /**
     * extract packagename
     */
    public static String getPackageName(ImeInfo imeInfo) {
        // Null-safe at each step, so a missing ImeInfo or EditorInfo gives null rather than an
        // exception.
        if (imeInfo == null) {
            return null;
        }
        EditorInfo editorInfo = imeInfo.getEditorInfo();
        if (editorInfo == null) {
            return null;
        }
        return editorInfo.packageName;
    }

    /**
     * Only the last entry of the history is considered.
     */
    public static DialogText.Dialogue getLastDialogue(List<DialogText.Dialogue> historyDialogue) {
        if (Tools.isEmptyList(historyDialogue)) {
            return null;
        }
        DialogText.Dialogue lastDialogue = historyDialogue.get(historyDialogue.size() - 1);
        if (TextUtils.equals(lastDialogue.getIsSender(), "1")) {
            // The last message was sent by the user, so there is nothing to reply to
            return null;
        }
        // A zero timestamp is replaced with the current time on the list element itself, so the
        // caller's history sees the change.
        if (lastDialogue.getTimestamp() == 0) {
            lastDialogue.setTimestamp(System.currentTimeMillis());
        }
        return lastDialogue;
    }

    /**
     * Always returns a new single-element list carrying the text, the intention and the package
     * name of the current editor.
     */
    public static List<CandidateWord> buildCandidates(String candidateText, ImeInfo imeInfo, Intention intention) {
        CandidateWord candidateWord = new CandidateWord(candidateText, 55);
        candidateWord.setIntention(intention);
        candidateWord.setPackageName(SmartUtils.getPackageName(imeInfo));
        List<CandidateWord> candidates = new ArrayList<>(10);
        candidates.add(candidateWord);
        return candidates;
    }

    /**
     * Null entries are skipped; TextUtils.equals lets a null word match a candidate whose word is
     * also null.
     */
    public static boolean containsCandidate(List<CandidateWord> candidates, String word) {
        if (candidates == null) {
            return false;
        }
        int count = candidates.size();
        for (int i = 0; i < count; ++i) {
            CandidateWord candidate = candidates.get(i);
            if (candidate == null) {
                continue;
            }
            if (TextUtils.equals(candidate.getWord(), word)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSensitiveWord(String word) {
        return containsSensitiveWord(word);
    }

    /**
     * The key is the app type, so every package of the same type shares one key, and an unknown
     * package gives null.
     */
    public static String toCacheKey(String packageName) {
        return getAppType(packageName);
    }
}
