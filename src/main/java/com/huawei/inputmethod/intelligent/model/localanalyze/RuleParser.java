/*
 * Builds the rule table from two data-directory files: pattern.json supplies two lookup tables of
 * regex text, and rule.json supplies the rules. initRulesAsync runs initRules on the TaskExecutor.
 * initRules loads the lookup tables into static fields first, then clears the group map and
 * registers each rule, and registerRule compiles every condition by resolving its keys against
 * those tables. The tables must be loaded before any condition is compiled, because compiling
 * reads them. Compiled rules are kept in a static map from rule group to an ordered list, which
 * getRulesByGroup hands to the analyzers.
 */
package com.huawei.inputmethod.intelligent.model.localanalyze;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.inputmethod.intelligent.model.bean.rule.Condition;
import com.huawei.inputmethod.intelligent.model.bean.rule.RuleItem;
import com.huawei.inputmethod.intelligent.model.bean.rule.RuleRes;
import com.huawei.inputmethod.intelligent.model.bean.rule.RuleWrapper;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 规则解析工具类，负责解析映射文件，构建规则
 *
 */
public class RuleParser {
    private static final String RULE_COMMON = "ruleCommon";

    private static final String RULE_PATTERN = "rulePattern";

    /**
     * Table of regex templates, keyed by a condition's match value.
     */
    private static JsonObject rulePatternJson = null;

    /**
     * Table of fragments inserted into those templates, keyed by a condition's match format
     * entries.
     */
    private static JsonObject ruleCommonJson = null;

    /**
     * Maps each rule group name to its rules in registration order, and RuleAnalyzer uses that
     * order as priority.
     */
    private static Map<String, List<RuleRes>> sMap = new HashMap<>(16);

    private RuleParser() {
    }

    /**
     * 规则异步构建
     *
     * @param context 上下文
     */
    public static void initRulesAsync(final Context context) {
        Logger.logInfo("RuleParser", "init rule in back ground.");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initRules(context);
            }
        });
    }

    /**
     * A failure at any stage returns early. If either file fails to read or parse, the previously
     * registered rules stay in place, because the map is cleared only after rule.json has parsed.
     */
    private static void initRules(Context context) {
        Logger.logInfo("RuleParser", "init rule.");
        String patternString = FileUtil.readFileUnderDataDir(context, "pattern.json");
        JsonObject patternJsonObject = GsonUtil.toBean(patternString, JsonObject.class);
        if (patternJsonObject == null) {
            Logger.logError("RuleParser", "parse pattern json error, check please.");
            return;
        }

        try {
            rulePatternJson = patternJsonObject.get(RULE_PATTERN).getAsJsonObject();
            ruleCommonJson = patternJsonObject.get(RULE_COMMON).getAsJsonObject();
        } catch (JsonParseException exception) {
            Logger.logError("RuleParser", "init rule error, check pattern.json please.");
            return;
        }

        String jsonString = FileUtil.readFileUnderDataDir(context, "rule.json");
        RuleWrapper wrapper = GsonUtil.toBean(jsonString, RuleWrapper.class);
        if (wrapper == null || wrapper.getRuleReses() == null) {
            Logger.logError("RuleParser", "rule wrapper is null or rule reses is null.");
            return;
        }

        Logger.logInfo("RuleParser", "wrapper gson is not empty. size is: " + wrapper.getRuleReses().size());
        // Clearing before registering means a reload replaces the previous rules rather than
        // adding to them.
        if (!Tools.isEmptyMap(sMap)) {
            sMap.clear();
        }

        for (RuleRes res : wrapper.getRuleReses()) {
            // 编译正则表达式并登记规则
            registerRule(res);
        }
    }


    private static void registerRule(RuleRes res) {
        // Rules with no items or no group are not registered, so they never run.
        if (res == null || Tools.isEmptyList(res.getRules()) || TextUtils.isEmpty(res.getRuleGroup())) {
            Logger.logError("RuleParser", "Res is null, or rule is undefined, or rule group is undefined.");
            return;
        }
        // Conditions are compiled in place on the bean, so the registered RuleRes carries ready
        // Pattern objects.
        compileCondition(res.getPreRule());
        for (RuleItem item : res.getRules()) {
            compileCondition(item.getCondition());
        }

        // 构建规则结构
        String key = res.getRuleGroup();
        if (sMap == null) {
            Logger.logInfo("RuleParser", "parse sMap is null.");
            return;
        }

        if (!sMap.containsKey(key)) {
            sMap.put(key, new ArrayList<RuleRes>(30));
        }

        List<RuleRes> list = sMap.get(key);
        // Duplicates within a group, by equals, are skipped; all other rules keep their rule.json
        // order.
        if (!list.contains(res)) {
            list.add(res);
        }
    }

    private static void compileCondition(Condition condition) {

        // Conditions without a match key are left untouched and get no pattern from here.
        if (condition == null || TextUtils.isEmpty(condition.getMatch())) {
            Logger.logDebug("RuleParser", "condition is null or match is empty.");
            return;
        }

        // 第一步：将无样式资源索引替换为真实正则
        String match = resolveResource(condition.getMatch(), RULE_PATTERN);

        // 第二步：将带样式资源索引替换为插值表达式，并进行填补
        List<String> args = condition.getMatchFormats();
        // Each match format key is looked up in the ruleCommon table and fills the next %s of the
        // template in order, with an unknown key filling "". For example, template "(.*)%s" with
        // one format key that resolves to "ab" becomes "(.*)ab".
        if (!Tools.isEmptyList(args)) {
            int size = args.size();
            String[] paramList = new String[size];
            for (int index = 0; index < size; index++) {
                String arg = resolveResource(args.get(index), RULE_COMMON);
                if (!TextUtils.isEmpty(arg)) {
                    paramList[index] = arg;
                } else {
                    paramList[index] = "";
                    Logger.logWarn("RuleParser", "error resource name or have no resource. name is: "
                            + condition.getMatch());
                }
            }
            match = String.format(Locale.ENGLISH, match, paramList);
        }

        // 第三步：将真实正则构建为正则对象
        condition.setMatch(match);
        // The resolved regex replaces the key in match, and the format list is cleared because its
        // values are now part of the regex.
        condition.setMatchFormats(null);
        // An unknown match key resolves to "" and leaves no pattern. Such a condition passes as a
        // pre-rule, but as an item condition it never matches unless it has contain text.
        Pattern pattern = !TextUtils.isEmpty(match) ? Pattern.compile(match) : null;
        condition.setMatchPattern(pattern);
    }

    /**
     * Returns "" when the table is not loaded, when the key is absent, or when the value is JSON
     * null.
     */
    private static String resolveResource(String resId, String type) {
        JsonElement element = null;
        if (rulePatternJson != null && RULE_PATTERN.equals(type)) {
            element = rulePatternJson.get(resId);
        } else if (ruleCommonJson != null && RULE_COMMON.equals(type)) {
            element = ruleCommonJson.get(resId);
        } else {
            Logger.logInfo("RuleParser", "sRuleCommon is null or RULE_COMMON not equals type");
        }

        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * Returns the live map itself, so lookups see rules as initRules registers them.
     */
    public static Map<String, List<RuleRes>> getRulesByGroup() {
        return sMap;
    }
}
