/*
 * Holds one word with its phonetic text and a count that CommonFun.matchSpans reads.
 */
package com.huawei.hiai.nlu.model;

/**
 * WordBean：词实体类
 *
 */
public class WordBean {

    private String word;
    private String phonetic;
    /**
     * -1 means no required count; both constructors leave it at -1 and no setter exists, so
     * matchSpans accepts every full match.
     */
    private int count = -1;

    public WordBean() {
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getCount() {
        return count;
    }

    public String getWord() {
        return word;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public WordBean(String word, String phonetic) {
        this.word = word;
        this.phonetic = phonetic;
    }

}
