/*
 * Loads downloaded hot words from a text file in the app files directory into engine dictionary
 * type 0. Each line is split on single spaces, and a line with at least two tokens and a non-empty
 * first token becomes a word whose extra info comes from buildExtraInfo. The text file is deleted
 * in every case.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.BaseUserWord;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * hot word dict config
 *
 */
public class HotDictConfigLoader implements IConfigLoader {
    private static final String TAG = "HotDictConfigLoader";

    @Override
    public void load(String resId, boolean isReset) {
        String filePath = ChocolateApp.getContext().getFilesDir() + File.separator + "hot_bin_huaweiime.txt";
        List<String> words = FileUtil.readLines(filePath);
        List<BaseUserWord> userDict = new ArrayList<>(30);
        String[] strs;
        String word;
        String extraInfo;
        for (String line : words) {
            strs = line.split(" ");
            if (strs.length >= 2) {
                word = strs[0];
                // A line that starts with a space yields an empty first token and is skipped.
                if (TextUtils.isEmpty(word)) {
                    continue;
                }

                extraInfo = buildExtraInfo(line);

                BaseUserWord baseUserWord = new BaseUserWord(word, extraInfo);
                userDict.add(baseUserWord);
            }
        }

        // An empty or unparsable file leaves the existing hot dictionary in place instead of
        // resetting it.
        if (userDict.size() > 0) {
            resetDict();
            Engine.getInstance().addTypesWord(userDict, 0);
        }
        FileUtil.deleteFile(new File(filePath), true);
    }

    /**
     * Order matters here: type 0 is released before its .dat file is deleted, and it is loaded
     * again under the same name before the new words are added.
     */
    private void resetDict() {
        Engine.getInstance().freeTypeDict(0);
        FileUtil.deleteFile(
                new File(ChocolateApp.getContext().getFilesDir() + File.separator + "hot_bin_huaweiime.dat"),
                true);
        Engine.getInstance().loadTypeDict("hot_bin_huaweiime.dat", 0, true);
        Logger.logInfo(TAG, "hot dict has been reset");
    }

    /**
     * Joins the tokens from index 3 onward with '@', skipping tokens 1 and 2. For example, 'abc 5
     * 7 x y' gives 'x@y', while a line with only two or three tokens gives an empty string.
     */
    private String buildExtraInfo(String line) {
        String[] strs = line.split(" ");
        String extraInfo = null;
        if (strs.length >= 2) {
            final int tmpStart = 3;
            StringBuilder builder = new StringBuilder(16);
            for (int i = tmpStart; i < strs.length; i++) {
                builder.append(strs[i]);
                builder.append("@");
            }
            String tmpExt = builder.toString();
            if (tmpExt.endsWith("@")) {
                tmpExt = tmpExt.substring(0, tmpExt.lastIndexOf("@"));
            }
            extraInfo = tmpExt;
        }
        return extraInfo;
    }
}
