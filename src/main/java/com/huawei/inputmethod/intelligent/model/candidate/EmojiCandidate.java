/*
 * Suggests an emoji for the text just typed on the current line. The last ten characters go to
 * EmojiUtil.findEmoji, and a match that is also a key in EmojiUtil.getEmojiMap becomes one
 * highlighted type 39 candidate whose display text comes from the map. It always returns false, so
 * the manager goes on to the next provider; its other callbacks do nothing.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.util.EmojiUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TextUtil;

import java.util.List;
import java.util.Map;

public class EmojiCandidate implements ICandidate{
    private static final String TAG ="EmojiCandidate";

    @Override
    public boolean getCandidates(final ImeInfo imeInfo, List<CandidateWord> dst, DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null) {
            Logger.logInfo(TAG, "getCandidates imeInfo is null");
            return false;
        }
        String textBeforeCursor = imeInfo.getTextBeforeCursor();

        // Only text after the last line break counts, so an empty current line gives no emoji even
        // when earlier lines hold text.
        String content = TextUtil.substringAfterLastLineBreak(textBeforeCursor);
        if (TextUtils.isEmpty(content)) {
            Logger.logInfo(TAG, "text before cursor is empty or have no here.");
            return false;
        }

        String lastToken = TextUtil.lastChars(content, 10);
        String emoji = EmojiUtil.findEmoji(lastToken);
        if (TextUtils.isEmpty(emoji)) {
            return false;
        }

        Map<String, String> emojiMap = EmojiUtil.getEmojiMap();
        if (dst != null && emojiMap.containsKey(emoji)) {
            CandidateWord record = new CandidateWord(emoji, 39);
            record.setHighlighted(true);
            record.setDisplayText(emojiMap.get(emoji));
            record.setMatchLength(212);

            // The emoji goes second when the list already has words, leaving the first entry in
            // place, and first otherwise.
            if (dst.isEmpty()) {
                dst.add(record);
            } else {
                dst.add(1, record);
            }
        }
        return false;
    }

    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidateWord) {

    }

    @Override
    public boolean shouldConsume(CandidateWord candidateWord) {
        return false;
    }

    @Override
    public boolean onSelect(CandidateWord word) {
        return false;
    }
}
