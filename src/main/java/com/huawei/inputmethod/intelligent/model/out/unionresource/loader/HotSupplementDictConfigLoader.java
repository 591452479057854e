/*
 * Replaces engine dictionary type 4 with words read from a downloaded text file. It first clears a
 * legacy preference key, then takes each line's first space-separated token as the word and its
 * second as the extra info.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.Engine;
import com.huawei.inputmethod.intelligent.model.bean.BaseUserWord;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * hot supplement word data .txt file
 *
 */
public class HotSupplementDictConfigLoader implements IConfigLoader {
    private static final String TAG = "HotSupplementDictConfigLoader";

    @Override
    public void load(String resId, boolean isReset) {
        Logger.logDebug(TAG, "loadConfig begin");
        // Clear the old hot supplement data pref entry
        SharedPreferences.Editor editor = MiscPref.getInstance().getPrefs().edit();
        editor.remove("input_method_hot_supplement_data");
        // commit() writes synchronously, so the old key is removed before loading continues.
        editor.commit();

        String filePath = ChocolateApp.getContext().getFilesDir() + File.separator + "hot_supplement.txt";
        List<String> words = FileUtil.readLines(filePath);
        List<BaseUserWord> userDict = new ArrayList<>(30);
        for (String line : words) {
            String[] strs = line.split(" ");
            if (strs.length >= 2) {
                String word = strs[0];
                if (TextUtils.isEmpty(word)) {
                    continue;
                }

                // Tokens after the second are ignored; for 'abc 12 x' the extra info is '12'.
                String extraInfo = strs[1];
                BaseUserWord baseUserWord = new BaseUserWord(word, extraInfo);
                userDict.add(baseUserWord);
            }
        }
        // First free the old hot supplement dictionary
        if (userDict.size() > 0) {
            // Type 4 is freed before its .dat file is deleted, then loaded again under the same
            // name, and only after that are the new words added. When no words parse, the current
            // dictionary is kept.
            Engine.getInstance().freeTypeDict(4);
            FileUtil.deleteFile(new File(ChocolateApp.getContext().getFilesDir()
                    + File.separator + "hot_supplement_dict.dat"), true);
            Engine.getInstance().loadTypeDict("hot_supplement_dict.dat", 4, true);
            Engine.getInstance().addTypesWord(userDict, 4);
        }
        // The source text is deleted whether or not anything was loaded.
        FileUtil.deleteFile(new File(filePath), true);
        Logger.logDebug(TAG, "loadConfig end");
    }
}
