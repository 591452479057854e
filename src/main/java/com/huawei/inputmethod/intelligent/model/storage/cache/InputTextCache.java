/*
 * Buffers text the user has typed and later writes it to input-history tables. putInputText
 * classifies each commit as search, numeric or default input, builds an InputText for it and keeps
 * only the latest one in lastInputText. When a new entry replaces an earlier one from another
 * context, or one whose text it does not contain, the earlier one moves to the front of
 * pendingInputTexts. flushPendingInputTexts hands a copy of that list to a FlushRunnable on the
 * TaskExecutor and clears it; it also runs automatically once more than 50 entries pile up. The
 * runnable sends each entry to the chat, search or default table, depending on whether it has a
 * candidate key, an input type or neither. It also records account-like text for prefix-match
 * packages.
 */
package com.huawei.inputmethod.intelligent.model.storage.cache;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.inputmethod.intelligent.model.bean.InputText;
import com.huawei.inputmethod.intelligent.model.out.imagine.VocabularyEngine;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.WordSegmentRequest;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.EditViewUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.StatisUtil;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * input text cache.
 *
 */
public class InputTextCache {
    /**
     * Entry still being edited; several rejection paths reset it to null, so a stale entry is not
     * queued when the next one arrives.
     */
    private static volatile InputText lastInputText;
    /**
     * Entries waiting to be written, newest first because each is inserted at index 0.
     */
    private static final List<InputText> pendingInputTexts = new ArrayList<>(10);
    private InputTextCache() {
    }

    /**
     * 保存键入文本
     *
     * @param editorInfo 编辑域
     * @param oldText 旧值
     * @param inputText 新值
     * @param isPasted 是否来自剪切板内容
     */
    public static void putInputText(EditorInfo editorInfo, String oldText, String inputText, boolean isPasted) {
        // Empty text discards the current entry without queueing it.
        if (TextUtils.isEmpty(inputText)) {
            lastInputText = null;
            Logger.logInfo("InputTextCache", "input text is empty.");
            return;
        }
        // editText keeps the trimmed full text (spaces collapsed for search) and is stored on the
        // entry, while the builders may store a reduced form as its main text.
        String editText = inputText.trim();
        InputText putText;
        if (EditViewUtil.isSearchAction(editorInfo)) {
            // 把连续空格替换成单个空格
            editText = editText.replaceAll(" +", " ");
            putText = buildSearchInputText(editorInfo, oldText, editText);
        } else if (EditViewUtil.isNumericInput(editorInfo)) {
            putText = buildInputTextWithType(editorInfo, oldText, editText);
        } else {
            putText = buildDefaultInputText(editorInfo, editText, isPasted);
        }

        if (putText == null) {
            Logger.logInfo("InputTextCache", "put input text is null.");
            return;
        }

        // Entries whose built text is shorter than 2 characters are dropped; this check itself
        // leaves lastInputText as it is.
        if (TextUtils.isEmpty(putText.getText()) || putText.getText().length() < 2) {
            Logger.logInfo("InputTextCache", "put input text is invalid.");
            return;
        }

        putText.setEditText(editText);
        // A pasted entry replaces the previous one without queueing it.
        if (hasInputText(lastInputText) && !isPasted) {
            // The previous entry is queued unless the new one has the same package, candidate key,
            // input type and field and its text contains the old text, that is, the user kept
            // typing in one field: "ab" then "abc" replaces silently, while "abc" then "xy" queues
            // "abc".
            if (!isSameInputText(putText, lastInputText) || !putText.getText().contains(lastInputText.getText())) {
                pendingInputTexts.add(0, lastInputText);
                // Past 50 entries the queue is flushed without first moving lastInputText into it.
                if (pendingInputTexts.size() > 50) {
                    flushPendingInputTexts(false);
                }
            }
            lastInputText = putText;
        } else {
            lastInputText = putText;
        }
    }

