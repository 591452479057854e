package com.huawei.inputmethod.intelligent.ime;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.touch.TouchModel;
import com.huawei.inputmethod.intelligent.report.DeletedStringSortUtil;
import com.huawei.inputmethod.intelligent.util.KeyboardUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.lm.intelligent.ImeCHSEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Edit word
 * <p>
 * Holds the text being composed: the raw input, the edit text shown in the input box,
 * the words already chosen from candidates and the touch points of the input.
 */
public class EditWord {
    private static final String TAG = "EditWord";
    private static final String SPLIT_ASTERISK_PATTERN = "[0-9]+";
    private static final String SPLIT_ALBTRS_PATTERN = "[0-9]+$";

    private StringBuffer inputOriginalText = new StringBuffer(16);
    private StringBuffer editText = new StringBuffer(16);
    private Stack<HanZiWord> hanZiWordStack = new Stack<HanZiWord>();
    private int mode;
    private StringBuilder submittedText = new StringBuilder(16);
    private int cursorIndex = 0;
    /**
     * 65535 marks no fixed spell; reset restores it.
     */
    private int fixedSpellLength = 65535;
    /**
     * 65535 marks no choice; reset does not restore it.
     */
    private int choiceIndex = 65535;
    private boolean finished;
    private List<PointInfo> pointInfos = new ArrayList<PointInfo>(10);
    // characters typed again after a deletion, compared with the deleted ones
    private StringBuffer retypedChars = new StringBuffer(16);
    private StringBuffer deletedChars = new StringBuffer(16);
    private String lastDeletedCoordinate;

    private boolean touchEnabled = true;
    private EditWordState currentState = EditWordState.NORMAL;
    private EditWordState previousState = EditWordState.NORMAL;
    // pinyin syllables the engine split the current input into
    private List<String> segments = new ArrayList<String>(10);

    /**
     * state of the input box, decides which part of the edit text is looked at
     */
    public enum EditWordState {
        /**
         * NORMAL state, the whole string is used
         */
        NORMAL,
        /**
         * cursor movement state, mixed input state and hanzi deletion state
         */
        CURSOR_MOVE, MIX_INPUT, DELETE_HANZI
    }

    /**
     * recognition last matched pinyin by user input, and adjust touch area for pinyin
     */
    private void applyLastChoicePinyinTouch() {
        // Only a single stacked word is checked; with more words the touch points would not line
        // up with one pinyin.
        if (hanZiWordStack == null || hanZiWordStack.size() != 1) {
            return;
        }
        String lastChoicePyStr = ImeCHSEngine.nativeImGetLastChoicePyStr().toLowerCase(Locale.ENGLISH);
        HanZiWord hanZiInfo = hanZiWordStack.get(0);
        List<PointInfo> infos = hanZiInfo.getPointInfos();
        // Learning only runs when the engine pinyin has one char per recorded touch point, so
        // index i matches infos.get(i).
        if (TextUtils.isEmpty(lastChoicePyStr) || lastChoicePyStr.length() != infos.size()) {
            return;
        }
        StringBuilder bul = new StringBuilder(16);
            final int size = infos.size();
            for (PointInfo pointInfo : infos) {
                // The first char of each touch info is taken as the key recorded for that tap;
                // touch infos built here have the form "letter:score".
                bul.append(pointInfo.getTouchInfo().charAt(0));
            }
            String stackPinyinStr = bul.toString();
            if (stackPinyinStr.equals(lastChoicePyStr)) {
                for (int i = 0; i < size; i++) {
                    TouchModel.learnKeyTap(infos.get(i).getTouchX(), lastChoicePyStr.charAt(i));
                }
            }
    }

    private boolean isCursorWithinPinyin(String pinyin, String editText) {
        boolean isLengthValid = !TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(editText)
                && pinyin.length() <= editText.length();
        // True when the cursor is at either end or past the stacked text, so cutting the stack
        // prefix off cannot cut before the cursor.
        boolean areCursorPosValid = cursorIndex <= 0 || cursorIndex >= editText.length()
                || cursorIndex >= pinyin.length();
        return isLengthValid && areCursorPosValid;
    }

    /**
     * get length of the last grapheme in the given text, counting variation selectors
     * and zero width joiners into it
     *
     * @param val text before the cursor
     * @return number of chars to delete
     */
    private int getLastGraphemeLength(final String val) {
        // Walks code points from the end; a trailing U+FE0F and any U+200D are absorbed together
        // with the code point before them. Example: "a" + heart + U+FE0F gives 2 (heart 1 char +
        // selector 1 char), so "a" stays.
        int lastIndex = val.codePointCount(0, val.length()) - 1;
        int index = 0;
        boolean hasNaked = false;
        for (int idx = lastIndex; idx >= 0; idx--) {
            final int codePoint = val.codePointAt(val.offsetByCodePoints(0, idx));
            // A variation selector counts only in the last position; any other non-joiner code
            // point is a base character, and a second base character ends the grapheme.
            if (!(idx == lastIndex && codePoint == 0xfe0f) && codePoint != 0x200d) {
                if (hasNaked) {
                    break;
                } else {
                    index += Character.toChars(codePoint).length;
                    hasNaked = true;
                }
            } else {
                index += Character.toChars(codePoint).length;
                // Reset after a joiner so the code point before it joins the grapheme too, e.g.
                // two emoji linked by U+200D are deleted as one.
                hasNaked = false;
            }
        }
        return index;
    }

    private int getChoiceIndex() {
        return choiceIndex;
    }

    /**
     * empty the stack and collect its text
     *
     * @return text of the stacked words
     */
    private String collectStackText() {
        StringBuilder builder = new StringBuilder(16);
        while (!hanZiWordStack.empty()) {
            HanZiWord pop = hanZiWordStack.pop();
            // Inserting at 0 while popping keeps the words in stack order, bottom first.
            builder.insert(0, pop.hanZi);
        }
        // With an empty stack, the last match of the edit text from Tools.lastMatch is used as the
        // stack text.
        if (builder.length() == 0) {
            String s = Tools.lastMatch(editText.toString());
            if (!TextUtils.isEmpty(s)) {
                builder.append(s);
            }
        }
        return builder.toString();
    }

