/*
 * Mutable holder for one candidate: text fields, ranking numbers, layout parameters, child
 * candidates and commit details. Its identity is the resolved text, meaning the display text when
 * it is non-empty and the content otherwise. That resolved text drives equals, hashCode and the
 * default commit text. rank, score, matchLength and seed start at -1 rather than 0, type starts at
 * 0 and enabled starts at true.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;

import java.util.List;

public class CandidateWord {
    private CharSequence text;

    private CharSequence preview;

    private CharSequence content;

    private String displayText;

    private String label;

    private int type = 0;

    private boolean highlighted = false;

    private int frequency;

    private int position;

    /**
     * Stays -1 unless the five-argument constructor sets it.
     */
    private int rank = -1;

    private int score = -1;

    private long timestamp;

    private boolean enabled = true;

    /**
     * Stays -1 until setMatchLength is called.
     */
    private int matchLength = -1;

    private double probability;

    private String sourceTag;

    /**
     * setChildren stores the given list reference itself, and getChildren returns that same
     * reference.
     */
    private List<CandidateWord> children;

    private CandidateWordParam param;

    private CandidateWordParam extParam;

    private String tag;

    private Intention intention;

    private String commitText;

    private int deleteLength;

    private String inputText;

    private String link;

    private String packageName;

    /**
     * Shared by setSeedId and setSeedType, so whichever is called last decides the value.
     */
    private int seed = -1;

    public CandidateWord(CharSequence content) {
        this.content = content;
    }

    public CandidateWord(CharSequence content, int type) {
        this.content = content;
        this.type = type;
    }

    public CandidateWord(CharSequence content, int type, int frequency) {
        this.content = content;
        this.type = type;
        this.frequency = frequency;
    }

    /**
     * The argument order differs from the other constructors: type comes first and content second.
     */
    public CandidateWord(int type, CharSequence content, int rank,  double probability, long timestamp) {
        this.type = type;
        this.content = content;
        this.rank = rank;
        this.probability = probability;
        this.timestamp = timestamp;
    }

    public CandidateWord() { }

    /**
     * The other constructors leave highlighted at false.
     */
    public CandidateWord(CharSequence content, int type, boolean highlighted, int frequency) {
        this.content = content;
        this.type = type;
        this.highlighted = highlighted;
        this.frequency = frequency;
    }

    public double getProbability() {
        return probability;
    }

    public int getRank() {
        return rank;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMatchLength() {
        return matchLength;
    }

    public String getDisplayText() {
        return displayText;
    }

    // display text if set, otherwise the content
    public CharSequence resolveText() {
        // TextUtils.isEmpty treats null and "" alike, so an empty display text falls back to
        // content, which may itself be null.
        if (!TextUtils.isEmpty(displayText)) {
            return displayText;
        } else {
            return content;
        }
    }

    public CharSequence getText() {
        return text;
    }

    public CharSequence getPreview() {
        return preview;
    }

    public CharSequence getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getPosition() {
        return position;
    }

    public int getScore() {
        return score;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setPreview(CharSequence preview) {
        this.preview = preview;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setMatchLength(int matchLength) {
        this.matchLength = matchLength;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        // Requires the exact class, so a subclass instance never equals a CandidateWord even with
        // the same text. TextUtils.equals compares characters, so display text "hi" equals a plain
        // content "hi". Two words with no text at all are also equal, because both sides resolve
        // to null.
        if (o.getClass() == CandidateWord.class) {
            return TextUtils.equals(resolveText(), (((CandidateWord) o).resolveText()));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Zero when both displayText and content are empty and content is
        // null, for example a word made with the no-argument constructor.
        CharSequence shown = resolveText();
        // Delegates to the resolved text's own hashCode, so for a String this is String.hashCode
        // of the shown text.
        return shown == null ? 0 : shown.hashCode();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<CandidateWord> getChildren() {
        return children;
    }

    public void setChildren(List<CandidateWord> children) {
        this.children = children;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public CandidateWordParam getParam() {
        return param;
    }

    public void setParam(CandidateWordParam param) {
        this.param = param;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public CandidateWordParam getExtParam() {
        return extParam;
    }

    public void setExtParam(CandidateWordParam extParam) {
        this.extParam = extParam;
    }

    public Intention getIntention() {
        return intention;
    }

    public void setIntention(Intention intention) {
        this.intention = intention;
    }

    /**
     * The word of the candidate, that is its content.
     */
    public CharSequence getWord() {
        return content;
    }

    /**
     * Text to commit; the resolved (shown) text when no commit text was set.
     */
    public String getCommitText() {
        // Only null falls back. An explicitly set empty commit text is returned as "". With
        // display "abc", content "ab" and no commit text, the result is "abc"; with nothing set,
        // it is "".
        if (commitText == null) {
            CharSequence shown = resolveText();
            return shown == null ? "" : shown.toString();
        }
        return commitText;
    }

    public void setCommitText(String commitText) {
        this.commitText = commitText;
    }

    /**
     * Number of characters before the cursor to delete when the word is committed.
     */
    public int getDeleteLength() {
        return deleteLength;
    }

    public void setDeleteLength(int deleteLength) {
        this.deleteLength = deleteLength;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getSeed() {
        return seed;
    }

    public void setSeedId(int seed) {
        this.seed = seed;
    }

    /**
     * Overwrites whatever setSeedId stored.
     */
    public void setSeedType(int seed) {
        this.seed = seed;
    }
}
