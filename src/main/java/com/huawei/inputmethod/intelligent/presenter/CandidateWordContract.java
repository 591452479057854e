package com.huawei.inputmethod.intelligent.presenter;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;

import java.util.List;

/**
 * 候选词结果
 *
 */
public interface CandidateWordContract {

    /**
     * 候选词展示的View
     *
     */
    interface ICandidateWordView {

        /**
         * 候选词即时查询回调
         *
         * @param resultCode 返回码
         * @param candidateState 结果类型
         * @param sourceType 起源类型
         * @param isHotWords 是否为剪贴板文本
         * @param words 候选词
         */
        void onCandidateWordsResponse(CandidateWordPresenter.ResponseCode resultCode,
                CandidateWordPresenter.CandidateState candidateState, int sourceType,
                boolean isHotWords, List<CandidateWord> words);

        /**
         * 更新候选词
         *
         * @param imeInfo  ImeInfo
         * @param candidateState 结果类型
         * @param showSmartSuggBtn 是否已按对话文本查询智能候选词
         * @param words 候选词
         */
        void onCandidateWordsUpdated(ImeInfo imeInfo,
                CandidateWordPresenter.CandidateState candidateState, int showSmartSuggBtn,
                List<CandidateWord> words);
    }

    /**
     * Presenter：即时查询
     *
     */
    interface ICandidateWordPresenter {

    }
}