    /**
     * if the size of hanzi stack >0, when the input is deleted, the last stack is poped
     */
    private void revertLastWord() {
        // Precondition: the stack is not empty; pop throws EmptyStackException otherwise.
        HanZiWord pop = hanZiWordStack.pop();
        StringBuilder builder = new StringBuilder(16);
        for (HanZiWord word : hanZiWordStack) {
            builder.append(word.hanZi);
        }
        // the editword is builder + new
        if (editText != null) {
            String original = editText.toString();
            // The remaining words keep their hanzi at the front; only the text after them has the
            // popped hanzi turned back into its pinyin, and into its original input in the next
            // block.
            String old = original.substring(builder.length());
            String nw = TextUtil.replaceFirst(old, pop.hanZi, pop.pinyin);
            editText.setLength(0);
            editText.append(builder);
            editText.append(nw);
        }
        // the editword is builder + new
        if (inputOriginalText != null) {
            String original = inputOriginalText.toString();
            String old = original.substring(builder.length());
            String nw = TextUtil.replaceFirst(old, pop.hanZi, pop.originalText);
            inputOriginalText.setLength(0);
            inputOriginalText.append(builder);
            inputOriginalText.append(nw);
        }

        // Back to the last infos
        if (pointInfos != null && LatinIME.getInstance().getKeyboardSwitcher().isTouchTrackingEnabled()) {
            // Touch points of the popped word go back to the front so pointInfos again lines up
            // with the restored input.
            pointInfos.addAll(0, pop.getPointInfos());
        }
        // The native digit search is reset because the composed text it searched has changed.
        ImeCHSEngine.nativeImDigitResetSearch();
    }

    /**
     * delete last input character
     * 1.if there are stacked words and a choice index is set, revert the last word
     * 2.if there is fixed string, delete fixed string
     * 3.otherwise, delete last char
     */
    private void deleteLastChar() {
        // The stack is reverted only when there are stacked words and a choice index other than
        // the 65535 sentinel is set, or when the edit text is exactly the stacked text.
        boolean hasStack = hanZiWordStack.empty() || getChoiceIndex() == 65535 ? false : true;
        if (editText != null && editText.toString().equals(getStackPinyin())){
            hasStack = true;
        }
        boolean hasFixedSpell = getFixedSpellLength() == 65535 ? false : true;
        Engine engine = Engine.getInstance();
        if (engine != null) {
            // A pinyin length equal to the engine's nonzero selected pinyin length is handled as a
            // fixed spell even when fixedSpellLength is still the 65535 sentinel.
            int pyLength = getPinyinLength(EditWordState.NORMAL);
            if (pyLength == engine.getSelectPinyinLength() && engine.getSelectPinyinLength() != 0) {
                hasFixedSpell = true;
            }
        }
        if (hasStack) {
            revertLastWord();
        } else if (hasFixedSpell) {
            ImeCHSEngine.nativeImDigitDeleteFixedSpell();
            if (engine != null) {
                engine.deleteLastMatchedPinyin(false);
            }
        } else {
            if (editText != null) {
                if (LatinIME.getInstance().getKeyboardSwitcher().isTouchTrackingEnabled() && pointInfos.size() >= 1) {
                    // The index comes from editText's length, so this assumes inputOriginalText is
                    // at least as long as editText; deletedChars is built front first so it reads
                    // in typing order.
                    deletedChars.insert(0, inputOriginalText.charAt(editText.length() - 1));
                    lastDeletedCoordinate = pointInfos.get(pointInfos.size() - 1).getCoordinateKey();
                    pointInfos.remove(pointInfos.size() - 1);
                }
                // Both buffers lose their last char here; on empty editText deleteText has already
                // returned, so length - 1 is not negative.
                inputOriginalText.deleteCharAt(editText.length() - 1);
                editText.deleteCharAt(editText.length() - 1);
            }
        }
    }

    /**
     * delete at specific cursor index
     */
    private void deleteAtCursor(EditWordState editWordState) {
        // index to delete
        if (editText == null || cursorIndex <= 0 || cursorIndex > editText.length()) {
            Logger.logError(TAG, "delete(), mCursorIndex is invalid, mCursorIndex=" + cursorIndex);
            return;
        }
        // in hanzi
        if (editWordState == EditWordState.CURSOR_MOVE && hanZiWordStack != null) {
            // clear stack when the cursor is inside the stacked words
            if (isCursorAtBoundary(editWordState, false, false)) {
                hanZiWordStack.clear();
            }

            // cursor at the end of the stacked words with text after it, clear the stack
            String edit = editText.substring(cursorIndex);
            if (isCursorAtPinyinEnd(editWordState) && !TextUtils.isEmpty(edit)) {
                hanZiWordStack.clear();
            }
        }
        if (inputOriginalText == null) {
            return;
        }
        // delete last char
        String copyEditWordBeforeCursor = editText.substring(0, cursorIndex);
        int graphemeLength = getLastGraphemeLength(copyEditWordBeforeCursor);
        inputOriginalText.delete(cursorIndex - graphemeLength, cursorIndex);
        editText.delete(cursorIndex - graphemeLength, cursorIndex);
        // change cursor index and character
        cursorIndex -= graphemeLength;
        if (cursorIndex == 0) {
            // with the front space
            if (Tools.startsWithSpace(inputOriginalText.toString())) {
                inputOriginalText.deleteCharAt(0);
                editText.deleteCharAt(0);
            }
        } else if (cursorIndex == editText.length()) {
            // no anterior and posterior string
        } else {
            // has anterior and posterior string
            String left = String.valueOf(editText.charAt(cursorIndex - 1));
            String right = String.valueOf(editText.charAt(cursorIndex));
            // delete a separator left behind next to the cursor
            if ("'".equals(left) && !Tools.hasNoSpecialChar(right)) {
                Logger.logDebug(TAG, "delete WordSeparator before cursor");
                inputOriginalText.deleteCharAt(cursorIndex - 1);
                editText.deleteCharAt(cursorIndex - 1);
                // change cursor index and character
                cursorIndex--;
            } else if ("'".equals(right) && (!Tools.hasNoSpecialChar(left) || isTailAllSeparators(editWordState))) {
                Logger.logDebug(TAG, "delete WordSeparator after cursor");
                inputOriginalText.deleteCharAt(cursorIndex);
                editText.deleteCharAt(cursorIndex);
                if (hanZiWordStack != null) {
                    hanZiWordStack.clear();
                }
            }
        }
    }

    private boolean isCursorAtPinyinEnd(EditWordState editWordState) {
        if (hanZiWordStack == null || editWordState == EditWordState.NORMAL) {
            return false;
        }
        String stackPinyin = getStackPinyin();
        if (TextUtils.isEmpty(stackPinyin)) {
            return false;
        }
        int pinyinLength = stackPinyin.length();
        if (cursorIndex == pinyinLength) {
            return true;
        }
        return false;
    }

