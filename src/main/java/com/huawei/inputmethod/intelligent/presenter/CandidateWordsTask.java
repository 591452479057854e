/*
 * Runs one candidate query on a worker thread. It starts a default-candidate runnable, and also a
 * smart-candidate runnable when the input is smart, then blocks until the expected callbacks have
 * arrived. Both runnables report back to this task through onCandidateWordsResult, which merges
 * their lists into candidateWords under a lock and counts down the latch. Before starting the
 * smart query, run stores the group name, the last dialogue and the dialog type in
 * SmartCandidateCache. When the dialogue is pasted into that cache, spaces between ASCII letters
 * or digits and CJK ideographs may be removed first. After the wait, the merged list, the state
 * and the smartRequested flag are passed to the view.
 */
package com.huawei.inputmethod.intelligent.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ime.task.BaseRunnable;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.ICandidateMgrListener;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText.Dialogue;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordContract.ICandidateWordView;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.ResponseCode;
import com.huawei.inputmethod.intelligent.util.CommonUtils;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CandidateWordsTask
 *
 */
public class CandidateWordsTask extends BaseRunnable implements ICandidateMgrListener {
    private int sourceType;

    private ImeInfo imeInfo;

    private DialogText dialogText;

    /**
     * Set to 1 only when a smart query with dialogue text was started, and passed to the view as
     * showSmartSuggBtn; it stays 0 otherwise.
     */
    private int smartRequested = 0;

    private CandidateState resultState = CandidateState.STATE_IDLE;

    private List<CandidateWord> candidateWords;

    /**
     * Counts the expected onCandidateWordsResult calls: 2 for smart input, which has a smart and a
     * default runnable, and 1 otherwise.
     */
    private CountDownLatch latch;

    private ICandidateWordView resultView;

    public CandidateWordsTask(int sourceType, ImeInfo imeInfo, DialogText dialogText, ICandidateWordView view) {
        // Uses task id 0 when imeInfo is null; run then returns early without starting any
        // runnable.
        super(imeInfo == null ? 0 : imeInfo.getTaskId());

        this.sourceType = sourceType;
        this.imeInfo = imeInfo;
        this.dialogText = dialogText;
        this.resultView = view;

        if (imeInfo != null && imeInfo.isSmartInput()) {
            latch = new CountDownLatch(2);
        } else {
            latch = new CountDownLatch(1);
        }
    }

    @Override
    public void run() {
        Logger.info("CandidateWordsTask", getTaskId(), "candidate words task start.");

        if (imeInfo == null) {
            Logger.warn("CandidateWordsTask", getTaskId(), "ime info is null?");
            return;
        }
        if (imeInfo.isSmartInput()) {
            if (dialogText == null) {
                // Without dialogue text the cache is reset to empty values, so no stale dialogue
                // from an earlier task remains.
                SmartCandidateCache.setCurrentKey(null);
                SmartCandidateCache.setLastDialogue((Dialogue) null);
                SmartCandidateCache.setCurrentScene("");
            } else {
                SmartCandidateCache.setCurrentKey(dialogText.getGroupName());
                // 取最后一句对话，并去除其中英文|数字与汉字之间的多余空格
                Dialogue dialogue = SmartUtils.getLastDialogue(dialogText.getDialogues());
                // Must run before setLastDialogue, so that the cache keeps the cleaned text; the
                // same Dialogue object is edited in place.
                removeSpacesAroundCjk(dialogText.getPackageName(), dialogue);
                SmartCandidateCache.setLastDialogue(dialogue);
                SmartCandidateCache.setCurrentScene(dialogText.getDialogType());

                smartRequested = 1;
            }
            // 智能语句输入会触发智能候选词和默认候选词的查询
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            // 智能语句输入查询候选词
            executor.execute(new SmartCandidateRunnable(imeInfo, dialogText, this));
        }
        // 默认候选词查询
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new DefaultCandidateRunnable(sourceType, imeInfo, this));

        try {
            // Blocks this worker until every started runnable has called back. If interrupted, it
            // logs and still reports whatever has been merged so far.
            latch.await();
        } catch (InterruptedException e) {
            Logger.error("CandidateWordsTask", getTaskId(), "candidate words task InterruptedException.");
        }

