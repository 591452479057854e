/*
 * Adds words from a downloaded text file to engine dictionary type 1, using each line's first
 * space-separated token as the word and its second as the extra info, then deletes the file.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.BaseUserWord;
import com.huawei.inputmethod.intelligent.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * hysteria word data .txt file
 *
 */
public class HysteriaDictConfigLoader implements IConfigLoader {

    @Override
    public void load(String resId, boolean isReset) {
        String filePath = ChocolateApp.getContext().getFilesDir() + File.separator + "hysteria.txt";
        List<String> words = FileUtil.readLines(filePath);
        List<BaseUserWord> userDict = new ArrayList<>(30);
        for (String line : words) {
            String[] strs = line.split(" ");
            if (strs.length >= 2) {
                String word = strs[0];
                // A line that starts with a space yields an empty first token and is skipped.
                if (TextUtils.isEmpty(word)) {
                    continue;
                }

                String extraInfo = strs[1];
                BaseUserWord baseUserWord = new BaseUserWord(word, extraInfo);
                userDict.add(baseUserWord);
            }
        }
        // Unlike the hot-word loaders, this one does not free or rebuild the type-1 dictionary
        // first, and it calls addTypesWord even when the list is empty.
        Engine.getInstance().addTypesWord(userDict, 1);
        FileUtil.deleteFile(new File(filePath), true);
    }
}