    /**
     * check the validity of the cursor index
     * invalid situation:
     * 1. cursorIndex < 0
     * 2. cursorIndex > editText.length()
     * 3. cursorIndex > inputOriginalText.length()
     *
     * @return whether the cursor index is valid
     */
    private boolean isCursorIndexValid() {
        if (editText == null || inputOriginalText == null) {
            Logger.logInfo(TAG, "checkCursorIndexValid mEditText or mInputOriginalText is null.");
            return false;
        }
        if (cursorIndex < 0 || cursorIndex > editText.length() || cursorIndex > inputOriginalText.length()) {
            Logger.logWarn(TAG, "checkCursorIndexValid(), cursorIndex is invalid");
            return false;
        }
        return true;
    }

    /**
     * record the touch point of an input character, stops recording once a point is unusable
     */
    private void recordTouchPoint(int x, int y, char letter) {
        // A coordinate of -1 or touch tracking already off stops recording; once off, touchEnabled
        // stays false until reset, so later points are never added out of step with the text.
        if (TouchModel.isEnabled() && x != -1 && y != -1 && touchEnabled) {
            String touchInfo = TouchModel.getTouchInfo(x, y);
            if (TextUtils.isEmpty(touchInfo)) {
                // With no touch info from the model, a fallback of the typed letter with a tiny
                // score keeps one point per char.
                touchInfo = letter + ":0.00001";
            }
            if (pointInfos != null) {
                pointInfos.add(new PointInfo(x, y, touchInfo));
            }
            return;
        }
        touchEnabled = false;
    }

    /**
     * learn the touch of a retyped char when the deleted text was retyped with a neighbouring first char
     */
    public void analyzeDeleteState() {
        if (TextUtils.isEmpty(deletedChars)) {
            return;
        }
        boolean isRetypedNeighbor = false;
        // Learning needs a retype of the same length, longer than one char, with only the first
        // char changed to a neighbouring key, e.g. deleted "bao" retyped as "vao".
        if (deletedChars.length() == retypedChars.length() && deletedChars.length() > 1) {
            char deletedChar = deletedChars.charAt(0);
            char retypedChar = retypedChars.charAt(0);
            isRetypedNeighbor = deletedChar != retypedChar
                    && DeletedStringSortUtil.getInstance().isNeighborKey(deletedChar, retypedChar)
                    && deletedChars.substring(1).equals(retypedChars.substring(1));
        }
        if (!isRetypedNeighbor) {
            return;
        }
        if (lastDeletedCoordinate == null) {
            Logger.logInfo(TAG, "analyzeDeleteState mLastDeletedComposingCoordinate is null.");
            return;
        }
        // The coordinate key has the form "x:y" from PointInfo.getCoordinateKey; only x is
        // learned. An empty key left by clearDeleteBuffers splits to one part and is skipped.
        String[] coordinates = lastDeletedCoordinate.split(":");
        if (coordinates.length == 2) {
            try {
                TouchModel.learnKeyTap(Integer.parseInt(coordinates[0]), retypedChars.charAt(0));
            } catch (NumberFormatException e) {
                Logger.logError(TAG, "analyzeDeleteState number format exception: " + e.getMessage());
            }
        }
    }

    /**
     * clear pointPointList
     */
    public void clearPointInfos() {
        if (!Tools.isEmptyList(pointInfos)) {
            pointInfos.clear();
        }
    }

    /**
     * get the length of the input word
     *
     * @param editWordState
     * @return
     */
    public int getOriginalInputLength(EditWordState editWordState) {
        if (inputOriginalText == null) {
            return 0;
        }

        // Outside NORMAL state only the chars counted by Tools.countMatchChars are returned.
        int inputLength = Tools.countMatchChars(inputOriginalText.toString());

        // in NORMAL state, count the original input of the stacked words and the rest of the text
        if (editWordState == EditWordState.NORMAL) {
            int editTextLength = 0;
            // Work on a clone so counting does not empty the real stack.
            Object cloned = hanZiWordStack.clone();
            Stack<HanZiWord> stack = new Stack<HanZiWord>();
            if (cloned instanceof Stack) {
                stack = (Stack<HanZiWord>) cloned;
            }
            StringBuilder builder = new StringBuilder(16);
            int stackInputLength = 0;
            while (!stack.empty()) {
                HanZiWord pop = stack.pop();
                stackInputLength += pop.originalText.length();
                builder.append(pop.hanZi);
            }
            int stackLength = builder.length();
            editTextLength = inputOriginalText.length() - stackLength;
            // Stacked words count by their original input length, the rest by its char length.
            // Example: stack "你" from "ni", text "你hao": 2 + (4 - 1) = 5.
            inputLength = stackInputLength + (editTextLength <= 0 ? 0 : editTextLength);
        }

        return inputLength;
    }

    /**
     * clear delete buffer words
     */
    public void clearDeleteBuffers() {
        if (deletedChars != null) {
            deletedChars.setLength(0);
        }
        lastDeletedCoordinate = "";
        if (retypedChars != null) {
            retypedChars.setLength(0);
        }
    }

    public List<PointInfo> getAllPointInfos() {
        ArrayList<PointInfo> allPointInfo = new ArrayList(10);
        if (hanZiWordStack != null) {
            for (HanZiWord hanZiInfo : hanZiWordStack) {
                allPointInfo.addAll(hanZiInfo.getPointInfos());
            }
        }
        allPointInfo.addAll(pointInfos);
        return allPointInfo;
    }

    public int getFixedSpellLength() {
        return fixedSpellLength;
    }

    /**
     * get the input with the stacked words replaced by their original input
     *
     * @return the text, or null if not in NORMAL state or finished
     */
    public String getRemainingOriginalText(EditWordState editWordState) {
        if (editWordState == EditWordState.NORMAL && !finished) {
            Stack<HanZiWord> stack = (Stack<HanZiWord>) hanZiWordStack.clone();
            StringBuilder tempWord = new StringBuilder(inputOriginalText.toString());
            String temp = tempWord.toString();
            StringBuilder restPinyin = new StringBuilder(16);
            StringBuilder restInput = new StringBuilder(16);
            for (HanZiWord hanZiInfo : stack) {
                restPinyin.append(hanZiInfo.hanZi);
                restInput.append(hanZiInfo.originalText);
            }
            // The first occurrence of all stacked hanzi joined in order is replaced by their
            // joined original input.
            String remainText = TextUtil.replaceFirst(temp, restPinyin.toString(), restInput.toString());
            tempWord.setLength(0);
            tempWord.append(remainText);
            return tempWord.toString();
        } else {
            return null;
        }
    }

