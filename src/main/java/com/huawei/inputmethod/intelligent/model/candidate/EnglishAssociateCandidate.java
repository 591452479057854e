/*
 * Produces English suggestions for the text before the cursor and decides whether the manager's
 * chain stops. getCandidates tries, in order: guards for Chinese or digit endings and long
 * sentences, apostrophe contractions, Suggest results for the current sentence, intent candidates
 * from the previous sentence, and finally stored default words headed by an hour-based greeting.
 * True ends the chain. onDefaultWord fills the englishDefaultCandidate table, and onSelect raises
 * the frequency of a chosen default word.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.ime.EditWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.out.imagine.ImagineEngine;
import com.huawei.inputmethod.intelligent.model.storage.ImeDaoImpl;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.StatisUtil;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnglishAssociateCandidate implements ICandidate{
    /**
     * Lower-case and capitalized keys are listed separately because matching is case-sensitive.
     * ArrayMap iterates in hash order, but at most one key can pass the preceded-by-letter check
     * for a given text, so that order never changes the result.
     */
    private static final ArrayMap<String, String> CONTRACTIONS;

    static {
        CONTRACTIONS = new ArrayMap<>();
        CONTRACTIONS.put("i'", "i'm i've i'd i'll");
        CONTRACTIONS.put("you'", "you're you've you'd you'll");
        CONTRACTIONS.put("she'", "she's she'd she'll");
        CONTRACTIONS.put("She'", "She's She'd She'll");
        CONTRACTIONS.put("he'", "he's he'd he'll");
        CONTRACTIONS.put("they'", "they're they'll they'd they've");
        CONTRACTIONS.put("we'", "we're we've we'd we'll");
        CONTRACTIONS.put("I'", "I'm I've I'd I'll");
        CONTRACTIONS.put("You'", "You're You've You'd You'll");
        CONTRACTIONS.put("He'", "He's He'd He'll");
        CONTRACTIONS.put("They'", "They're They'll They'd They've");
        CONTRACTIONS.put("We'", "We're We've We'd We'll");
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {
        // defaultCandidateWord must be non-null; the manager's init returns before calling
        // providers when it is null.
        TaskExecutor.getInstance().submitTask(new InitEnglishDefaultCandidateWordsTask(defaultCandidateWord.getEnglish()));
    }

    @Override
    public boolean onSelect(CandidateWord word) {
        // Returning true stops the manager's onSelect dispatch, so providers later in map order
        // never see a type 45 word.
        if (word.getType() != 45) {
            return false;
        }
        ImeDaoImpl.getInstance().updateDefaultCandidateFrequency("englishDefaultCandidate", String.valueOf(word.getContent()));
        return true;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> dst, DefaultCandidateMgr.DefaultCandidateListener listener) {
        // imeInfo is read without a null check; the manager calls providers only with a non-null
        // imeInfo.
        String textBeforeCursor = imeInfo.getTextBeforeCursor();

        // True here ends the chain with nothing added, so no later provider runs after Chinese or
        // digit text; a current sentence over 60 characters is treated the same way below.
        if (StatisUtil.endsWithChinese(textBeforeCursor) || StatisUtil.endsWithDigit(textBeforeCursor)) {
            return true;
        }

        //过滤超长句子
        String currentSent = Tools.firstGroup(textBeforeCursor);
        if (!TextUtils.isEmpty(currentSent) && currentSent.length() > 60) {
            return true;
        }

        //过滤缩写, 直接抛出缩写联想词
        List<CandidateWord> contractionCandidates = getContractionCandidates(textBeforeCursor);
        // Contraction forms replace every other suggestion and end the chain.
        if (!Tools.isEmptyList(contractionCandidates)) {
            Tools.mergeCandidates(dst, contractionCandidates);
            return true;
        }

        if (!TextUtils.isEmpty(currentSent)) {
            List<CandidateWord> candidates = buildCandidates(
                    imeInfo.getInputType(),
                    currentSent,
                    textBeforeCursor);
            Tools.mergeCandidates(dst, candidates);
            // False lets later providers in the chain add their words after the Suggest results.
            return false;
        }

        //当前没有输入内容，走意图引擎
        String previousSent = Tools.trailingGroup(textBeforeCursor);
        if (!TextUtils.isEmpty(previousSent)) {
            //取上一句话，调用意图引擎
            List<CandidateWord> intentCandidate = ImagineEngine.findCandidates(previousSent, imeInfo.getInputType());
            if (!Tools.isEmptyList(intentCandidate)) {
                Tools.mergeCandidates(dst, intentCandidate);
                return true;
            }
        }

        //获取默认词
        List<CandidateWord> topWords = ImeDaoImpl.getInstance().queryTopWords("englishDefaultCandidate", imeInfo.getInputType());
        // Without stored default words the chain ends, and no greeting is offered either.
        if (Tools.isEmptyList(topWords)) {
            return true;
        }

        //最佳上屏
        CandidateWord greeting = getGreeting(imeInfo.getInputType());
        if (greeting != null) {
            topWords.add(0, greeting);
        }
        Tools.mergeCandidates(dst, topWords);
        return false;
    }

    /**
     * 缩写处理
     */
    private List<CandidateWord> getContractionCandidates(String wordBeforeCursor) {
        // Returns null for empty text or text not ending in an apostrophe; otherwise it returns a
        // list that stays empty if no key qualifies. For "so you'", the key "you'" sits after a
        // space and yields four forms. For "she'", the key "he'" is rejected because 's' precedes
        // it, so only "she'" matches.
        if (TextUtils.isEmpty(wordBeforeCursor)) {
            return null;
        }

        if (!wordBeforeCursor.endsWith("'")) {
            return null;
        }

        //判断是否以缩写结尾
        ArrayList<CandidateWord> rtnCandidates = new ArrayList<>(10);
        for (Map.Entry<String, String> contraction : CONTRACTIONS.entrySet()) {
            String key = contraction.getKey();
            if (wordBeforeCursor.endsWith(key) && !isPrecededByLetter(wordBeforeCursor, key)) {
                String value = contraction.getValue();
                String[] candidates = value.split(" ");
                addCandidates(rtnCandidates, candidates);
                break;
            }
        }
        return rtnCandidates;
    }

    private List<CandidateWord> buildCandidates(int currentInputtype, String currentSen, String textBeforeCursor) {
        EditWord editWord = new EditWord();
        editWord.setSubmittedText(textBeforeCursor);
        List<CandidateWord> suggestionWords = new ArrayList<>(30);

        // Sets the EditWord mode from the sentence's case. A single upper-case letter gets the
        // input type itself when that is 2 and mode 1 otherwise; a capitalized word gets 1 and an
        // all-upper-case word gets 2. Mixed-case text skips Suggest and ends with the sentence
        // itself as the only candidate.
        if (!Tools.isMixedCase(currentSen)) {
            if (currentSen.length() < 2) {
                char char0 = currentSen.charAt(0);
                if (Character.isUpperCase(char0)) {
                    if (currentInputtype == 2) {
                        editWord.setMode(currentInputtype);
                    } else {
                        editWord.setMode(1);
                    }
                }
            } else if (Tools.isCapitalizedWord(currentSen)) {
                editWord.setMode(1);
            } else if (Tools.isAllUpperCase(currentSen)) {
                editWord.setMode(2);
            }

            KeyboardSwitcher keyboardSwitcher = getKeyboardSwitcher();
            if (keyboardSwitcher != null && keyboardSwitcher.isLatinFamily()) {
                suggestionWords = Suggest.getInstance().getSuggestions(currentSen, editWord, false, null, false);
            } else {
                // Without a Latin keyboard, or with no LatinIME instance, the empty list returns
                // without the fallback word.
                Logger.logWarn("EnglishAssociateCandidate", "invalid keyboard mode, ignore.");
                return suggestionWords;
            }
        }

        ImagineEngine.capitalizeCandidates(suggestionWords);
        // 联想词无结果，保存输入词汇作为候选
        if (Tools.isEmptyList(suggestionWords)) {
            CandidateWord word = new CandidateWord();
            word.setContent((CharSequence) currentSen);
            suggestionWords.add(word);
        }
        return suggestionWords;
    }

    /**
     * 获取问候语
     * 6-12点 good morning
     * 12-18点  Good afternoon
     * 19-21点 Good evening
     */
    private CandidateWord getGreeting(int currentInputtype) {
        // Hours 6 to 11 give Good morning, 12 to 18 Good afternoon and 19 to 21 Good evening;
        // other hours give null. For input type 2 the text is upper-cased, so at hour 9 it becomes
        // GOOD MORNING.
        String greeting = null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 6) {//0-5点不显示最佳上屏
            greeting = null;
        } else if (hour < 12) {
            greeting = "Good morning";
        } else if (hour < 19) {
            greeting = "Good afternoon";
        } else if (hour <= 21) {
            greeting = "Good evening";
        } else {
            //其它时间不显示最佳上屏
            greeting = null;
        }
        if (greeting != null) {
            if (currentInputtype == 2) {
                greeting = greeting.toUpperCase(Locale.ENGLISH);
            }
            CandidateWord word = new CandidateWord();
            word.setContent((CharSequence) greeting);
            return word;
        } else {
            return null;
        }
    }

    /**
     * Checks only ASCII letters. Because the text ends with key, lastIndexOf finds that trailing
     * occurrence; a key at index 0 counts as standalone.
     */
    private boolean isPrecededByLetter(String wordBeforeCursor, String key) {
        int lastIndex = wordBeforeCursor.lastIndexOf(key);
        if (lastIndex > 0) {
            char charBefore = wordBeforeCursor.charAt(lastIndex - 1);
            if ((charBefore >= 'A' && charBefore <= 'Z') || (charBefore >= 'a' && charBefore <= 'z')) {
                return true;
            }
        }
        return false;
    }

    private void addCandidates(List<CandidateWord> rtnCandidates, String[] words) {
        if (words == null) {
            return;
        }

        for (String word : words) {
            rtnCandidates.add(new CandidateWord(word, 41));
        }
    }

    private KeyboardSwitcher getKeyboardSwitcher() {
        if (LatinIME.getInstance() == null) {
            return null;
        }
        return LatinIME.getInstance().getKeyboardSwitcher();
    }


    /**
     * A DefaultCandidateWord without English words leaves the table untouched.
     */
    private static class InitEnglishDefaultCandidateWordsTask implements Runnable{
        private DefaultCandidateWord.BaseDefaultCandidateWord words = null;

        InitEnglishDefaultCandidateWordsTask(DefaultCandidateWord.BaseDefaultCandidateWord words){
            this.words = words;
        }

        @Override
        public void run() {
            if(words == null){
                return;
            }
            ImeDaoImpl.getInstance().initDefaultCandidates("englishDefaultCandidate", words.getDefaultWords(), 2);
        }
    }
}