    /**
     * Splits at the first space: "foo bar baz" gives search text "foo" and associative text " bar
     * baz" with its leading space; text with no space gets a null associative text. The input type
     * is the literal "search", which later routes the entry to the search table.
     */
    private static InputText buildSearchInputText(EditorInfo editorInfo, String oldText, String inputText) {
        // A changed field value drops the previous entry, so putInputText then stores the new one
        // without queueing the old.
        if (!TextUtils.equals(oldText, inputText)) {
            lastInputText = null;
        }

        // The limit uses weighted length, where each CJK ideograph counts as 2, so at most 15
        // ideographs pass.
        if (countWeightedLength(inputText) > 30) {
            Logger.logInfo("InputTextCache", "getSearchViewInputText text length is invalid.");
            lastInputText = null;
            return null;
        }

        String searchText;
        String associativeText;
        int index = inputText.indexOf(" ");
        if (index != -1) {
            searchText = inputText.substring(0, index);
            associativeText = inputText.substring(index);
        } else {
            searchText = inputText;
            associativeText = null;
        }

        return new InputText(editorInfo.packageName, null, "search",
                String.valueOf(editorInfo.fieldId), searchText, associativeText);
    }

    /**
     * With keepLatest the current entry is moved into the queue so it gets written instead of
     * kept. When intelligent statement input is off the queue is just emptied and nothing is
     * written; when it is on but the queue is empty, the method returns before the clear.
     */
    public static void flushPendingInputTexts(boolean keepLatest) {
        if (Settings.getInstance().isIntelligentStatementInput()) {
            if (keepLatest && hasInputText(lastInputText)) {
                pendingInputTexts.add(0, lastInputText);
                lastInputText = null;
            }
            if (Tools.isEmptyList(pendingInputTexts)) {
                return;
            }
            // FlushRunnable copies the list in its constructor, so the clear below does not empty
            // the task's entries.
            TaskExecutor.getInstance().submitTask(new FlushRunnable(pendingInputTexts));
        }
        pendingInputTexts.clear();
    }

    private static int countWeightedLength(String current) {
        if (TextUtils.isEmpty(current)) {
            return 0;
        }

        // Each character from U+4E00 to U+9FA5 is replaced by two characters, so "你好ab" has
        // weighted length 6.
        return current.replaceAll("[\u4e00-\u9fa5]", "**").length();
    }

    private static InputText buildInputTextWithType(EditorInfo editorInfo, String oldText, String inputText) {
        // Spaces are removed before the phone-number check, and the stored text is the number
        // without spaces.
        String phoneNumber = inputText.replaceAll(" ", "");
        if (!StatisUtil.isPhoneNumber(phoneNumber)) {
            lastInputText = null;
            return null;
        }

        // Compares the original spaced text, not the stripped number, with oldText.
        if (!TextUtils.equals(inputText, oldText)) {
            lastInputText = null;
        }
        // keep the type of telephone number of InputText.
        String inputType = String.valueOf((editorInfo.inputType & InputType.TYPE_MASK_CLASS));
        return new InputText(editorInfo.packageName, null, inputType,
                String.valueOf(editorInfo.fieldId), phoneNumber);
    }

    private static InputText buildDefaultInputText(EditorInfo editorInfo, String inputText, boolean isPasted) {
        // Typed text is reduced by StatisUtil.extractTrailingText, while pasted text is kept
        // whole.
        if (!isPasted) {
            inputText = StatisUtil.extractTrailingText(inputText);
        }
        // Stores the current smart candidate key; when it is non-empty, the flush later routes the
        // entry to the chat table.
        return new InputText(editorInfo.packageName, SmartCandidateCache.getCurrentKey(), null,
                String.valueOf(editorInfo.fieldId), inputText);
    }