    /**
     * get the length of the pinyin
     *
     * @return the length of the pinyin, in NORMAL state including the pinyin of the stacked words
     */
    public int getPinyinLength(EditWordState editWordState) {
        int pinyinHCLength = 0;
        int pinyinLength = 0;
        String mEditWordText = getEditTextBeforeCursor(editWordState);
        if (TextUtils.isEmpty(mEditWordText)) {
            return 0;
        }
        if (hanZiWordStack == null || hanZiWordStack.isEmpty()) {
            pinyinHCLength = 0;
        } else {
            for (HanZiWord hanZiInfo : hanZiWordStack) {
                if (hanZiInfo == null) {
                    continue;
                }
                String pinyin = hanZiInfo.pinyin;
                // A stacked word whose pinyin is empty or the same as its hanzi makes the whole
                // stack count as 0.
                if (TextUtils.isEmpty(pinyin) || pinyin.equals(hanZiInfo.hanZi)) {
                    Logger.logError(TAG, "getPinyinLengthOfEdit PINYIN is not valid from mHanZiWordStack");
                    pinyinHCLength = 0;
                    break;
                }
                pinyinHCLength += pinyin.length();
            }
        }
        List<String> pinyinList = Tools.findAllLetterRunsF(mEditWordText);
        for (String eachPinyin : pinyinList) {
            if (TextUtils.isEmpty(eachPinyin)) {
                continue;
            }
            pinyinLength += eachPinyin.length();
        }
        // Only NORMAL state adds the stacked words' pinyin length; other states count the letter
        // runs before the cursor.
        if (editWordState == EditWordState.NORMAL) {
            return pinyinHCLength + pinyinLength;
        } else {
            return pinyinLength;
        }
    }

    public List<PointInfo> getPointInfos() {
        // A copy is returned, so callers cannot change the stored points.
        return pointInfos == null ? new ArrayList<PointInfo>() : new ArrayList<PointInfo>(pointInfos);
    }

    /**
     * get input pinyin
     *
     * @return
     */
    public List<String> getInputPinyinList() {
        String stackPinyin = getStackPinyin();
        if (editText == null) {
            Logger.logInfo(TAG, "getInputPinyinList mEditText is null.");
            return new ArrayList<String>(10);
        }
        String editWord = editText.toString();
        if (isCursorWithinPinyin(stackPinyin, editWord)) {
            editWord = editWord.substring(stackPinyin.length());
        }
        return Tools.findAllLetterRunsF(editWord);
    }

    public boolean isCursorNearSeparator() {
        if (editText == null || cursorIndex < 0 || cursorIndex >= editText.length()) {
            return false;
        }
        int leftPosition = (cursorIndex == 0) ? 0 : (cursorIndex - 1);
        // The window is the char left of the cursor and the char at it; at index 0 it is just the
        // first char.
        String substring = editText.substring(leftPosition, cursorIndex + 1);
        return Tools.matchesMultiLetterPattern(substring);
    }

    /**
     * returns the status of the last input of touch points
     * if all inputs are capable of touching input, return true, otherwise false
     */
    public boolean getTouchEnabled() {
        return touchEnabled;
    }

    /**
     * remove the statistics at end of stroke
     */
    public void removeTrailingStrokeDigits() {
        if (editText == null) {
            Logger.logInfo(TAG, "removeEditWordEndNumOfStroke mEditText is null.");
            return;
        }
        // Only trailing digits are stripped, then inputOriginalText is cut to the same length,
        // which assumes both buffers line up char by char.
        String pieceText = editText.toString().replaceAll(SPLIT_ALBTRS_PATTERN, "");
        editText.setLength(0);
        editText.append(pieceText);
        if (inputOriginalText != null) {
            pieceText = inputOriginalText.substring(0, editText.length());
            inputOriginalText.setLength(0);
            inputOriginalText.append(pieceText);
        }
    }

    public void reset() {
        if (inputOriginalText != null) {
            inputOriginalText.setLength(0);
        }
        if (editText != null) {
            editText.setLength(0);
        }
        if (submittedText != null) {
            submittedText.setLength(0);
        }
        if (hanZiWordStack != null) {
            hanZiWordStack.clear();
        }
        mode = 0;
        fixedSpellLength = 65535;
        cursorIndex = 0;
        finished = false;
        if (pointInfos != null) {
            pointInfos.clear();
        }
        touchEnabled = true;
        currentState = EditWordState.NORMAL;
        previousState = EditWordState.NORMAL;
        segments.clear();
        this.clearDeleteBuffers();
    }

    /**
     * the state before the last change stays readable through isPreviousState
     */
    public void setState(EditWordState state) {
        previousState = currentState;
        currentState = state;
    }

    public EditWordState getState() {
        return currentState;
    }

    public boolean isCurrentState(EditWordState state) {
        return currentState == state;
    }

    public boolean isPreviousState(EditWordState state) {
        return previousState == state;
    }

    public boolean isCursorMoved() {
        return currentState == EditWordState.CURSOR_MOVE;
    }

    public List<String> getSegments() {
        return segments;
    }

    public int getLength() {
        return editText.length();
    }

    /**
     * the typed keys as code points, in typing order
     */
    public int[] getQwertySignals() {
        return inputOriginalText.codePoints().toArray();
    }

    /**
     * the hanzi of the words already chosen from candidates
     */
    public List<String> getSelectedParts() {
        List<String> parts = new ArrayList<String>(10);
        for (HanZiWord word : hanZiWordStack) {
            parts.add(word.hanZi);
        }
        return parts;
    }

    public void setFixedSpellLength(int fixedSpellLengthVal) {
        fixedSpellLength = fixedSpellLengthVal;
    }

    public void setChoiceIndex(int val) {
        choiceIndex = val;
    }

    /**
     * return the last pinyin in the edit text before the cursor
     *
     * @return
     */
    public String getLastPinyinSegment() {
        String editStr = getEditText();
        if (TextUtils.isEmpty(editStr)) {
            return null;
        }
        int strLength = editStr.length();
        // A cursor at 0 or at or past the end means the whole text.
        int subEndIndex = (cursorIndex <= 0 || cursorIndex >= strLength) ? strLength : cursorIndex;
        String strBeforeCursor = editStr.substring(0, subEndIndex);
        if (TextUtils.isEmpty(strBeforeCursor)) {
            return null;
        }
        // find the last pinyin
        List<String> resultStr = Tools.findAllLetterRunsF(strBeforeCursor);
        if (Tools.isEmptyList(resultStr)) {
            return null;
        }
        return resultStr.get(resultStr.size() - 1);
    }

    /**
     * Get full input box content
     *
     * @return
     */
    public String getEditText() {
        return editText.toString();
    }

