/*
 * Connects the candidate view to the candidate managers. loadCandidateWords hands a query to a
 * CandidateWordsTask on the shared TaskExecutor, and that task later reports through the view's
 * onCandidateWordsUpdated. Selection, dialogue and clipboard events call the managers directly and
 * forward their results through onCandidateWordsResponse. The keyboardHidden flag is shared by
 * three methods: queryCandidateWords clears it, onKeyboardHidden sets it, and the selection
 * callback drops results while it is set. The constructor registers the presenter as the clipboard
 * listener, and unregisterClipListener clears that registration.
 */
package com.huawei.inputmethod.intelligent.presenter;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.DefaultCandidateMgr;
import com.huawei.inputmethod.intelligent.model.candidate.ICandidateMgrListener;
import com.huawei.inputmethod.intelligent.model.candidate.SmartCandidateMgr;
import com.huawei.inputmethod.intelligent.model.out.clipboard.ClipBoardWrapper;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;

import java.util.Arrays;
import java.util.List;

/**
 * CandidateWordPresenter
 *
 */
public class CandidateWordPresenter implements CandidateWordContract.ICandidateWordPresenter,
        ClipBoardWrapper.OnClipDataChangedListener {
    /**
     * 数据状态
     *
     */
    public enum CandidateState {
        /**
         * 未输入状态
         */
        STATE_IDLE,

        /**
         * 输入状态
         */
        STATE_INPUT,

        /**
         * 预测
         */
        STATE_PREDICT,

        /**
         * 智能语句输入
         */
        STATE_SMART
    }

    /**
     * 查询结果返回码
     *
     */
    public enum ResponseCode {
        /**
         * 请求成功
         */
        SUCCESS,

        /**
         * 无结果
         */
        EMPTY,

        /**
         * 无网络
         */
        NO_NETWORK,

        /**
         * 未开启位置授权
         */
        LOCATION_OFF,

        /**
         * 位置获取失败
         */
        LOCATION_FAIL,

        /**
         * 请求失败
         */
        FAIL
    }

    /**
     * Receives every result this presenter produces; each forwarding path checks it for null
     * first, so a null view silently discards results.
     */
    private CandidateWordContract.ICandidateWordView candidateWordView;

    private DefaultCandidateMgr defaultCandidateMgr;

    /**
     * True from onKeyboardHidden until the next queryCandidateWords; while true, selection
     * responses are logged and discarded.
     */
    private boolean keyboardHidden = false;

    private SmartCandidateMgr smartCandidateMgr;

    public CandidateWordPresenter(CandidateWordContract.ICandidateWordView view) {
        this.defaultCandidateMgr = DefaultCandidateMgr.getInstance();
        this.smartCandidateMgr = SmartCandidateMgr.getInstance();

        candidateWordView = view;
        // Registers this presenter so that clipboard changes arrive in onClipDataChanged until
        // unregisterClipListener passes null to the same setter.
        ClipBoardWrapper.getInstance().setClipDataListener(this);
    }

    /**
     * 提交候选词查询任务
     *
     * @param candidateType 请求类型
     * @param imeInfo       请求参数
     * @param dialogText    文本
     */
    public void loadCandidateWords(int candidateType, ImeInfo imeInfo, DialogText dialogText) {
        // The task is given the view directly, so its final result goes to onCandidateWordsUpdated
        // rather than through this presenter.
        CandidateWordsTask runnable = new CandidateWordsTask(candidateType, imeInfo, dialogText, candidateWordView);
        TaskExecutor.getInstance().submitTask(runnable);
    }

    public void removeCandidate(CandidateWord candidate) {
        if (defaultCandidateMgr != null) {
            // Delegates removal of a shown candidate to the default manager; the null guard only
            // matters if the singleton getter returned null.
            defaultCandidateMgr.shouldConsume(candidate);
        }
    }

    public void addCandidate(CandidateWord candidateWord) {
        if (defaultCandidateMgr != null) {
            // Records the chosen word with the default manager, which is separate from the
            // smart-manager path in queryCandidateWords.
            defaultCandidateMgr.onSelect(candidateWord);
        }
    }

    public void queryDialogueCandidates(DialogText.Dialogue lastDialogue, String dialogType, String groupName) {
        if (smartCandidateMgr == null) {
            return;
        }
        // The request carries a fresh ImeInfo and no keyboard state, and only
        // onCandidateWordsResult is forwarded; responses through onCandidateWordsResponse are
        // ignored here.
        smartCandidateMgr.requestSmartCandidates(new ImeInfo(), lastDialogue, dialogType, groupName, new ICandidateMgrListener() {
            @Override
            public void onCandidateWordsResponse(ResponseCode resultCode, CandidateState candidateState,
                    List<CandidateWord> completeCandidateList) {
            }

            @Override
            public void onCandidateWordsResult(CandidateState state, List<CandidateWord> words) {
                if (candidateWordView != null) {
                    // Every result from this path is reported as SUCCESS with source type 2 and
                    // isHotWords false, whatever list came back.
                    candidateWordView.onCandidateWordsResponse(ResponseCode.SUCCESS, state,
                            2, false, words);
                }
            }
        });
    }

    public void unregisterClipListener() {
        ClipBoardWrapper.getInstance().setClipDataListener((ClipBoardWrapper.OnClipDataChangedListener) null);
    }

    public void queryCandidateWords(CandidateWord candidateWord) {
        // Clears the flag before a new selection query, so a response to this query is shown
        // unless the keyboard is hidden before it arrives.
        keyboardHidden = false;

        if (smartCandidateMgr == null) {
            return;
        }
        smartCandidateMgr.handleSelection(candidateWord, new ICandidateMgrListener() {
            @Override
            public void onCandidateWordsResult(CandidateState candidateState, List<CandidateWord> completeCandidateList) {
            }

            @Override
            public void onCandidateWordsResponse(ResponseCode resultCode, CandidateState candidateState,
                    List<CandidateWord> completeCandidateList) {
                // Here only onCandidateWordsResponse is acted on, the opposite of
                // queryDialogueCandidates, and the flag is read when the response arrives, not
                // when the query is made.
                if (keyboardHidden) {
                    Logger.info("CandidateWordPresenter",
                            "The result of the query returns after hiding the keyboard, abandon.");
                    return;
                }
                if (candidateWordView != null) {
                    candidateWordView.onCandidateWordsResponse(resultCode, candidateState,
                            2, false, completeCandidateList);
                }
            }
        });
    }

    /**
     * 键盘隐藏后丢弃之后返回的查询结果
     */
    public void onKeyboardHidden() {
        // Only sets the flag; queries already in flight still run, and only their delivery is
        // suppressed.
        keyboardHidden = true;

    }

    @Override
    public void onClipDataChanged(String clipboardText) {
        if (candidateWordView != null) {
            // Wraps the clipboard text as a single candidate of type 2 and reports it as a
            // hot-word, idle-state result with source type 0.
            CandidateWord candidateWord = new CandidateWord(clipboardText, 2);
            List<CandidateWord> completeCandidateList = Arrays.asList(candidateWord);
            candidateWordView.onCandidateWordsResponse(ResponseCode.SUCCESS, CandidateState.STATE_IDLE,
                    0, true, completeCandidateList);
        }
    }
}
