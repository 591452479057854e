/*
 * Three nested read-only holders: LastTaskText has the tag and the pages, each LastTaskTextItem
 * holds one page's dialogues, and each LastTaskTextItemInfo holds one text. The getters return the
 * stored lists as they are, and a field never set reads as null.
 */
package com.huawei.inputmethod.intelligent.model.out.contentsensor;

import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * LastTaskText: texts of the last task the user left, with the tag to ask for newer ones.
 *
 */
@KeepNotProguard
public class LastTaskText {
    private String tag;
    private List<LastTaskTextItem> texts;

    public String getTag() {
        return tag;
    }

    public List<LastTaskTextItem> getTexts() {
        return texts;
    }

    /**
     * LastTaskTextItem: the dialogues of one page.
     */
    @KeepNotProguard
    public static class LastTaskTextItem {
        private List<LastTaskTextItemInfo> dialogues;

        public List<LastTaskTextItemInfo> getDialogues() {
            return dialogues;
        }
    }

    /**
     * LastTaskTextItemInfo: one text.
     */
    @KeepNotProguard
    public static class LastTaskTextItemInfo {
        private String txt;

        public String getTxt() {
            return txt;
        }
    }
}
