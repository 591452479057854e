/*
 * Symbol candidate: a BaseEmoticon text plus a symbolType that says which symbol group it belongs
 * to and a width used for layout. symbolType starts at 0, which equals SYMBOL_TYPE_COMMON, and
 * width starts at 1; each constructor overrides only the values it takes.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import com.huawei.inputmethod.intelligent.model.bean.emoji.BaseEmoticon;

/**
 * @Description：符号候选项
 *
 */
@KeepNotProguard
public class SymbolCandidate extends BaseEmoticon {
    /**
     * Values for symbolType, numbered 0 to 18 in one run; they are separate from the type field
     * inherited from BaseEmoticon.
     */
    public static final int SYMBOL_TYPE_COMMON = 0;
    public static final int SYMBOL_TYPE_CHINESE = 1;
    public static final int SYMBOL_TYPE_ENGLISH = 2;
    public static final int SYMBOL_TYPE_NETWORK = 3;
    public static final int SYMBOL_TYPE_SPEC = 4;
    public static final int SYMBOL_TYPE_MATH = 5;
    public static final int SYMBOL_TYPE_SEQENCE = 6;
    public static final int SYMBOL_TYPE_JAPANESE = 7;
    public static final int SYMBOL_TYPE_GREECE = 8;
    public static final int SYMBOL_TYPE_ZANGWEN = 9;
    public static final int SYMBOL_TYPE_RUSSIA = 10;
    public static final int SYMBOL_TYPE_LATIN = 11;
    public static final int SYMBOL_TYPE_ZHUYIN = 12;
    public static final int SYMBOL_TYPE_BUSHOU = 13;
    public static final int SYMBOL_TYPE_TAB = 14;
    public static final int SYMBOL_TYPE_EMOJI = 15;
    public static final int SYMBOL_TYPE_EMOTICON = 16;
    public static final int SYMBOL_TYPE_PASSWORD_KEYBOADR = 17;//密码键盘
    public static final int SYMBOL_TYPE_CN_PURE_KEYBOADR = 18;//中文极简键盘

    private int symbolType;//符号区域
    /**
     * Stays 1 for the no-argument and (symbolType, text) constructors.
     */
    private int width = 1;//符号宽度

    public SymbolCandidate() {
    }

    public int getSymbolType() {
        return symbolType;
    }

    public int getWidth() {
        return width;
    }

    public void setSymbolType(int symbolType) {
        this.symbolType = symbolType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Leaves symbolType at 0, so the candidate counts as SYMBOL_TYPE_COMMON.
     */
    public SymbolCandidate(String text, int width) {
        super(text);
        this.width = width;
    }

    public SymbolCandidate(int symbolType, String text) {
        super(text);
        this.symbolType = symbolType;
    }

    public SymbolCandidate(int symbolType, String text, int width) {
        super(text);
        this.symbolType = symbolType;
        this.width = width;
    }

    /**
     * The only constructor that sets the inherited type; for example (SYMBOL_TYPE_EMOJI, text, 2,
     * EMOJI_FOOD) gives symbolType 15, width 2 and type 3.
     */
    public SymbolCandidate(int symbolType, String text, int width, int type) {
        super(text, type);
        this.symbolType = symbolType;
        this.width = width;
    }
}