        if (resultView != null) {
            resultView.onCandidateWordsUpdated(imeInfo, resultState, smartRequested, candidateWords);
        }
        Logger.info("CandidateWordsTask", getTaskId(), "candidate words task end.");
    }

    /**
     * 消除文本中英文|数字与汉字之间的多余空格
     *
     * @param packageName 输入框所在应用的包名
     * @param dialogue    Dialogue
     */
    private void removeSpacesAroundCjk(String packageName, Dialogue dialogue) {
        // Applies only to packages that CommonUtils.isWeChatPackage accepts, and only to non-empty
        // text of at most 300 characters.
        if (dialogue == null) {
            return;
        }
        if (!CommonUtils.isWeChatPackage(packageName)) {
            return;
        }

        // 文本为空时不处理
        String sourceTxt = dialogue.getTxt();
        if (TextUtils.isEmpty(sourceTxt)) {
            return;
        }

        // 文本过长时不处理
        if (sourceTxt.length() > 300) {
            return;
        }

        // 查找 字母或数字+空格+汉字 这种格式的子串
        List<String> matchedStrings = new ArrayList<>(10);
        String pattern1 = "([a-zA-Z0-9] [\u4e00-\u9fa5])";
        // Example: for "abc 你好 1", pattern1 finds "c 你" and pattern2 finds "好 1"; removing their
        // spaces gives "abc你好1".
        findMatches(pattern1, sourceTxt, matchedStrings);

        // 查找 汉字+空格+字母或数字 这种格式的子串
        String pattern2 = "([\u4e00-\u9fa5] [a-zA-Z0-9])";
        // The second pattern scans the original text separately, so a character shared by both
        // patterns is still caught. For "a 中 b", the two passes find "a 中" and "中 b", and the
        // result is "a中b".
        findMatches(pattern2, sourceTxt, matchedStrings);
        if (Tools.isEmptyList(matchedStrings)) {
            return;
        }

        // 将子串中的空格删除后从源字符串中替换该子串为新的结果
        for (String match : matchedStrings) {
            String newMatchVal = match.replace(" ", "");
            // replaceAll treats each match as a regex, which is safe here because a match holds
            // only letters, digits, one space and an ideograph; it replaces every occurrence, so
            // each distinct substring needs one pass.
            sourceTxt = sourceTxt.replaceAll(match, newMatchVal);
        }

        dialogue.setTxt(sourceTxt);
    }

    /**
     * findMatches
     *
     * @param pattern      pattern
     * @param sourceTxt    sourceTxt
     * @param matchStrings matchStrings
     */
    private void findMatches(String pattern, String sourceTxt, List<String> matchStrings) {
        Matcher matcher = Pattern.compile(pattern).matcher(sourceTxt);
        while (matcher.find()) {
            String match = matcher.group();
            if (TextUtils.isEmpty(match)) {
                continue;
            }
            // Skips substrings already collected, so a repeated substring is replaced once through
            // replaceAll rather than once per occurrence.
            if (matchStrings.contains(match)) {
                continue;
            }
            matchStrings.add(match);
        }
    }

    @Override
    public void onCandidateWordsResult(CandidateState candidateState, List<CandidateWord> completeCandidateList) {
        Logger.info("CandidateWordsTask", getTaskId(), "onCandidateWordsResult candidate state : " + candidateState);

        if (!Tools.isEmptyList(completeCandidateList)) {
            Logger.debug("CandidateWordsTask", getTaskId(),
                    "onCandidateWordsResult candidate words size : " + completeCandidateList.size());

            // The two runnables call back from pool threads, so the merge is locked. The first
            // non-empty list is adopted as it is, and later merges then modify that same list
            // object.
            synchronized (this) {
                if (Tools.isEmptyList(candidateWords)) {
                    candidateWords = completeCandidateList;
                } else {
                    if (candidateState == CandidateState.STATE_SMART) {
                        // Smart results move to the front. Existing [A,B] with smart [B,C] becomes
                        // [A] and then [B,C,A].
                        candidateWords.removeAll(completeCandidateList);
                        candidateWords.addAll(0, completeCandidateList);
                    } else {
                        // Default results are appended without duplicates. Existing [A,B] with new
                        // [B,C] becomes [A,B,C], and the incoming list loses B.
                        completeCandidateList.removeAll(candidateWords);
                        candidateWords.addAll(completeCandidateList);
                    }
                }
            }
        }
        if (imeInfo.isSmartInput()) {
            // For smart input the reported state is always STATE_IDLE, whichever callback arrives
            // last; otherwise the state of the latest callback is kept.
            resultState = CandidateState.STATE_IDLE;
        } else {
            resultState = candidateState;
        }

        // Counts down even for empty or null lists, so a runnable that reports nothing still
        // releases the waiting task.
        latch.countDown();
    }

    @Override
    public void onCandidateWordsResponse(ResponseCode resultCode, CandidateState candidateState,
            List<CandidateWord> completeCandidateList) {
    }
}
