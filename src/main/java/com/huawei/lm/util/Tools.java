/*
 * String and file helpers covering a zero-terminated byte conversion, file deletion with logging,
 * and regex-based extraction and validation of text. An empty or null string is rejected before
 * any pattern runs.
 */
package com.huawei.lm.util;

import android.text.TextUtils;

import com.huawei.hci.HCILog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    public static final int SMALL_LIST_INITIAL_CAPACITY = 10;
    private static final String TAG = "Tools";

    private static final Pattern PATTERN_MATH_RULE = Pattern.compile("");
    private static final Pattern IS_HANZI_REGEX_PATTERN = Pattern.compile("");
    private static final Pattern NORMAL_INPUT_PATTERN = Pattern.compile("");

    private Tools() {
    }

    public static byte[] changeStrToCharPointer(String inputval) {
        // One extra slot holds the 0 terminator, and each char keeps only its low 8 bits, so "ab"
        // gives {97, 98, 0}. inputval must be non-null.
        byte[] ret = new byte[inputval.length() + 1];
        for (int i = 0; i < inputval.length(); i++) {
            ret[i] = (byte) inputval.charAt(i);
        }
        ret[inputval.length()] = (byte) 0;
        return ret;
    }

    /**
     * delete file
     */
    public static boolean deleteFile(String sPath) {
        File file = new File(sPath);
        boolean result = false;
        // Only a regular file is deleted, so a directory or missing path leaves result false and
        // is logged.
        if (file.isFile() && file.exists()) {
            result = file.delete();
        }

        if (!result) {
            HCILog.logError(TAG, "deleteFile failure sPath=" + sPath);
        }
        return result;
    }

    public static List<String> getHanzi(String hanzi) {
        List<String> strList = new ArrayList<>(SMALL_LIST_INITIAL_CAPACITY);
        if (!isEmpty(hanzi)) {
            Matcher matcher = Tools.IS_HANZI_REGEX_PATTERN.matcher(hanzi);
            // find() moves past each match, so the list holds every non-overlapping match in
            // order. Empty or null input yields an empty list.
            while (matcher.find()) {
                strList.add(matcher.group());
            }
        }
        return strList;
    }

    public static boolean isAllHanzi(String str){
        return !isEmpty(str) && Tools.IS_HANZI_REGEX_PATTERN.matcher(str).matches();//判断是否为汉字
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isLegalInput(String input) {
        return !isEmpty(input) && Tools.NORMAL_INPUT_PATTERN.matcher(input).matches(); //判断是否是合法输入
    }

    public static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }
}
