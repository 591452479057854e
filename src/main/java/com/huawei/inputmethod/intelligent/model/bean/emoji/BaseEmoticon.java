/*
 * Base for emoticon and symbol entries: a text to insert and an int type. Both constructors with
 * arguments set text, and only the two-argument one sets type, which otherwise stays 0.
 */
package com.huawei.inputmethod.intelligent.model.bean.emoji;

/**
 * @Description：表情基类
 *
 */
public class BaseEmoticon {
    public static final int EMOTICON_HAPPY = 0;
    public static final int EMOTICON_ANGRY = 1;
    public static final int EMOTICON_SURPRISED = 2;
    public static final int EMOTICON_CUTE = 3;
    public static final int EMOTICON_NOSTALGIC = 4;

    /**
     * This group reuses 0 to 8, overlapping the EMOTICON values, so a type of 0 reads as
     * EMOTICON_HAPPY or EMOJI_RECENT depending on which group the caller applies.
     */
    public static final int EMOJI_RECENT = 0;//最近
    public static final int EMOJI_HUMAN = 1;//人和表情
    public static final int EMOJI_PLANT = 2;//动物和自然
    public static final int EMOJI_FOOD = 3;//食品 饮料
    public static final int EMOJI_GOODS = 4;//商品
    public static final int EMOJI_EXERCISE = 5;//运动
    public static final int EMOJI_TRAFFIC = 6;//交通和地点
    public static final int EMOJI_FLAG = 7;//旗帜
    public static final int EMOJI_SYMBOL = 8;//符号

    private String text;
    private int type;

    public BaseEmoticon() {
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseEmoticon(String text) {
        this.text = text;
    }

    public BaseEmoticon(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
