/*
 * Runs the init step that matches a resource id. The eight ids in the switch are the ones the
 * factory routes here, and any other id does nothing. Most cases make a single init call, while
 * the smart-reply case also decides whether to register the resource or refresh it.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource.loader;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.candidate.smartreply.SmartReplyDataUtil;
import com.huawei.inputmethod.intelligent.model.candidate.smartreply.SmartReplyModel;
import com.huawei.inputmethod.intelligent.model.localanalyze.RuleParser;
import com.huawei.inputmethod.intelligent.model.out.calendar.CalendarHelper;
import com.huawei.inputmethod.intelligent.model.out.unionresource.ConfigManager;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SmartUtils;

/**
 * load local config
 *
 */
public class SmartConfigLoader implements IConfigLoader {
    private static final String TAG = "SmartConfigLoader";

    /**
     * isReset forces the downloaded flag on, so a reset always takes the init-and-register branch;
     * otherwise the stored flag decides.
     */
    private void applySmartReply(String resId, boolean isReset) {
        if (isReset) {
            Settings.getInstance().setSmartReplyDownloaded(true);
        }
        if (Settings.getInstance().isSmartReplyDownloaded()) {
            SmartReplyModel.init();
            SmartReplyDataUtil.init();
            ConfigManager.getInstance().registerConfigRes(resId);
        } else {
            // When smart-reply data is not marked as downloaded, the resource is refreshed and its
            // version is pinned to 70000, both in MiscPref under the resource id and in
            // ConfigManager.
            ConfigManager.getInstance().refreshRes(resId);
            MiscPref.getInstance().putInt(resId, 70000);
            ConfigManager.getInstance().updateResVersion(resId,
                70000);
        }
    }

    @Override
    public void load(String resId, boolean isReset) {
        // Null and empty ids are caught before the switch, because a switch on a null String would
        // throw.
        if (TextUtils.isEmpty(resId)) {
            Logger.logInfo(TAG, "loadConfig resId isEmpty.");
            return;
        }
        Logger.logInfo(TAG, "loadConfig 4 res : " + resId);
        switch (resId) {
            case "input_method_composing":
                SmartUtils.initComposingView();
                break;
            case "input_method_rule_pattern":
                RuleParser.initRulesAsync(ChocolateApp.getContext());
                break;
            case "input_method_holidays":
                CalendarHelper.init();
                break;
            case "input_method_sensitive_words":
                SmartUtils.initSensitiveWords();
                break;
            case "input_method_white_name":
                SmartUtils.initWhiteName();
                break;
            case "input_method_app_type":
                SmartUtils.initAppType();
                break;
            case "input_method_smart_reply":
                applySmartReply(resId, isReset);
                break;
            case "input_method_adjust_fontsize_apps":
                // adjust font size
                SmartUtils.initAdjustFontSize();
                break;
            default:
                break;
        }
    }
}