    /**
     * 判断当前是否已保存文本
     *
     * @param inputText 文本
     * @return 判断结果
     */
    private static boolean hasInputText(InputText inputText) {
        if (inputText == null) {
            return false;
        }

        return !TextUtils.isEmpty(inputText.getText());
    }

    /**
     * Two entries share a context when all four fields match under TextUtils.equals, which treats
     * two nulls as equal.
     */
    private static boolean isSameInputText(InputText inputText1, InputText inputText2) {
        return TextUtils.equals(inputText1.getPackageName(), inputText2.getPackageName())
                && TextUtils.equals(inputText1.getCandidateKey(), inputText2.getCandidateKey())
                && TextUtils.equals(inputText1.getInputType(), inputText2.getInputType())
                && TextUtils.equals(inputText1.getFieldId(), inputText2.getFieldId());
    }

    private static class FlushRunnable implements Runnable {
        /**
         * JSON text of an object whose single key " " maps to an empty object; it is the innermost
         * value of every converted associative text and the fallback on empty input or errors.
         */
        private String emptyAssociativeJson;
        private List<InputText> texts = new ArrayList<>(10);

        FlushRunnable(List<InputText> list) {
            texts.addAll(list);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(" ", new JSONObject());
            } catch (JSONException e) {
                Logger.logError("InputTextCache", "init default search associative text JSONException");
            }
            emptyAssociativeJson = jsonObject.toString();
            if (emptyAssociativeJson != null) {
                Logger.logDebug("InputTextCache",
                        "init default search associative text length : " + emptyAssociativeJson.length());
            }
        }

        /**
         * Builds nested JSON from the space-separated associative text, working from the last word
         * inwards: " bar baz" splits into ["", "bar", "baz"], the blank piece is skipped, and the
         * result is {"bar":{"baz":{" ":{}}}}.
         */
        private String convertAssociativeText(InputText inputText) {
            String orgText = inputText.getAssociativeText();
            if (TextUtils.isEmpty(orgText)) {
                return emptyAssociativeJson;
            }
            try {
                String[] keys = orgText.split(" ");
                JSONObject jsonObject = new JSONObject(emptyAssociativeJson);
                for (int i = keys.length - 1; i >= 0; --i) {
                    String key = keys[i];
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
                        continue;
                    }
                    JSONObject tempObj = new JSONObject();
                    tempObj.put(key, jsonObject);
                    jsonObject = tempObj;
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                Logger.logError("InputTextCache", "convertAssociativeText JSONException");
            }
            return emptyAssociativeJson;
        }

        /**
         * When the leading phrase is neither all Chinese nor an English word, the first NLU
         * segment is tried instead and stored only if it is all Chinese; otherwise the leading
         * phrase is stored as the short text.
         */
        private void flushChatInputText(InputText inputText) {
            String shortText = StatisUtil.getLeadingPhrase(inputText.getText());
            if (!StatisUtil.isAllChinese(shortText) && !VocabularyEngine.isEnglishWord(shortText)) {
                String firstWord = segmentFirstWord(inputText.getText());
                storeIfValid("replyInputHistory", firstWord, inputText);
                Logger.logInfo("InputTextCache", "flushChatInputText firstWord.");
            } else {
                inputText.setShortText(shortText);
                ImeDaoImpl.getInstance().recordInputHistory("replyInputHistory", inputText);
                Logger.logInfo("InputTextCache", "flushChatInputText shortReply.");
            }
        }

        private void flushDefaultInputText(InputText inputText) {
            // Entries from the packages matched by these two CommonUtils checks are never written
            // to the default table.
            if (CommonUtils.isWeChatPackage(inputText.getPackageName())
                    || CommonUtils.isQqPackage(inputText.getPackageName())) {
                return;
            }
            String shortText = StatisUtil.getLeadingPhrase(inputText.getText());
            // Tries the leading phrase first, then the first NLU segment; each is stored only when
            // all Chinese, so an entry may end up in no table.
            if (storeIfValid("defaultInputHistory", shortText, inputText)) {
                Logger.logInfo("InputTextCache", "flushDefaultInputText shortReply.");
                return;
            }

            String firstWord = segmentFirstWord(inputText.getText());
            storeIfValid("defaultInputHistory", firstWord, inputText);
            Logger.logInfo("InputTextCache", "flushDefaultInputText firstWord.");
        }