    /**
     * get cursor position character
     *
     * @param editWordState add parameter to distinguish different input modes
     * @return
     */
    public String getEditTextBeforeCursor(EditWordState editWordState) {
        if (editText == null) {
            return null;
        }
        String editWordBeforeCursor = null;
        if (editWordState == EditWordState.NORMAL) {
            editWordBeforeCursor = editText.toString();
        } else {
            // Outside NORMAL, the cursor must be within 1..length; index 0 gives the whole text
            // only for MIX_INPUT and null otherwise.
            if (cursorIndex > 0 && cursorIndex <= editText.length()) {
                editWordBeforeCursor = editText.substring(0, cursorIndex);
            } else if (cursorIndex == 0 && editWordState == EditWordState.MIX_INPUT) {
                editWordBeforeCursor = editText.toString();
            }
        }
        if (editWordBeforeCursor == null) {
            Logger.logDebug(TAG, "getEditWordBeforeCursor_" + "state=" + editWordState + " mCursorIndex="+ cursorIndex
                    + " mEditText=" + editText.toString());
        }

        return editWordBeforeCursor;
    }

    /**
     * get characters after cursor position
     *
     * @param editWordState
     * @return
     */
    public String getEditTextAfterCursor(EditWordState editWordState) {
        String pinyinRight = "";
        if (editWordState != EditWordState.NORMAL) {
            if (cursorIndex >= 0 && editText != null && cursorIndex < editText.length()) {
                pinyinRight = editText.substring(cursorIndex);
            } else if (editText == null || cursorIndex < editText.length()) {
                Logger.logInfo(TAG, "getEditWordAfterCursor has null.");
            }
        }
        return pinyinRight;
    }

    public List<String> getRemainingPinyinList(EditWordState editWordState, boolean enableCursorMove, String cursorBeforeMix) {
        if (TextUtils.isEmpty(cursorBeforeMix)) {
            return null;
        }
        String restWord = getUnmatchedText(editWordState, enableCursorMove, cursorBeforeMix);
        if (TextUtils.isEmpty(restWord)) {
            return new ArrayList<String>(10);
        }
        return Tools.findAllLetterRunsF(restWord);
    }

    private String getUnmatchedText(EditWordState editWordState, boolean enableCursorMove, String edit) {
        // get matched string
        if (TextUtils.isEmpty(edit)) {
            return "";
        }
        int editLength = edit.length();
        int matchLength = 0;
        String stackPinyin = getStackPinyin();
        if (!TextUtils.isEmpty(stackPinyin)) {
            matchLength = stackPinyin.length();
        }
        // When the stacked text covers all of the text there is nothing left to match.
        if (matchLength >= editLength) {
            return "";
        }
        String restWord = null;
        boolean cursorMovable = isCursorMovable(editWordState, enableCursorMove, editLength, true);
        if (cursorMovable) {
            // With a movable cursor, the rest runs from the end of the stacked text to the cursor,
            // or to the end when the cursor is inside the stacked text.
            if (cursorIndex <= matchLength) {
                restWord = edit.substring(matchLength);
            } else {
                restWord = edit.substring(matchLength, cursorIndex);
            }
        } else {
            restWord = edit;
        }
        return restWord;
    }

    public int getCursorIndex() {
        return this.cursorIndex;
    }

    /**
     * @param cursorIndex cursor index,
     */
    public void setCursorIndex(int cursorIndex) {
        this.cursorIndex = cursorIndex;
    }

    /**
     * Get the original input after the stacked words, split into letter runs
     *
     * @param editWordState
     * @return
     */
    public List<String> getInputOriginalTextList(EditWordState editWordState, boolean cursorMovable) {
        String stackPinyin = getStackPinyin();
        if (inputOriginalText == null) {
            Logger.logInfo(TAG, "getInputOriginalTextList mInputOriginalText is null.");
            return new ArrayList<String>(10);
        }
        String inputOriginalWord = inputOriginalText.toString();
        int stackOffset = 0;
        if (isCursorWithinPinyin(stackPinyin, inputOriginalWord)) {
            inputOriginalWord = inputOriginalWord.substring(stackPinyin.length());
            stackOffset = stackPinyin.length();
        }
        // In this mode the cursor must be strictly inside the text; the cut uses cursorIndex
        // shifted by the length of the stacked prefix that was removed.
        boolean isMovable = isCursorMovable(editWordState, cursorMovable, editText.length(), false);
        if (isMovable) {
            inputOriginalWord = inputOriginalWord.substring(0, cursorIndex - stackOffset);
        }
        return Tools.findAllLetterRunsF(inputOriginalWord);
    }

    /**
     * Get the latest choice string
     *
     * @return
     */
    public String getSubmittedText() {
        return submittedText != null ? submittedText.toString() : "";
    }

    /**
     * Add a character
     * NORMAL state appends it to the end, other states insert it at the cursor index
     *
     * @param editWordState
     * @param letter
     */
    public void addCharacter(EditWordState editWordState, char letter, int x, int y) {
        // NORMAL state always appends at the end and ignores cursorIndex; touch points and retyped
        // chars are recorded only here.
        if (editWordState == EditWordState.NORMAL) {
            recordTouchPoint(x, y, letter);
            if (inputOriginalText != null) {
                inputOriginalText.append(letter);
            }
            if (editText != null) {
                editText.append(letter);
            }
            // Letters count as retyped only while deleted chars are waiting to be compared in
            // analyzeDeleteState.
            if (!TextUtils.isEmpty(deletedChars)) {
                retypedChars.append(letter);
            }
        } else if (isCursorIndexValid()) {
            // insert char into inputOriginalText
            if (inputOriginalText != null) {
                // Both buffers get the char at the same index, so they stay aligned; the cursor
                // then moves past it.
                inputOriginalText.insert(cursorIndex, letter);
            }
            // insert char into mEditText
            if (editText != null) {
                editText.insert(cursorIndex, letter);
            }
            cursorIndex++;
            Logger.logDebug(TAG, "add(), After add(!EditWordState.NORMAL) mCursorIndex=" + cursorIndex);
        } else {
            Logger.logError(TAG, "add(), cursorIndex is invalid, EditWordState=" + editWordState);
        }
    }

    /**
     * normalize inputOriginalText to pinyin format
     */
    public void normalizeInputText() {
        if (inputOriginalText != null) {
            if (TextUtils.isEmpty(inputOriginalText.toString())) {
                return;
            }
            String originalText = Tools.toPinyinLetters(inputOriginalText.toString());
            inputOriginalText.setLength(0);
            inputOriginalText.append(originalText);
        }
    }

