/*
 * Suggests phone numbers and contacts from several sources, tried in a fixed order by
 * getCandidates: search history in search editors, then contacts after a recent contact query,
 * then a phone number on the clipboard, then the user's own profile numbers, and finally contact
 * lookups driven by name-plus-phone phrases. The first source that adds candidates ends the
 * search. Results of the recent-contact path are rewritten by removePrefixFromCandidates so that
 * committing one completes the typed fragment. Most patterns are anchored with $, so they react
 * only to what was typed last.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.clipboard.ClipBoardWrapper;
import com.huawei.inputmethod.intelligent.model.out.contacts.ContactsDbHelper;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileDbHelper;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumCandidate implements ICandidate {
    /**
     * Matches endings such as "我的手机号码是：" or "我的新联系方式", optionally followed by 是 or 为 and a colon.
     */
    private static final Pattern PHONE_SELF_PATTERN = Pattern
            .compile("我的新?(?:(?:电话|手机|座机)(?:号码?|的?联系方式)?|(?:号码|的?联系方式))[是为]?[:：]?$");
    /**
     * The lookbehind rejects a hint word preceded by 玩, 买, 卖 or 要, so "买手机" does not trigger while
     * "手机号是 " does, and one trailing space is allowed.
     */
    private static final Pattern PHONE_HINT_PATTERN = Pattern
            .compile("(?<![玩买卖要])(?:手机号?|验证码|qq|QQ|微信|座机|号码|数字)[是为]?[:：]? ?$");
    /**
     * Captures one to four characters from the class before an optional 的 or 新 and a phone word.
     * Because find takes the leftmost start, "告诉我张三的电话" captures "诉我张三", which is why
     * searchContacts also tries the shorter suffixes of the capture.
     */
    private static final Pattern CONTACT_NAME_PHONE_PATTERN = Pattern
            .compile("([一-龥㐀-䶵\ue139\ue1a6\uf979]{1,4}?)的?新?(?:(?:电话|手机|座机)(?:号码?|的?联系方式)?|(?:号码|的?联系方式))[是为]?[:：]?$");
    /**
     * Same shape for Latin letters and whitespace, capturing up to 15 characters, so "Tom的电话"
     * captures "Tom".
     */
    private static final Pattern NAME_PHONE_PATTERN = Pattern
            .compile("([A-Za-z\\s]{1,15}?)的?新?(?:(?:电话|手机|座机)(?:号码?|的?联系方式)?|(?:号码|的?联系方式))[是为]?[:：]?$");
    /**
     * Captures everything before a final 总, so "王总" gives "王".
     */
    private static final Pattern TOTAL_SUFFIX_PATTERN = Pattern.compile("(.+?)[总]$");
    /**
     * Unanchored, so any of these product words anywhere in the last word cancels the contact
     * lookup.
     */
    private static final Pattern HOT_WORD_PATTERN = Pattern.compile("发布|上市|新出|新款|最好看|最漂亮|最高|销量");

    /**
     * Merges the values of all non-null results in order, skipping numbers already collected, so
     * value lists [a, b] and [b, c] give [a, b, c]. Returns null rather than an empty list when
     * results is empty.
     */
    private static List<String> getUserPhoneNumbers(List<UserProfileResult> results) {
        if (Tools.isEmpty(results)) {
            Logger.info("PhoneNumCandidate", "user profile results is empty..");
            return null;
        }

        List<String> allNumberList = new ArrayList<>(10);
        for (UserProfileResult result : results) {
            if (result == null) {
                continue;
            }
            List<String> tempNumberList = result.getValues();
            if (Tools.isEmpty(tempNumberList)) {
                continue;
            }
            tempNumberList.removeAll(allNumberList);
            allNumberList.addAll(tempNumberList);
        }
        return allNumberList;
    }

    /**
     * Runs only after a recent "queryContacts" query and treats the whole text before the cursor
     * as a name fragment. That fragment may be at most 4 characters long, or 22 when
     * Tools.isEnglish accepts it. Keyword search is tried first, with name search as the fallback.
     */
    private boolean matchContacts(String beforeCursor, List<CandidateWord> candidateWordList) {
        List<String> previousQueryList = SmartCandidateCache.getRecentWords();
        if (!previousQueryList.contains("queryContacts")) {
            return false;
        }
        int nameLenLimit = Tools.isEnglish(beforeCursor) ? 22 : 4;
        if (nameLenLimit < beforeCursor.length()) {
            return false;
        }

        List<CandidateWord> searchResult = ContactsDbHelper.searchContactsByKeyword(ChocolateApp.getContext(),
                beforeCursor, 1);
        if (Tools.isEmpty(searchResult)) {
            searchResult = ContactsDbHelper.searchContactsByName(ChocolateApp.getContext(), beforeCursor,
                    1);
        }

        // If any preview equals the typed text exactly, the whole result is cleared, so the method
        // returns false.
        removePrefixFromCandidates(beforeCursor, searchResult);
        if (Tools.isEmpty(searchResult)) {
            return false;
        }
        SeedUtil.record(205);

        candidateWordList.addAll(searchResult);
        return true;
    }

    /**
     * Requires intelligent statement input and a PHONE_SELF_PATTERN match, then offers every
     * distinct "CellphoneNumber" value from the user profile.
     */
    private boolean matchUserProfilePhone(String beforeCursor, List<CandidateWord> candidateWordList) {
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }

        if (!PHONE_SELF_PATTERN.matcher(beforeCursor).find()) {
            return false;
        }

        // 命中用户档案
        List<UserProfileResult> results = UserProfileDbHelper.getInstance().queryProfiles(ChocolateApp.getContext(),
                "CellphoneNumber");
        List<CandidateWord> phoneNumCandidateWords = getPhoneNumCandidateWords(results);
        if (Tools.isEmpty(phoneNumCandidateWords)) {
            return false;
        }
        SeedUtil.record(221);

        candidateWordList.addAll(phoneNumCandidateWords);
        return true;
    }

    /**
     * Works on the last word only, which must be at least 4 characters and free of hot words. The
     * Han-style name is taken from its last 11 characters and the Latin name from its last 22.
     * searchContacts tries the Latin capture before the Han-style variants.
     */
    private boolean matchPhoneNumberPattern(String beforeCursor, List<CandidateWord> candidateWordList) {
        String lastWord = TextUtil.getLastWord(beforeCursor);
        if (TextUtils.isEmpty(lastWord)) {
            return false;
        }
        if (lastWord.length() < 4) {
            return false;
        }
        Matcher hotWordMatcher = HOT_WORD_PATTERN.matcher(lastWord);
        if (hotWordMatcher.find()) {
            return false;
        }

        String name = extractGroup(lastWord, CONTACT_NAME_PHONE_PATTERN, 11);
        String keyword = extractGroup(lastWord, NAME_PHONE_PATTERN, 22);
        List<CandidateWord> results = searchContacts(name, keyword);
        if (Tools.isEmpty(results)) {
            return false;
        }
        candidateWordList.addAll(results);
        return true;
    }

    /**
     * Adds the text and then each suffix left by dropping leading characters, so "诉我张三" yields
     * "诉我张三", "我张三", "张三", "三". The recursion depth equals the text length.
     */
    private void addPrefixes(String text, List<String> prefixes) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        prefixes.add(text);
        if (text.length() == 1) {
            return;
        }
        addPrefixes(text.substring(1), prefixes);
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> candidateWordList,
            DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null) {
            Logger.info("PhoneNumCandidate", "getCandidates imeInfo is null.");
            return false;
        }
        // Input history is checked before the empty-text test because it also fires when nothing
        // precedes the cursor.
        if (matchInputHistory(imeInfo.isInputHasText(), imeInfo.getTextBeforeCursor(), imeInfo.getEditorInfo(),
                candidateWordList)) {
            return true;
        }
        if (TextUtils.isEmpty(imeInfo.getTextBeforeCursor())) {
            return false;
        }

        // Sources run in priority order, and the first one that adds candidates returns true.
        if (matchContacts(imeInfo.getTextBeforeCursor(), candidateWordList)) {
            return true;
        }
        if (matchClipboard(imeInfo.getTextBeforeCursor(), candidateWordList)) {
            return true;
        }
        if (matchUserProfilePhone(imeInfo.getTextBeforeCursor(), candidateWordList)) {
            return true;
        }
        return matchPhoneNumberPattern(imeInfo.getTextBeforeCursor(), candidateWordList);
    }

    /**
     * Builds one candidate per distinct profile number, using the same type and seed type values
     * as LocationCandidate's home address words. Returns null, not an empty list, when there are
     * no numbers.
     */
    public static List<CandidateWord> getPhoneNumCandidateWords(List<UserProfileResult> userProfileResults) {
        List<String> numberList = getUserPhoneNumbers(userProfileResults);

        if (Tools.isEmpty(numberList)) {
            Logger.info("PhoneNumCandidate", "getPhoneNumCandidateWords number is empty.");
            return null;
        }
        List<CandidateWord> candidateWords = new ArrayList<>(numberList.size());
        for (String number : numberList) {
            CandidateWord candidateWord = new CandidateWord(number, 51);
            candidateWord.setSeedType(222);
            candidateWords.add(candidateWord);
        }
        return candidateWords;
    }

    /**
     * Offers the clipboard text only when the text before the cursor ends with a phone hint and
     * Tools.isPhoneNumber accepts the clip.
     */
    private boolean matchClipboard(String beforeCursor, List<CandidateWord> candidateWordList) {
        String lastClip = ClipBoardWrapper.getInstance().getClipData(false);
        if (TextUtils.isEmpty(lastClip)) {
            return false;
        }

        if (PHONE_HINT_PATTERN.matcher(beforeCursor).find()) {
            if (Tools.isPhoneNumber(lastClip)) {
                candidateWordList.add(new CandidateWord(lastClip));
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites each contact candidate in place. If the preview lacks the keyword, the commit text
     * becomes the content, a space and the preview. A commit text that starts with the keyword
     * then has it cut off, so keyword "张" with commit "张三" leaves "三"; otherwise the keyword
     * length is stored as the delete length. Null entries are dropped.
     */
    private void removePrefixFromCandidates(String keyword, List<CandidateWord> candidateWord) {
        if (Tools.isEmpty(candidateWord)) {
            return;
        }
        List<CandidateWord> resultList = new ArrayList<>(candidateWord.size());
        for (CandidateWord cw : candidateWord) {
            if (cw == null) {
                continue;
            }
            String candidate = cw.getPreview().toString();
            if (TextUtils.equals(candidate, keyword)) {
                candidateWord.clear();
                return;
            }
            if (!candidate.contains(keyword)) {
                cw.setCommitText(cw.getContent().toString() + " " + candidate);
            }
            int lenToDelete = keyword.length();
            if (cw.getCommitText().startsWith(keyword)) {
                cw.setCommitText(cw.getCommitText().substring(lenToDelete));
            } else {
                cw.setDeleteLength(lenToDelete);
            }
            resultList.add(cw);
        }

        candidateWord.clear();
        if (Tools.isEmpty(resultList)) {
            return;
        }
        candidateWord.addAll(resultList);
    }

    /**
     * Matches only the last maxLen characters and returns group 1 of the first match. Returns null
     * on no match or when the pattern does not have exactly one group.
     */
    private String extractGroup(String input, Pattern pattern, int maxLen) {
        Matcher m = pattern.matcher(TextUtil.getLastChars(input, maxLen));
        if (!m.find()) {
            return null;
        }
        if (1 != m.groupCount()) {
            return null;
        }

        return m.group(1);
    }

    /**
     * Builds keywords with the Latin keyword first. A name ending in 总 adds the full name, then
     * the part before 总 and its suffixes; any other name adds itself and its suffixes. So "王总"
     * gives ["王总", "王"] with checkSingle set. One-character keywords use keyword search, falling
     * back to name search only when checkSingle is set; longer ones use name search. The first
     * non-empty result wins.
     */
    private List<CandidateWord> searchContacts(String name, String keyword) {
        List<String> searchKeywords = new ArrayList<>(10);
        if (!TextUtils.isEmpty(keyword)) {
            searchKeywords.add(keyword);
        }

        boolean checkSingle = false;
        if (!TextUtils.isEmpty(name)) {
            String kw = extractGroup(name, TOTAL_SUFFIX_PATTERN, 11);

            if (!TextUtils.isEmpty(kw)) {
                if (kw.length() == 1) {
                    checkSingle = true;
                }
                searchKeywords.add(name);
                addPrefixes(kw, searchKeywords);
            } else {
                addPrefixes(name, searchKeywords);
            }
        }

        if (Tools.isEmpty(searchKeywords)) {
            return null;
        }

        for (String searchKeyword : searchKeywords) {
            List<CandidateWord> tempCandidates;
            if (searchKeyword.length() == 1) {
                tempCandidates = ContactsDbHelper.searchContactsByKeyword(ChocolateApp.getContext(),
                        searchKeyword, 3);

                if ((Tools.isEmpty(tempCandidates)) && (checkSingle)) {
                    tempCandidates = ContactsDbHelper.searchContactsByName(ChocolateApp.getContext(),
                            searchKeyword, 1);
                }
            } else {
                tempCandidates = ContactsDbHelper.searchContactsByName(ChocolateApp.getContext(),
                        searchKeyword, 3);
            }

            if (!Tools.isEmpty(tempCandidates)) {
                SeedUtil.record(205);
                return tempCandidates;
            }
        }

        return null;
    }

    /**
     * Offers stored search history for the current package, field id and input class (inputType &
     * 15, the InputType.TYPE_MASK_CLASS bits). It runs only in non-password search editors with
     * intelligent statement input on, and only when the text is empty or ends with a space.
     */
    private boolean matchInputHistory(boolean isInputHasText, String text,
                                      EditorInfo editorInfo, List<CandidateWord> candidateWordList) {
        if (!isInputHasText) {
            return false;
        }

        if (!EditViewUtil.isSearchEditor(editorInfo)) {
            return false;
        }

        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }

        if (EditViewUtil.isPasswordEditor(editorInfo)) {
            return false;
        }

        if (!TextUtils.isEmpty(text)) {
            if (!text.endsWith(" ")) {
                return false;
            }
        }

        List<CandidateWord> resultList = ImeDaoImpl.getInstance().queryCandidatesByPackageViewField("searchInputHistory",
                editorInfo.packageName, String.valueOf(editorInfo.inputType & 15),
                String.valueOf(editorInfo.fieldId));
        if (Tools.isEmpty(resultList)) {
            return false;
        }

        candidateWordList.addAll(resultList);
        return true;
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {

    }

    @Override
    public boolean onSelect(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }
}
