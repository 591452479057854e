// Stand-in for the EMUI file-protection API com.huawei.fileprotect.HwSfpPolicyManager: keeps each file's labels in a private SharedPreferences file.
package com.huawei.fileprotect;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class HwSfpPolicyManager {
    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    /** Returns 0 when the label was set, 2 when the file already had it, -1 when there is no such file. */
    public int setLabel(Context context, String path, String labelName, String labelValue, int flag) {
        if (context == null || path == null || !new File(path).isFile()) {
            return -1;
        }
        SharedPreferences labels = context.getSharedPreferences("hw_sfp_labels", Context.MODE_PRIVATE);
        String key = path + "#" + labelName;
        if (labelValue != null && labelValue.equals(labels.getString(key, null))) {
            return 2;
        }
        labels.edit().putString(key, labelValue).putInt(key + "#flag", flag).apply();
        return 0;
    }
}