    /**
     * set input box mode
     *
     * @param mode input mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * get input box pinyin
     * 
     * @return
     */
    public String getStackPinyin() {
        String restPinyin = "";
        if (hanZiWordStack != null && !hanZiWordStack.isEmpty()) {
            StringBuilder pinyinBuilder = new StringBuilder(16);
            for (HanZiWord hanZiWord : hanZiWordStack) {
                pinyinBuilder.append(hanZiWord.hanZi);
            }
            restPinyin = pinyinBuilder.toString();
        }
        return restPinyin;
    }

    /**
     * get hanzi stack
     * 
     * @return
     */
    public Stack<HanZiWord> getHanZiWordStack() {
        return hanZiWordStack;
    }

    /**
     * get hanzi text from stack
     * 
     * @return
     */
    public String getHanZiText() {
        String restHanzi = null;
        if (hanZiWordStack != null) {
            StringBuilder hanzi = new StringBuilder(16);
            for (HanZiWord hanZiWord : hanZiWordStack) {
                hanzi.append(hanZiWord.getHanZi());
            }
            restHanzi = hanzi.toString();
        }
        return restHanzi;
    }

    /**
     * get original input
     * 
     * @return
     */
    public String getInputOriginalText() {
        return inputOriginalText.toString();
    }

    /**
     * get mode
     * 
     * @return
     */
    public int getMode() {
        return mode;
    }

    /**
     * check whether the cursor is inside the stacked words, or optionally at their start or end
     */
    private boolean isCursorAtBoundary(EditWordState state, boolean strictLeft, boolean strictRight) {
        if (hanZiWordStack == null || state == EditWordState.NORMAL) {
            return false;
        }
        String stackPinyin = getStackPinyin();
        if (TextUtils.isEmpty(stackPinyin)) {
            return false;
        }
        int pinyinLength = stackPinyin.length();
        // A cursor strictly inside the stacked text always counts; the start and end count only
        // when asked for.
        if (cursorIndex > 0 && cursorIndex < pinyinLength) {
            return true;
        }
        if (strictLeft && cursorIndex == 0) {
            return true;
        }
        if (strictRight && cursorIndex == pinyinLength) {
            return true;
        }
        return false;
    }

    /**
     * judge whether there is pinyin between the cursor and the end of the stacked words
     *
     * @param editWordState
     * @return true if pinyin follows the cursor there, otherwise false
     */
    public boolean hasPinyinAfterCursor(EditWordState editWordState) {
        if (hanZiWordStack == null || editWordState == EditWordState.NORMAL) {
            return false;
        }
        String stackPinyin = getStackPinyin();
        if (TextUtils.isEmpty(stackPinyin)) {
            return false;
        }
        int pinyinLength = stackPinyin.length();
        // No pinyin follows when the stacked text covers the whole text and the cursor is at the
        // start.
        if (editText != null && pinyinLength >= editText.length() && cursorIndex <= 0) {
            return false;
        }
        if (editText == null || cursorIndex < 0 || cursorIndex >= pinyinLength) {
            return false;
        }
        // Only the part of the stacked text from the cursor to its end is searched.
        String editWordPinyin = editText.substring(cursorIndex, pinyinLength);
        if (TextUtils.isEmpty(editWordPinyin)) {
            return false;
        }
        List<String> resultStr = Tools.findAllMultiLetters(editWordPinyin);
        return !Tools.isEmptyList(resultStr);
    }

    public boolean isTailAllSeparators(EditWordState editWordState) {
        if (hanZiWordStack == null || editWordState == EditWordState.NORMAL) {
            return false;
        }
        String stackPinyin = getStackPinyin();
        if (TextUtils.isEmpty(stackPinyin)) {
            return false;
        }
        int pinyinLength = stackPinyin.length();
        // False when nothing follows the stacked text; otherwise true when the part from the
        // cursor to the end of the stacked text has no multi-letter runs.
        if (editText != null && pinyinLength >= editText.length()) {
            return false;
        }
        if (editText == null || cursorIndex < 0 || cursorIndex > pinyinLength) {
            return false;
        }

        String editWordPinyin = editText.substring(cursorIndex, pinyinLength);
        List<String> resultStr = Tools.findAllMultiLetters(editWordPinyin);
        return Tools.isEmptyList(resultStr);
    }

    /**
     * remove all numbers from the edit text, before and after the cursor,
     * then rebuild inputOriginalText from the edit text
     */
    public void removeNumbersOfNineKey(EditWordState editWordState, boolean cursorMovable) {
        String updatePinyin = null;
        if (editText == null) {
            Logger.logInfo(TAG, "removeEditWordNumOfNineKey mEditText is null.");
            return;
        }
        if (editWordState == EditWordState.NORMAL) {
            // Every run of digits is dropped, not only trailing ones.
            updatePinyin = editText.toString().replaceAll(SPLIT_ASTERISK_PATTERN, "");
        } else if (isCursorIndexValid()) {
            String beforeCursor = editText.substring(0, cursorIndex).replaceAll(SPLIT_ASTERISK_PATTERN, "");
            String afterCursor = editText.substring(cursorIndex).replaceAll(SPLIT_ASTERISK_PATTERN, "");
            // The cursor moves left by the number of digits removed before it. Example: "ab12|c"
            // becomes "ab|c", cursor 4 to 2.
            cursorIndex = beforeCursor.length();
            updatePinyin = beforeCursor + afterCursor;
        } else {
            Logger.logDebug(TAG, "removeEditWordNumOfNineKey(), cursorIndex is invalid, " + "EditWordState="
                    + editWordState + ";InputOriginalText" + inputOriginalText + ";EditText" + editText
                    + ";CursorIndex" + cursorIndex);
        }
        if (!TextUtils.isEmpty(updatePinyin)) {
            editText.setLength(0);
            editText.append(updatePinyin);
            Logger.logDebug(TAG, "removeEditWordNumOfNineKey(), mCursorIndex=" + cursorIndex);
        }
        // The original text is rebuilt from the edit text, so any earlier difference between the
        // two is lost.
        String updateOriginalText = KeyboardUtil.getOriginalText(editText.toString(), cursorMovable);
        if (!TextUtils.isEmpty(updateOriginalText)) {
            inputOriginalText.setLength(0);
            inputOriginalText.append(updateOriginalText);
        }
    }

    /**
     * delete last one char
     * support CURSOR_MOVE, NORMAL, MIX_INPUT, DELETE_HANZI, and delete entire input if deleteAll
     */
    public void deleteText(EditWordState editWordState, boolean isClear) {

        // empty input cannot be deleted
        if (TextUtils.isEmpty(editText)) {
            Logger.logWarn(TAG, "delete mEditText is empty!");
            return;
        }
        // delete all is clear
        if (isClear) {
            Logger.logWarn(TAG, "delete All");
            reset();
            return;
        }
        // delete the last character
        if (editWordState == EditWordState.NORMAL) {
            deleteLastChar();
        } else {
            // delete character at cursor
            deleteAtCursor(editWordState);
        }
    }