        private void flushPrefixMatchInputText(InputText inputText) {
            if (!SmartUtils.isPrefixMatchPackage(inputText.getPackageName())) {
                return;
            }

            // The raw text, not the processed text, is checked for verification-like content
            // before anything is recorded.
            if (StatisUtil.isVerificationText(inputText.getRawText())) {
                Logger.logInfo("InputTextCache", "flushPrefixMatchInputText sensitive information, ignore.");
                return;
            }

            List<String> accounts = StatisUtil.extractAccounts(inputText.getText());
            if (Tools.isEmptyList(accounts)) {
                return;
            }

            Logger.logInfo("InputTextCache", "flushPrefixMatchInputText size : " + accounts.size());
            for (String account : accounts) {
                // Each extracted account becomes its own entry that carries only the package name.
                InputText saveText = new InputText(inputText.getPackageName(), null, null, null, account);
                ImeDaoImpl.getInstance().recordInputHistory("prefixMatchInputHistory", saveText);
            }
        }

        private void flushSearchInputText(InputText inputText) {
            // Also pushes the entry to SmartCandidateCache before its associative text is
            // rewritten as JSON.
            SmartCandidateCache.addSearchCandidates(Arrays.asList(inputText));

            String newAssociativeText = convertAssociativeText(inputText);
            inputText.setAssociativeText(newAssociativeText);
            if (!TextUtils.isEmpty(newAssociativeText)) {
                // The associative text is updated first, then the entry itself is recorded in the
                // same table.
                ImeDaoImpl.getInstance().updateAssociativeText("searchInputHistory", inputText);
            }
            ImeDaoImpl.getInstance().recordInputHistory("searchInputHistory", inputText);
            Logger.logInfo("InputTextCache", "flushSearchInputText.");
        }

        @Override
        public void run() {
            Logger.logDebug("InputTextCache", "flush input history 2 db.");
            if (Tools.isEmptyList(texts)) {
                return;
            }

            for (InputText inputText : texts) {
                if (inputText == null) {
                    continue;
                }

                // Prefix-match recording runs for every non-null entry, before the candidate-text
                // check that may skip the rest.
                flushPrefixMatchInputText(inputText);
                // Entries accepted by StatisUtil.isValidCandidateText are not written to the chat,
                // search or default tables.
                if (StatisUtil.isValidCandidateText(inputText.getText())) {
                    continue;
                }

                // A candidate key means chat; otherwise any input type, whether "search" or a
                // numeric class, means the search table; otherwise the default table.
                if (!TextUtils.isEmpty(inputText.getCandidateKey())) {
                    flushChatInputText(inputText);
                } else if (!TextUtils.isEmpty(inputText.getInputType())) {
                    flushSearchInputText(inputText);
                } else {
                    flushDefaultInputText(inputText);
                }
            }
        }

        /**
         * Returns true only when shortText is all Chinese and the entry was recorded with it as
         * short text.
         */
        private boolean storeIfValid(String tableName, String shortText, InputText lastText) {
            if (StatisUtil.isAllChinese(shortText)) {
                lastText.setShortText(shortText);
                ImeDaoImpl.getInstance().recordInputHistory(tableName, lastText);
                return true;
            }
            return false;
        }

        /**
         * Returns the first NLU segment, or null when segmentation yields nothing.
         */
        private String segmentFirstWord(String text) {
            List<String> list = NluWrapper.getWordSegment(new WordSegmentRequest(text));
            if (Tools.isEmptyList(list)) {
                return null;
            }
            return list.get(0);
        }
    }
}
