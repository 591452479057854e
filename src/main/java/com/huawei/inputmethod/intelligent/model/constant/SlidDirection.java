package com.huawei.inputmethod.intelligent.model.constant;

/**
 * 新的符号长按滑动方向
 */
public enum SlidDirection {
    /**
     * 上滑
     */
    UPSLID,

    /**
     * 下滑
     */
    DOWNSLID,

    /**
     * 左滑
     */
    LEFTSLID,

    /**
     * 右滑
     */
    RIGHTSLID,

    /**
     * 长按按下但未滑动的默认值。保留
     */
    LONGPRESSDEFAULT
}