    /**
     * is the cursor movable
     *
     * @param editWordState
     * @return
     */
    private boolean isCursorMovable(EditWordState editWordState, boolean cursorMovable, int length, boolean mix) {
        if (!cursorMovable) {
            return false;
        }
        // cursor movable
        boolean editWordStateFlag = ((editWordState == EditWordState.CURSOR_MOVE) ||
                (editWordState == EditWordState.MIX_INPUT));
        boolean cursorPositionFlag = isCursorInBounds(mix, length);
        return (editWordStateFlag && cursorPositionFlag);
    }

    private boolean isCursorInBounds(boolean mix, int length) {
        // The mix form allows the cursor at both ends; the other form needs it strictly inside.
        return (mix ? (cursorIndex >= 0 && cursorIndex <= length) :
                (cursorIndex > 0 && cursorIndex < length));
    }

    /**
     * select a candidate
     *
     * @param editWordState input status
     * @param candidate candidate words
     * @param candidatePinyinLength number of candidate pinyin
     * @return whether the selection succeeded
     */
    public boolean submitCandidate(EditWordState editWordState, String candidate, int candidatePinyinLength,
            boolean cursorMovable) {
        Logger.logDebug(TAG, "enter submitCandidate");
        if (TextUtils.isEmpty(candidate)) {
            Logger.logWarn(TAG, "submitCandidate(), candidate is empty!");
            return false;
        }
        // Precondition: editText is not null here.
        if (candidatePinyinLength <= 0 || candidatePinyinLength > editText.length()) {
            Logger.logError(TAG, "submitCandidate(), candidatePinyinLength <= 0 or "
                    + "candidatePinyinLength > mEditText.length();" + "candidatePinyinLength=" + candidatePinyinLength);
            return false;
        }
        List<String> inputList = getInputPinyinList();
        List<String> inputOriginalList = getInputOriginalTextList(editWordState, cursorMovable);
        if (Tools.isEmptyList(inputList) || Tools.isEmptyList(inputOriginalList)) {
            Logger.logError(TAG, "submitCandidate(), inputPinyinList or inputOriginalTextList is empty!");
            return false;
        }
        submitCandidateLists(inputList, inputOriginalList, candidatePinyinLength, candidate);
        Logger.logDebug(TAG, "exit submitCandidate");
        return true;
    }

    private void submitCandidateLists(List<String> inputList, List<String> inputOriginalList,
            int candidatePinyinLength, String candidate) {
        String inputPinyin = inputList.get(0);
        String inputOriginalText = inputOriginalList.get(0);
        // The first pinyin run and its original input must have the same length and be at least as
        // long as the chosen pinyin, so both can be cut at the same index.
        if (inputPinyin.length() != inputOriginalText.length() || inputPinyin.length() < candidatePinyinLength) {
            Logger.logError(TAG, "submitCandidate(), candidatePinyinLength > " + "inputPinyin.length();");
            return;
        }
        commitCandidate(inputPinyin, inputOriginalText, candidatePinyinLength, candidate);
    }

    private void commitCandidate(String inputPinyin, String inputOriginalText, int candidatePinyinLength,
            String candidate) {
        String subCandidatePinyin = inputPinyin.substring(0, candidatePinyinLength);
        String subInputOriginalText = inputOriginalText.substring(0, candidatePinyinLength);
        //获取输入的绘制点对象集
        List<PointInfo> totalPointInfos = getPointInfos();
        // Only as many points as there are are taken when there are fewer than the pinyin length.
        // The sublist is a view of a copy, so removing from pointInfos below does not change it.
        List<PointInfo> subPointInfos = (totalPointInfos.size() >= candidatePinyinLength) ? totalPointInfos
                .subList(0,candidatePinyinLength) : totalPointInfos;
        String stackPinyin = getStackPinyin();
        int stackLength = stackPinyin.length();

        // temporarily save the chosen hanzi string, if you need to go back
        HanZiWord hanZiWord = new HanZiWord(candidate, subCandidatePinyin, subInputOriginalText, subPointInfos);
        if (hanZiWordStack != null) {
            hanZiWordStack.push(hanZiWord);
        }

        boolean popupKeyboard = LatinIME.getInstance().getKeyboardSwitcher().isTouchTrackingEnabled();
        // Touch learning runs only when the whole text is chosen at once with nothing stacked
        // before.
        if (popupKeyboard && editText != null && candidatePinyinLength == editText.length()) {
            if (stackLength == 0) {
                //识别用户最后一次输入的拼音字符串
                applyLastChoicePinyinTouch();
            }
        }
        // on selected return data, remove the selected pinyin
        if (editText != null) {
            String tempWord = editText.toString();
            // The stacked text stays in front; only the first match of the chosen pinyin after it
            // becomes the candidate.
            String editWordSubPinyin = tempWord.substring(tempWord.length() <= stackLength ? 0 : stackLength);
            String afterTrimed = TextUtil.replaceFirst(editWordSubPinyin, subCandidatePinyin, candidate);
            editText.setLength(0);
            editText.append(stackPinyin);
            editText.append(afterTrimed);
        }
        // from the original data to remove the selected pinyin
        if (this.inputOriginalText != null) {
            String tempOriginalWord = this.inputOriginalText.toString();
            String originalWordSubPinyin = tempOriginalWord.substring(
                    tempOriginalWord.length() <= stackLength ? 0 : stackLength);
            String originTrimedText = TextUtil.replaceFirst(originalWordSubPinyin, subInputOriginalText, candidate);
            this.inputOriginalText.setLength(0);
            this.inputOriginalText.append(stackPinyin);
            this.inputOriginalText.append(originTrimedText);
        }
        // drop the touch points of the chosen pinyin
        if (popupKeyboard && pointInfos != null && pointInfos.size() >= candidatePinyinLength) {
            for (int info = 0; info < candidatePinyinLength; info++) {
                pointInfos.remove(0);
            }
        }
    }

    /**
     * get the cursor index counted from the start of the submitted text
     *
     * @param editWordState
     * @return
     */
    public int getAbsoluteCursorIndex(EditWordState editWordState) {
        int absoluteCursorIndex = 0;
        if (submittedText != null && editWordState == EditWordState.NORMAL) {
            // NORMAL state places the cursor at the end of the edit text.
            absoluteCursorIndex = submittedText.length() + editText.length();
        } else if (submittedText != null && isCursorIndexValid()) {
            absoluteCursorIndex = submittedText.length() + cursorIndex;
        } else {
            Logger.logDebug(TAG, "getAbsoluteCursorIndex(), cursorIndex is invalid, " + "EditWordState="
                    + editWordState + ";InputOriginalText" + inputOriginalText + ";EditText" + editText + ";CursorIndex"
                    + cursorIndex);
        }
        return absoluteCursorIndex;
    }

