/*
 * Holds dialogue context that ContentSensor delivers as JSON: a list of Dialogue messages plus
 * group, package and dialog-type strings. Gson maps JSON keys to the field names, except the key
 * "dialogue", which fills dialogues. Dialogue gives each message value semantics: equals and
 * hashCode use the same subset of fields, so duplicate messages collapse in hash-based
 * collections.
 */
package com.huawei.inputmethod.intelligent.model.out.contentsensor;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.inputmethod.intelligent.model.bean.KeepNotProguard;

import java.util.List;

/**
 * DialogText.
 *
 */
@KeepNotProguard
public class DialogText {
    @SerializedName("dialogue")
    private List<Dialogue> dialogues;
    private String groupName;
    private String packageName;
    private String dialogType;

    public String getDialogType() {
        return dialogType;
    }

    public List<Dialogue> getDialogues() {
        return dialogues;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setDialogues(List<Dialogue> dialogues) {
        this.dialogues = dialogues;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Dialogue.
     *
     */
    @KeepNotProguard
    public static class Dialogue {
        /**
         * These are the expected values of isSender, which is a string rather than a boolean, so
         * compare getIsSender() against these constants.
         */
        public static final String IS_SENDER = "1";
        public static final String IS_RECEIVER = "0";
        private String txt;
        private String isSender;
        private String nickName;
        private String number;
        private long timestamp;
        private boolean isRealTime;
        private String tag;

        /**
         * Two messages are equal when txt, isSender, nickName and isRealTime match; timestamp is
         * also compared, but only when both are real-time, and number and tag are ignored. For
         * example, two non-real-time messages with the same text and sender but timestamps 100 and
         * 200 are equal.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            } else if (this == object) {
                return true;
            } else if (Dialogue.class == object.getClass()) {
                Dialogue dialogue = (Dialogue) object;
                if (isRealTime != dialogue.isRealTime) {
                    return false;
                }
                // TextUtils.equals treats two null strings as equal, so messages with missing
                // fields can still match.
                boolean ret = TextUtils.equals(txt, dialogue.txt)
                        && TextUtils.equals(isSender, dialogue.isSender)
                        && TextUtils.equals(nickName, dialogue.nickName);
                if (isRealTime) {
                    ret = ret && (timestamp == dialogue.timestamp);
                }
                return ret;
            } else {
                return false;
            }
        }

        public String getIsSender() {
            return isSender;
        }

        public String getNickName() {
            return nickName;
        }

        public String getNumber() {
            return number;
        }

        public String getTag() {
            return tag;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTxt() {
            return txt;
        }

        /**
         * Hashes the concatenation of the fields that equals uses, so equal messages hash alike,
         * and null fields append as "null". For example, txt "hi", isSender "1" and nickName "Ann"
         * hash the string "hi1Ann", or "hi1Ann5" when real-time with timestamp 5. isRealTime
         * itself is left out, which is consistent because equal objects share it.
         */
        @Override
        public int hashCode() {
            StringBuilder builder = new StringBuilder(16);
            builder.append(txt);
            builder.append(isSender);
            builder.append(nickName);
            if (isRealTime) {
                builder.append(timestamp);
            }
            return builder.toString().hashCode();
        }

        public boolean isRealTime() {
            return isRealTime;
        }

        public void setIsSender(String isSender) {
            this.isSender = isSender;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setRealTime(boolean realTime) {
            isRealTime = realTime;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }
    }
}
