/*
 * Builds autofill candidates for form-like fields from the last 50 characters of the typed text
 * and the field's EditorInfo. getCandidates tries sources in a fixed order and stops at the first
 * one that reports success: email-suffix completion, then URI completion in URI fields, then email
 * history or search history, full name, phone or email profile values, express addresses and
 * search candidates. Which of the later sources is reached depends on the intelligent statement
 * input setting and on whether there is typed or composing text. onDefaultWord supplies the URI
 * and email defaults and seeds the stored email-suffix table on a background task; until it has
 * run, URI suggestion returns false and the default-based fallbacks add nothing. Search candidates
 * come from three sources, are de-duplicated keeping the newer copy and its merged children, and
 * are sorted newest first.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord.EmailDefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord.UriDefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluGetEntityRequest;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluResponse;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.LocationEntity;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileDbHelper;
import com.huawei.inputmethod.intelligent.model.out.userprofile.UserProfileResult;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.StatisUtil;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoFillCandidate implements ICandidate {

    private static final String TAG = "AutoFillCandidate";

    private static final List<String> HTTP_SCHEMES = Arrays.asList("http");

    private static final List<String> HTTPS_SCHEMES = Arrays.asList("https", "ftp");

    private static final List<String> PROTOCOL_PREFIXES = Arrays.asList(
        "http" + "://", "https" + "://");

    private static final List<String> WWW_PREFIXES = Arrays.asList("www" + ".");

    private static final Pattern DOMAIN_SUFFIX_PATTERN = Pattern.compile(
        "[a-zA-Z0-9]{1,10}" + "\\." + "$");

    /**
     * Set only by onDefaultWord. While it is null, suggestUriCandidates returns false, so
     * getCandidates falls through to its other checks.
     */
    private UriDefaultCandidateWord uriDefaultCandidate;

    /**
     * Set only by onDefaultWord. While it is null, the short-suffix and default-email fallbacks
     * add nothing.
     */
    private EmailDefaultCandidateWord emailDefaultCandidate;

    /**
     * Seeds the "emailSuffixDefaultCandidate" table that suggestEmailSuffix queries and
     * shouldConsume deletes from. It runs on TaskExecutor, so suffix suggestions only appear once
     * it has completed.
     */
    private static class InitEmailDefaultCandidateWordsTask implements Runnable {

        private EmailDefaultCandidateWord emailDefaultCandidateWord;

        InitEmailDefaultCandidateWordsTask(EmailDefaultCandidateWord emailDefaultCandidateWord) {
            this.emailDefaultCandidateWord = emailDefaultCandidateWord;
        }

        @Override
        public void run() {
            if (emailDefaultCandidateWord == null) {
                return;
            }
            // The trailing 0 matches the 0 passed to queryTopWords in suggestEmailSuffix, so both
            // calls address the same stored set.
            ImeDaoImpl.getInstance().initDefaultCandidates("emailSuffixDefaultCandidate", emailDefaultCandidateWord.getSuffixes(), 0);
        }
    }

    /**
     * Returns false without touching the list when the text is empty, email suffixes are disabled
     * for the field, or StatisUtil finds no email-like input. Otherwise it delegates to
     * suggestEmailSuffix.
     */
    private boolean addEmailSuffixCandidates(EditorInfo attr, String content,
        List<CandidateWord> candidateWords) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        if (EditViewUtil.isEmailSuffixDisabled(attr)) {
            return false;
        }

        String emailPrefix = StatisUtil.getEmailInput(content, attr);
        if (TextUtils.isEmpty(emailPrefix)) {
            return false;
        }

        // Over-long input keeps only its last 34 characters. For example, a 40-character prefix
        // becomes substring(6).
        int targetLength = 35;
        int length = emailPrefix.length();
        if (length > targetLength) {
            emailPrefix = emailPrefix.substring(length - targetLength + 1);
        }

        return suggestEmailSuffix(emailPrefix, candidateWords);
    }

    /**
     * Splits the input at '@' into an alias and a partial domain, then offers each stored suffix
     * that starts with the partial domain as a type-18 candidate. If none is added, it falls back
     * to the short suffixes.
     */
    private boolean suggestEmailSuffix(String content, List<CandidateWord> candidateWords) {
        List<CandidateWord> suffixesDbResult = ImeDaoImpl.getInstance().queryTopWords("emailSuffixDefaultCandidate", 0);

        if (Tools.isEmpty(suffixesDbResult)) {
            return false;
        }

        String emailSeparator = "@";
        // The limit of -1 keeps trailing empty strings, so "bob@" splits to ["bob", ""]. Input
        // with no '@' or with more than one '@' fails the length-2 check below.
        final String[] groups = content.split(emailSeparator, -1);

        if (groups.length != 2) {
            return false;
        }

        String alias = groups[0];
        if (TextUtils.isEmpty(alias)) {
            return false;
        }

        String domainSuffix = groups[1];

        // Records whether earlier sources already filled the list. This decides between
        // bare-suffix and full-address candidates when nothing has been typed after '@'.
        boolean hasCandidateBefore = !Tools.isEmpty(candidateWords);

        boolean isAdded = false;
        for (CandidateWord item : suffixesDbResult) {
            String suffix = item.getWord().toString();
            // An exact match means the domain is already complete, so the method returns false.
            // Any candidates added by earlier loop iterations stay in the list.
            if (TextUtils.equals(domainSuffix, suffix)) {
                return false;
            } else if (!(TextUtils.isEmpty(domainSuffix) || suffix.startsWith(domainSuffix))) {
                continue;
            }

            CandidateWord candidateWord;
            if (TextUtils.isEmpty(domainSuffix) && !hasCandidateBefore) {
                candidateWord = new CandidateWord(suffix, 18);
            } else {
                candidateWord = new CandidateWord(alias + emailSeparator + suffix,
                    18);
                candidateWord.setInputText(content);
            }

            if (!candidateWords.contains(candidateWord)) {
                candidateWords.add(candidateWord);
                isAdded = true;
            }
        }

        if (!isAdded) { // no stored suffix matched, fall back to the short suffixes
            isAdded = addShortSuffixCandidates(domainSuffix, candidateWords);
        }

        return isAdded;
    }

    /**
     * Picks a default URI list by what the prefix ends with. It returns true whenever the defaults
     * are set and the input is not rejected, even if nothing is added, which stops getCandidates
     * from trying other sources for URI fields.
     */
    private boolean suggestUriCandidates(String prefix, List<CandidateWord> candidates) {
        if (uriDefaultCandidate == null) {
            return false;
        }
        List<String> uriCandidates = null;
        if (TextUtils.isEmpty(prefix)) {
            uriCandidates = uriDefaultCandidate.getDefaultWords();
        } else if (endsWithAny(prefix, HTTP_SCHEMES)) {
            uriCandidates = uriDefaultCandidate.getHttpSchemeSpecificParts();
        } else if (endsWithAny(prefix, HTTPS_SCHEMES)) {
            uriCandidates = uriDefaultCandidate.getHttpsSchemeSpecificParts();
        } else if (endsWithAny(prefix, PROTOCOL_PREFIXES)) {
            uriCandidates = uriDefaultCandidate.getProtocols();
        } else if (endsWithAny(prefix, WWW_PREFIXES)) {
            uriCandidates = uriDefaultCandidate.getHosts();
        } else {
            if (StatisUtil.isInvalidInput(prefix)) {
                return false;
            }
            // If the prefix already ends with a known domain, uriCandidates stays null and the
            // method returns true with nothing added.
            if (!endsWithAny(prefix, uriDefaultCandidate.getDomains())) {
                uriCandidates = uriDefaultCandidate.getDomains();
            }
        }
        if (Tools.isEmpty(uriCandidates)) {
            return true;
        }
        for (String candidate : uriCandidates) {
            candidates.add(new CandidateWord(candidate, 8));
        }
        return true;
    }

    private boolean endsWithAny(String str, List<String> targets) {
        for (String target : targets) {
            if (str.endsWith(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null argument leaves both fields as they were. The seeding task is still submitted, and it
     * returns early if the email defaults are null.
     */
    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidate) {
        if (defaultCandidate != null) {
            uriDefaultCandidate = defaultCandidate.getUri();
            emailDefaultCandidate = defaultCandidate.getEmail();
        }
        TaskExecutor.getInstance()
            .execute(new InitEmailDefaultCandidateWordsTask(emailDefaultCandidate));
    }

    /**
     * 判断候选是否可以进行长按操作，可以移除的话删除该候选，并return true
     *
     * @param candidate 选中的候选
     * @return 如果需要移除，则返回true，否则返回false
     */
    @Override
    public boolean shouldConsume(CandidateWord candidate) {
        if (candidate == null) {
            return false;
        }
        if (candidate.getType() == 18) {
            String inputEmail = candidate.getWord().toString();
            String removeDomainStr = inputEmail;
            if (inputEmail.contains("@")) {
                String[] inputEmailArray = inputEmail.split("@");
                removeDomainStr = inputEmailArray[1];
            }

            ImeDaoImpl.getInstance().deleteWord("emailSuffixDefaultCandidate", removeDomainStr);
            return true;
        }
        return false;
    }

    /**
     * The order of checks matters, because each branch returns and so shadows the ones after it.
     * For example, an email field whose text completes a suffix never reaches the profile email
     * values.
     */
    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> newCandidates,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null) {
            Logger.info(TAG, "getCandidates imeInfo is null.");
            return false;
        }

        int inputLengthLimit = 50;
        // All later matching works on at most the last 50 characters of the input.
        String prefix = TextUtil.getTail(imeInfo.getInputText(),
            inputLengthLimit);

        EditorInfo attribute = imeInfo.getEditorInfo();
        if (addEmailSuffixCandidates(attribute, prefix, newCandidates)) {
            return true;
        }
        if (EditViewUtil.isUriField(attribute)) {
            return suggestUriCandidates(prefix, newCandidates);
        }

        // With the setting off, only email history (with defaults) or an immediately successful,
        // empty search result is possible.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return getFieldCandidates(false, prefix, attribute, newCandidates);
        }

        // Typed or composing text routes email and search fields to history-based candidates
        // before any profile values are considered.
        if (hasSearchableInput(imeInfo)) {
            return getFieldCandidates(true, prefix, attribute, newCandidates);
        }
        if (EditViewUtil.isFullNameField(attribute)) {
            return fullNameCandidates(newCandidates);
        }

        // Phone or email profile candidates are added to the list, and true is returned in that
        // case.
        if (addPhoneOrEmailCandidates(newCandidates, prefix, attribute)) {
            return true;
        }

        // Reached only when neither a phone nor an email profile candidate was added.
        if (EditViewUtil.isExpressAddressField(attribute)) {
            List<String> expressAddresses = loadUserProfileValues("ExpressAddress");

            return addExpressAddresses(expressAddresses, newCandidates);
        } else if (EditViewUtil.isSearchField(attribute)) {
            return addSearchCandidates(true, attribute, prefix, newCandidates);
        }

        return false;
    }

    /**
     * Returns null rather than an empty list when the profile store has no rows for the key. Null
     * rows are skipped, and each row's values are concatenated in order.
     */
    private List<String> loadUserProfileValues(String key) {
        Context context = ChocolateApp.getInstance();
        List<UserProfileResult> resultList = UserProfileDbHelper.getInstance().queryProfiles(context, key);
        if (Tools.isEmpty(resultList)) {
            return null;
        }
        List<String> values = new ArrayList<>(resultList.size());
        for (UserProfileResult result : resultList) {
            if (result == null) {
                continue;
            }
            values.addAll(result.getValues());
        }
        return values;
    }

    /**
     * Removes words present in both lists, keeping the copy with the larger timestamp and merging
     * the older copy's children into it. Both lists are changed in place.
     */
    private void mergeSameWords(List<CandidateWord> candidates1, List<CandidateWord> candidates2) {
        if (Tools.isEmpty(candidates1)) {
            return;
        }

        if (Tools.isEmpty(candidates2)) {
            return;
        }

        // The swap only changes the local references so the map is built from the larger list. The
        // caller's lists are still the ones modified.
        if (candidates1.size() < candidates2.size()) {
            List<CandidateWord> tmp = candidates1;
            candidates1 = candidates2;
            candidates2 = tmp;
        }

        Map<CandidateWord, CandidateWord> map = new HashMap<CandidateWord, CandidateWord>(
            candidates1.size());
        for (CandidateWord item : candidates1) {
            map.put(item, item);
        }

        List<CandidateWord> deleteList = new ArrayList<CandidateWord>(candidates2.size());
        for (CandidateWord item : candidates2) {
            if (map.containsKey(item)) {
                // For example, a word at timestamp 100 in the map and the same word at 200 in
                // candidates2 takes the else branch: its children move into the 200 copy and the
                // 100 copy is removed from candidates1. Equal timestamps also take the else
                // branch.
                if (map.get(item).getTimestamp() > item.getTimestamp()) {
                    mergeChildren(item, map.get(item));
                    deleteList.add(item);
                } else {
                    mergeChildren(map.get(item), item);
                    candidates1.remove(item);
                }
            }
        }

        // Removals from candidates2 are collected and applied after the loop, because that list is
        // being iterated.
        if (!Tools.isEmpty(deleteList)) {
            candidates2.removeAll(deleteList);
        }
    }

    /**
     * True if there is committed input or non-empty composing text.
     */
    private boolean hasSearchableInput(ImeInfo imeInfo) {
        return !imeInfo.isInputEmpty() || !TextUtils.isEmpty(imeInfo.getComposingText());
    }

    /**
     * With isNeedSearch false, a search field returns true without adding anything, which still
     * ends getCandidates.
     */
    private boolean getFieldCandidates(boolean isNeedSearch, String prefix, EditorInfo attribute,
        List<CandidateWord> newCandidates) {
        if (EditViewUtil.isEmailField(attribute)) {
            return addEmailHistoryCandidates(prefix, attribute, newCandidates);
        } else if (EditViewUtil.isSearchField(attribute)) {
            return addSearchCandidates(isNeedSearch, attribute, prefix, newCandidates);
        }
        return false;
    }

    /**
     * Adds type-24 candidates from the "FullName" profile and reports seed 221 only when at least
     * one was added.
     */
    private boolean fullNameCandidates(List<CandidateWord> newCandidates) {
        List<String> fullNames = loadUserProfileValues("FullName");
        boolean hasFullName = addProfileCandidates(fullNames, 24, newCandidates);
        if (hasFullName) {
            SeedUtil.report(221);
        }
        return hasFullName;
    }

    /**
     * Adds profile phone numbers (type 21) and emails (type 22) for matching fields. Email history
     * is tried only when no profile email was added and the list is still empty, so it never runs
     * after phone candidates have been added.
     */
    private boolean addPhoneOrEmailCandidates(List<CandidateWord> newCandidates, String prefix,
        EditorInfo attribute) {
        boolean hasPhone = false;
        if (EditViewUtil.isPhoneField(attribute)) {
            List<String> phones = loadUserProfileValues("CellphoneNumber");
            hasPhone = addProfileCandidates(phones, 21, newCandidates);
        }

        boolean hasEmail = false;
        boolean hasPlainAddress = false;
        if (EditViewUtil.isEmailField(attribute)) {
            List<String> emails = loadUserProfileValues("EmailAddress");
            hasEmail = addProfileCandidates(emails, 22, newCandidates);

            if (!hasEmail && Tools.isEmpty(newCandidates)) {
                hasPlainAddress = addEmailHistoryCandidates(prefix, attribute, newCandidates);
                hasEmail = hasPlainAddress;
            }
        }

        if (hasPhone || hasEmail) {
            // Seed 221 is reported only when profile values supplied the candidates, not when
            // email history was the source.
            if (!hasPlainAddress) {
                SeedUtil.report(221);
            }
            return true;
        }
        return false;
    }

    /**
     * The fallback is used only when the text after "@" is 1 to 10 ASCII letters or digits
     * followed by a trailing dot, such as "mail.". Nothing is added while emailDefaultCandidate is
     * not yet set.
     */
    private boolean addShortSuffixCandidates(String content, List<CandidateWord> candidateWords) {
        boolean isAdded = false;

        Matcher matcher = DOMAIN_SUFFIX_PATTERN.matcher(content);
        boolean isDomainSuffix = matcher.matches();
        if (isDomainSuffix && emailDefaultCandidate != null) {
            List<String> emailSuffixes = emailDefaultCandidate.getShortSuffixes();
            for (String item : emailSuffixes) {
                // These are bare suffixes without the alias, added without a duplicate check.
                candidateWords.add(new CandidateWord(item, 18));
                isAdded = true;
            }
        }
        return isAdded;
    }

    /**
     * Skips empty strings and candidates equal to ones already in the list, tags each added
     * candidate with seed 222, and returns true only if at least one was added.
     */
    private boolean addProfileCandidates(List<String> items, int candidateType,
        List<CandidateWord> newCandidates) {
        if (Tools.isEmpty(items)) {
            return false;
        }

        boolean isAdded = false;
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            CandidateWord candidateWord = new CandidateWord(item, candidateType);
            candidateWord.setSeedId(222);

            if (newCandidates.contains(candidateWord)) {
                continue;
            }
            newCandidates.add(candidateWord);
            isAdded = true;
        }
        return isAdded;
    }

    /**
     * History entries containing '@' take priority and end the method. Otherwise all history
     * entries are kept, and the email default words (type 31) are appended after them.
     */
    private boolean addEmailHistoryCandidates(String prefix, EditorInfo attribute,
        List<CandidateWord> newCandidates) {
        if (StatisUtil.isInvalidInput(prefix)) {
            return false;
        }

        List<CandidateWord> dbQueryList = PrefixMatchCandidate.queryHistory(attribute, prefix);
        boolean isPrefixMatch = false;
        if (!Tools.isEmpty(dbQueryList)) {
            for (CandidateWord candidateWord : dbQueryList) {
                if (candidateWord.getWord().toString()
                    .contains("@")) {
                    newCandidates.add(candidateWord);
                    isPrefixMatch = true;
                }
            }
            if (isPrefixMatch) {
                return true;
            }
            // Reached only when the history had entries but none contained '@'. They are added
            // anyway, ahead of the defaults.
            newCandidates.addAll(dbQueryList);
        }

        // Without defaults, the result depends only on whether the list is non-empty, which can
        // include candidates that were there before this call.
        if ((emailDefaultCandidate == null)
            || (Tools.isEmpty(emailDefaultCandidate.getDefaultWords()))) {
            return !Tools.isEmpty(newCandidates);
        }
        List<String> defaults = emailDefaultCandidate.getDefaultWords();
        for (String item : defaults) {
            newCandidates.add(new CandidateWord(item, 31));
        }
        return true;
    }

    /**
     * Adds type-51 candidates with seed 222. When there are several addresses, each is split after
     * its district into a parent candidate and one child. Any non-empty list makes it report seed
     * 221 and return true.
     */
    public static boolean addExpressAddresses(List<String> expressAddresses,
        List<CandidateWord> candidates) {

        if (Tools.isEmpty(expressAddresses) || candidates == null) {
            return false;
        }

        // A single saved address is added whole, without any NLU request.
        boolean isSingleValue = expressAddresses.size() == 1;

        for (String address : expressAddresses) {
            if (isSingleValue) {
                Logger.info(TAG, "single express address.");
                addPlainAddress(address, candidates);
                continue;
            }

            NluResponse nluResponse = NluWrapper.getNlpEntity(new NluGetEntityRequest(address, "location"));

            if (!hasLocationEntity(nluResponse)) {
                addPlainAddress(address, candidates);
                continue;
            }

            LocationEntity location = nluResponse.getEntity().getLocations()
                .get(0);
            String district = NluParser.getDistrictName(location);

            // An address that ends with its district has no remainder to split off, so it is kept
            // whole.
            if (TextUtils.isEmpty(district) || address.endsWith(district)) {
                Logger.info(TAG, "multi express addresses with empty district.");
                addPlainAddress(address, candidates);
                continue;
            }

            // The split is after the first occurrence of the district. For "X City Y District Z
            // Road" with district "Y District", the parent is "X City Y District" and the child is
            // " Z Road".
            int splitPos = address.indexOf(district) + district.length();
            String address1 = address.substring(0, splitPos);
            String address2 = address.substring(splitPos);

            CandidateWord address1Candidate = new CandidateWord(address1, 51);
            address1Candidate.setSeedId(222);

            List<CandidateWord> children = new ArrayList<>(1);
            CandidateWord address2Candidate = new CandidateWord(address2, 51);
            address2Candidate.setSeedId(222);
            children.add(address2Candidate);

            address1Candidate.setChildren(children);
            candidates.add(address1Candidate);
        }

        SeedUtil.report(221);
        return true;
    }

    private static void addPlainAddress(String address, List<CandidateWord> candidates) {
        CandidateWord candidateWord = new CandidateWord(address, 51);
        candidateWord.setSeedId(222);
        candidates.add(candidateWord);
    }

    /**
     * Logs the NLU response code but does not check it. Only a non-empty locations list counts.
     */
    private static boolean hasLocationEntity(NluResponse nluResponse) {
        if (nluResponse == null) {
            Logger.info(TAG, "multi express addresses with empty nlp result.");
            return false;
        }
        Logger.info(TAG, "multi express addresses with nlp res code : " + nluResponse.getCode());

        Entity entity = nluResponse.getEntity();
        if (entity == null) {
            return false;
        }

        return !Tools.isEmpty(entity.getLocations());
    }

    /**
     * Combines app candidates, the cached candidates for the target package, and this field's
     * search history. Duplicates across them are merged, only the history list is capped, and the
     * whole output list is then sorted newest first.
     */
    private boolean addSearchCandidates(boolean isNeedSearch, EditorInfo attribute, String prefix,
        List<CandidateWord> newCandidates) {
        // Returning true with nothing added still stops getCandidates from trying other sources.
        if (!isNeedSearch) {
            return true;
        }

        if (!StatisUtil.isSearchInput(prefix)) {
            return false;
        }

        List<CandidateWord> appCandidates = getAppCandidates(attribute.packageName);
        List<CandidateWord> targetPkgCandidates = SmartCandidateCache
                .getSearchCandidates(attribute.packageName);
        List<CandidateWord> allPkgCandidates = getSearchHistory(attribute);

        // Merging pairwise across all three lists leaves each word in at most one of them before
        // they are appended.
        mergeSameWords(appCandidates, targetPkgCandidates);
        mergeSameWords(appCandidates, allPkgCandidates);
        mergeSameWords(targetPkgCandidates, allPkgCandidates);

        // A limit of 0 means no cap in appendLimited, so only history is limited, to 10 entries.
        int appLimit = 0;
        int targetPkgLimit = 0;
        int allPkgLimit = 10;

        appendLimited(appLimit, appCandidates, newCandidates);
        appendLimited(targetPkgLimit, targetPkgCandidates, newCandidates);
        appendLimited(allPkgLimit, allPkgCandidates, newCandidates);

        if (!Tools.isEmpty(newCandidates)) {
            // The sort covers every entry in newCandidates, including any that were added before
            // this method ran.
            Collections.sort(newCandidates, new TimeComparator());
        }
        return true;
    }

    /**
     * Returns null when app candidates are not enabled for the package, which the later helpers
     * treat as an empty list.
     */
    private List<CandidateWord> getAppCandidates(String targetPackageName) {
        boolean isNeedGetAppCandidate = SmartUtils.isAppCandidateEnabled(
            targetPackageName);
        if (!isNeedGetAppCandidate) {
            return null;
        }
        return SmartCandidateCache.getTimedCandidates("app");
    }

    /**
     * History is scoped by package name, the "search" kind and the field id, and is skipped when
     * the intelligent statement input setting is off.
     */
    private List<CandidateWord> getSearchHistory(EditorInfo attribute) {
        boolean isNeedGetSearchHistory = Settings.getInstance().isIntelligentStatementInput();
        if (!isNeedGetSearchHistory) {
            return null;
        }
        return ImeDaoImpl.getInstance()
            .queryCandidatesByPackageViewField("searchInputHistory", attribute.packageName,
                "search", String.valueOf(attribute.fieldId));
    }

    /**
     * Orders by descending timestamp, so the newest comes first. A null first argument sorts
     * before the other one.
     */
    static class TimeComparator implements Comparator<CandidateWord>, Serializable {

        @Override
        public int compare(CandidateWord candidate1, CandidateWord candidate2) {
            if (candidate1 == null) {
                return -1;
            }
            if (candidate2 == null) {
                return 1;
            }

            if (candidate1.getTimestamp() > candidate2.getTimestamp()) {
                return -1;
            } else if (candidate1.getTimestamp() < candidate2.getTimestamp()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Recursively merges the source's children into the target. Children equal to an existing
     * target child are merged into that child; the rest are appended to the target's list in
     * place.
     */
    private void mergeChildren(CandidateWord srcCandidate, CandidateWord targetCandidate) {
        if (srcCandidate == null) {
            return;
        }
        if (targetCandidate == null) {
            return;
        }
        List<CandidateWord> srcList = srcCandidate.getChildren();
        if (Tools.isEmpty(srcList)) {
            return;
        }
        List<CandidateWord> targetList = targetCandidate.getChildren();
        if (Tools.isEmpty(targetList)) {
            // The target takes the source's list object itself rather than a copy of its elements.
            targetCandidate.setChildren(srcList);
            return;
        }

        for (CandidateWord tmp : srcList) {
            if (tmp == null) {
                continue;
            }
            int index = targetList.indexOf(tmp);
            if (targetList.contains(tmp)) {
                mergeChildren(tmp, targetList.get(index));
            } else {
                targetList.add(tmp);
            }
        }
    }

    /**
     * Truncates the source list in place before appending it. For example, 15 items with a limit
     * of 10 lose items 10 to 14, and the source list is left holding 10.
     */
    private void appendLimited(int limitedNum, List<CandidateWord> srcCandidateList,
        List<CandidateWord> newCandidateList) {
        if (Tools.isEmpty(srcCandidateList)) {
            return;
        }
        int listLen = srcCandidateList.size();

        if (limitedNum != 0) {
            int splitPos = limitedNum;
            if (splitPos < listLen) {
                srcCandidateList.subList(splitPos, listLen).clear();
            }
        }
        newCandidateList.addAll(srcCandidateList);
    }

    /**
     * Selecting a candidate from this source needs no extra handling.
     */
    @Override
    public boolean onSelect(CandidateWord candidate) {
        return false;
    }
}