    /**
     * @param def finished flag, when set getRemainingOriginalText returns null
     */
    public void setFinished(final boolean def) {
        this.finished = def;
    }

    /**
     * Get result after input submission and input setting
     *
     * @param editWordState
     * @param fixedSpellLength
     * @param hanZi
     * @return
     */
    public String getSubmitFixAndUpdateEditText(EditWordState editWordState, int fixedSpellLength, String hanZi) {
        if (editText == null) {
            Logger.logInfo(TAG, "getSubmitFixAndUpdateEditText mEditText is null.");
            return "";
        }
        // A fixed length outside 1..length of either buffer, or an empty hanzi, leaves everything
        // as is and returns the edit text.
        if (fixedSpellLength <= 0 || fixedSpellLength > editText.length()
                || (inputOriginalText != null && fixedSpellLength > inputOriginalText.length())) {
            Logger.logError(TAG, "getSubmitFixAndUpdateEditText(), submitPinyinLength <= 0 or submitPinyinLength > "
                    + "mEditText.length() " + "or submitPinyinLength > mInputOriginalText.length()");
            return editText.toString();
        }
        if (TextUtils.isEmpty(hanZi)) {
            Logger.logError(TAG, "getSubmitFixAndUpdateEditText(), candidate is empty!");
            return editText.toString();
        }
        if (fixedSpellLength < editText.length()) {
            // The stack is emptied here, so its text is taken before the buffers are cut.
            String stackWord = collectStackText();

            // The stacked text and the fixed pinyin are cut from the front together, stacked text
            // first.
            editText.delete(0, fixedSpellLength + stackWord.length());
            if (inputOriginalText != null) {
                inputOriginalText.delete(0, fixedSpellLength + stackWord.length());
            }
            // Point removal stops early when the list runs out.
            for (int i = 0; i < fixedSpellLength; i++) {
                if (!Tools.isEmptyList(pointInfos)) {
                    pointInfos.remove(0);
                }
            }
            hanZi = stackWord + hanZi;
            // reset the cursor to the end of the input
            if (editWordState != EditWordState.NORMAL) {
                cursorIndex = editText.length();
            }
            if (submittedText != null) {
                submittedText.append(hanZi);
            }

        } else {
            reset();
        }
        return hanZi;
    }

    /**
     * move the first chars of the input to the submitted text
     *
     * @param editLetterCount
     * @param temp
     */
    public void consumeSubmittedPrefix(int editLetterCount, String temp) {
        // delete the pinyin before input box pinyin
        if (editText != null) {
            // Both buffers lose the same prefix to stay aligned; the cursor goes to the end of
            // what is left.
            editText.delete(0, editLetterCount);
        }
        if (inputOriginalText != null) {
            inputOriginalText.delete(0, editLetterCount);
        }
        if (editText != null) {
            cursorIndex = editText.length();
        }
        if (submittedText != null) {
            submittedText.append(temp);
        }
    }

    /**
     * corresponding static class of touch screen
     */
    public static class PointInfo {
        private int touchX;
        private int touchY;
        private String touchInfo;

        PointInfo(int x, int y, String info) {
            this.touchX = x;
            this.touchY = y;
            this.touchInfo = info;
        }

        String getCoordinateKey() {
            return touchX + ":" + touchY;
        }

        public String getTouchInfo() {
            return touchInfo;
        }

        int getTouchX() {
            return touchX;
        }
    }

    /**
     * a chosen word with its pinyin, original input and touch points
     */
    static class HanZiWord {
        private String hanZi;
        private String pinyin;
        private String originalText;
        private List<PointInfo> pointInfos;


        HanZiWord(String hanZi, String pinyin, String originalText, List<PointInfo> pointInfos) {
            this.hanZi = hanZi;
            this.pinyin = pinyin;
            this.originalText = originalText;
            this.pointInfos = pointInfos;
        }

        String getHanZi() {
            return hanZi;
        }

        List<PointInfo> getPointInfos() {
            return pointInfos;
        }
    }

    /**
     * correct candidates in edit string
     *
     * @param oldStr old string
     * @param newStr new string
     */
    public void replaceEditText(String oldStr, String newStr) {
        if (oldStr == null || newStr == null) {
            return;
        }
        if (editText != null) {
            String str = TextUtil.replaceFirst(editText.toString(), oldStr, newStr);
            editText.setLength(0);
            editText.append(str);
        }
    }

    /**
     * replace last oldStr value in editText
     *
     * @param oldStr old string
     * @param newStr new string
     */
    public void replaceBeforeCursor(String oldStr, String newStr) {
        if (oldStr == null || newStr == null) {
            return;
        }
        if (editText != null) {
            // Precondition: cursorIndex is within 0..length, otherwise substring throws.
            String editWordSubPinyin = editText.substring(0, cursorIndex);
            String pinyinRight = editText.substring(cursorIndex, editText.length());
            String afterTrimed = TextUtil.replaceLast(editWordSubPinyin, oldStr, newStr) + pinyinRight;
            editText.setLength(0);
            editText.append(afterTrimed);
        }
    }

    /**
     * in CURSOR_MOVE state, pop the stacked words until the cursor is not before the end of the stacked text
     *
     * @param editWordState
     */
    public void popWordsAfterCursor(EditWordState editWordState) {
        if (hanZiWordStack == null || editWordState != EditWordState.CURSOR_MOVE) {
            return;
        }
        String stackPinyin = getStackPinyin();
        if (TextUtils.isEmpty(stackPinyin)) {
            return;
        }
        int pinyinLength = stackPinyin.length();
        // Words are popped from the top until the stacked text ends at or before the cursor; an
        // empty or null word stops the loop.
        while (!hanZiWordStack.isEmpty() && cursorIndex < pinyinLength) {
            HanZiWord hanZiWord = hanZiWordStack.pop();
            if (hanZiWord == null) {
                return;
            }
            String hanZi = hanZiWord.hanZi;
            if (TextUtils.isEmpty(hanZi)) {
                return;
            }
            // The hanzi length is subtracted because the stacked text is the joined hanzi of the
            // words.
            pinyinLength -= hanZi.length();
        }
    }

    /**
     * set the submitted text
     *
     * @param editTextStr
     */
    public void setSubmittedText(String editTextStr) {
        if (submittedText != null && editTextStr != null) {
            submittedText.setLength(0);
            submittedText.append(editTextStr);
        }
    }

}
