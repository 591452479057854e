/*
 * Coordinates smart candidates taken from NLU analysis of a dialogue and of recent task text,
 * through a lazily created singleton. requestSmartCandidates checks its preconditions and takes an
 * NLU response from SmartCandidateCache, or from NluWrapper, caching it. It then hands each entity
 * getter to a handler and the intentions to a single intention handler. All of these report to a
 * SmartCandidateListener, which counts the updates and calls the original callback once the
 * expected total has arrived. analyzeLastTaskText fetches recent task text using the stored eTag,
 * collects entity words and locally segmented words, and loads them into the temporary dictionary.
 * handleSelection checks network, permissions and location before passing a chosen candidate's
 * intention to its handler.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import static com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.CandidateState.STATE_SMART;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.entity.EntityHandlerFactory;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.intention.DefaultIntentionHandler;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.intention.IIntentionCandidateHandler;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.intention.IntentionHandlerFactory;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.ContentSensorWrapper;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText.Dialogue;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.LastTaskText;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.LastTaskText.LastTaskTextItem;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.LastTaskText.LastTaskTextItemInfo;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluRequest;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluRequest.ModulePolicy;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluResponse;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.storage.TempDictManager;
import com.huawei.inputmethod.intelligent.model.storage.cache.SmartCandidateCache;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.ResponseCode;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;
import com.huawei.inputmethod.intelligent.util.SmartUtils;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个智能候选词管理类，负责处理智能候选词相关的业务逻辑
 */
public class SmartCandidateMgr {
    /** 对象锁 */
    private static final Object lock = new Object();
    /** 单例实例 */
    private static volatile SmartCandidateMgr instance = null;
    /** 上次抓取标记 */
    private String eTag = null;

    /** 私有化构造方法 */
    private SmartCandidateMgr() {
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static SmartCandidateMgr getInstance() {
        // Double-checked locking. The volatile field lets the unsynchronized first read see a
        // fully built instance. The second check inside the lock stops two threads that both saw
        // null from creating two instances.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SmartCandidateMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 请求应用智能候选词
     *
     * @param imeInfo  输入法信息
     * @param dialogue 返回的dialogue数据
     * @param callback 回调
     */
    public void requestAppCandidates(ImeInfo imeInfo, Dialogue dialogue, final ICandidateMgrListener callback) {
        // Passes "app" as the entity policy and a fixed comma-separated list of intention names.
        // Both become module policies in the NLU request.
        requestSmartCandidates(imeInfo, dialogue, "app",
                "queryFlight,queryTouristDestination,queryDelicacy,queryExpressAddress,queryWhatToEat,queryWhereToEat,queryMovieToWatch,queryHomeAddress,queryUserPhoneNum,queryContacts,querySchedule,confirmFreeTime,queryMovie,queryTv,queryWeather",
                callback);
    }

    /**
     * 请求智能候选词
     *
     * @param imeInfo         输入法信息
     * @param dialogue        返回的dialogue数据
     * @param entityPolicy    实体模型
     * @param intentionPolicy 意图模型
     * @param callback        回调
     */
    public void requestSmartCandidates(ImeInfo imeInfo, Dialogue dialogue, String entityPolicy, String intentionPolicy, final ICandidateMgrListener callback) {
        // A null dialogue or legacy mode reports a null result at once. The callback is called
        // here without a null check, so it must be non-null.
        if (isPreConditionViolated(imeInfo, dialogue)) {
            callback.onCandidateWordsResult(STATE_SMART, null);
            return;
        }

        // When text already sits before the cursor, the caller is answered with null straight
        // away. The NLU lookup, the caching and the handlers still run, but the listener is built
        // to ignore their updates, so no second result arrives.
        boolean removeCallback = false; //是否要移除callback
        if (!TextUtils.isEmpty(imeInfo.getTextBeforeCursor())) {
            Logger.logInfo("SmartCandidateMgr", imeInfo, "requestSmartCandidates text before cursor is not empty.");
            callback.onCandidateWordsResult(STATE_SMART, null);
            removeCallback = true; // 即使有结果，也不再返回
        }

        // The cache is keyed by the dialogue. On a miss a request is built, and its response is
        // passed to the cache even when it is null.
        NluResponse response = SmartCandidateCache.getNluResponse(dialogue);
        if (response == null) {
            NluRequest request = buildNluRequest(dialogue, entityPolicy, intentionPolicy);
            response = NluWrapper.getChatNlpResult(request);
            SmartCandidateCache.putNluResponse(dialogue, response); // 结果缓存
        }

        parseChatNluResult(imeInfo, response, dialogue, removeCallback, callback);
    }

    /**
     * 分析最近的任务文本
     */
    public void analyzeLastTaskText() {
        long lastTaskTextStart = System.currentTimeMillis();
        // The query carries the eTag from the previous call. A null reply keeps the old eTag.
        // Otherwise the eTag is replaced by the reply's tag before the item list is checked, so an
        // empty list still advances it.
        LastTaskText lastTaskText = ContentSensorWrapper.queryLastTask(eTag);
        Logger.logInfo("SmartCandidateMgr", "doLastTaskTextAnalyze get last task text cost : " + (System.currentTimeMillis() - lastTaskTextStart));
        if (lastTaskText == null) {
            Logger.logDebug("SmartCandidateMgr", "mETag is " + eTag + ", lastTaskText is null.");
            return;
        }

        eTag = lastTaskText.getTag();
        Logger.logDebug("SmartCandidateMgr", "new mETag is " + eTag);
        List<LastTaskTextItem> lastTaskTextItems = lastTaskText.getTexts();
        if (Tools.isEmptyList(lastTaskTextItems)) {
            Logger.logDebug("SmartCandidateMgr", "mETag is " + eTag + ", lastTaskTextItems is empty.");
            return;
        }

        // Collects words across every dialogue entry. mergeWords keeps the order in which words
        // are first seen and skips words already present. The capacity of 30 is only an initial
        // size, not a limit.
        List<String> maxNumberWords = new ArrayList<>(30);

        for (LastTaskTextItem lastTaskTextItem : lastTaskTextItems) {
            List<LastTaskTextItemInfo> infos = lastTaskTextItem.getDialogues();
            if (Tools.isEmptyList(infos)) {
                continue;
            }

            for (LastTaskTextItemInfo lastTaskTextItemInfo : infos) {
                if (TextUtils.isEmpty(lastTaskTextItemInfo.getTxt())) {
                    continue;
                }
                NluRequest nluRequest = buildLastTaskRequest(lastTaskTextItemInfo);
                // Each non-empty text costs one NLU app request, and the requests are made one
                // after another inside the loop.
                NluResponse nluResponse = NluWrapper.getAppNlpResult(nluRequest);
                List<String> appWords = parseAppNluResponse(nluResponse);
                mergeWords(maxNumberWords, appWords);
                // Local segmentation results are merged after the NLU words of the same entry, so
                // those NLU words come first.
                List<String> localSegmentWords = TempDictManager.segmentWords(lastTaskTextItemInfo.getTxt());
                mergeWords(maxNumberWords, localSegmentWords);
            }
        }

        // Loads the merged list even when it is empty, for example when every text was empty.
        TempDictManager.loadLastAppWords(maxNumberWords);
    }

    /**
     * 候选词点击事件触发请求业务候选词
     *
     * @param item     候选词
     * @param callback 回调
     */
    public void handleSelection(CandidateWord item, final ICandidateMgrListener callback) {
        // A null callback skips the network check. The handler then receives a listener built with
        // ignoreResults set.
        if (callback != null) {
            if (!NetWorkUtil.isNetworkAvailable()) {
                callback.onCandidateWordsResponse(ResponseCode.NO_NETWORK, STATE_SMART, null);
                return;
            }
        }

        String intentionName = getIntentionName(item);
        // The permissions the intention needs are compared with those already granted. If any are
        // missing, they are requested through the application context, and the call ends with
        // SUCCESS and no candidates.
        String[] featurePermissions = PermissionUtils.getFeaturePermissions(intentionName);
        String[] missingPermissions = PermissionUtils.getMissingPermissions(featurePermissions);
        if (missingPermissions == null || missingPermissions.length == 0) {
            // 没有缺失权限
            for (String featurePermission : featurePermissions) {
                // Only the first location permission found is checked. With location off and a
                // callback present, LOCATION_OFF is reported and nothing is queried. Otherwise the
                // loop stops at that permission and the query goes ahead.
                if (TextUtils.equals("android.permission.ACCESS_FINE_LOCATION", featurePermission) || TextUtils.equals("android.permission.ACCESS_COARSE_LOCATION", featurePermission)) {
                    boolean checkSwitch = SmartUtils.isLocationOff(); // 开关
                    if (checkSwitch && callback != null) {
                        callback.onCandidateWordsResponse(ResponseCode.LOCATION_OFF, STATE_SMART, null);
                        return;
                    }
                    break;
                }
            }
        } else {
            PermissionUtils.requestPermissions(ChocolateApp.getInstance(), missingPermissions);
            if (callback != null) {
                callback.onCandidateWordsResponse(ResponseCode.SUCCESS, STATE_SMART, null);
            }
            return;
        }

        // An intention name with no local handler ends with SUCCESS and no candidates. Otherwise
        // the handler reports through a listener that waits for a single update.
        IIntentionCandidateHandler handler = IntentionHandlerFactory.create(intentionName);
        if (handler == null) {
            // 本地不支持的意图
            if (callback != null) {
                callback.onCandidateWordsResponse(ResponseCode.SUCCESS, STATE_SMART, null);
            }
        } else {
            handler.doQuery(item, new SmartCandidateListener(callback == null, 1, callback));
        }
    }

    /**
     * 前置条件检查
     *
     * @param imeInfo  当前输入框信息
     * @param dialogue 不为空
     * @return true:前置条件不满足
     */
    private boolean isPreConditionViolated(ImeInfo imeInfo, Dialogue dialogue) {
        // true means "do not proceed". Here imeInfo is only used for logging.
        if (dialogue == null) {
            Logger.logInfo("SmartCandidateMgr", imeInfo, "isPreConditionViolated dialogue is null.");
            return true;
        }
        if (Settings.getInstance().isLegacyModeEnabled()) {
            // 传统输入法无智能候选词
            Logger.logInfo("SmartCandidateMgr", imeInfo, "isPreConditionViolated current is traditional input.");
            return true;
        }
        return false;
    }

    /**
     * 构造nlu引擎聊天请求对象
     *
     * @param dialogue        不为空
     * @param entityPolicy    实体模型
     * @param intentionPolicy 意图模型
     * @return nlu请求对象
     */
    private NluRequest buildNluRequest(Dialogue dialogue, String entityPolicy, String intentionPolicy) {
        NluRequest request = new NluRequest();
        request.setText(dialogue.getTxt());
        try {
            // Sets the sender flag to 0.
            request.setIsSender(Integer.parseInt("0"));
        } catch (NumberFormatException exception) {
            Logger.logError("SmartCandidateMgr", "getNluRequest number format exception: " + exception.getMessage());
        }
        request.setTimestamp(dialogue.getTimestamp());

        // Only non-empty policies become module policies. When both are empty, setModulePolicies
        // is not called.
        List<ModulePolicy> modulePolicys = new ArrayList<>(2);
        if (!TextUtils.isEmpty(entityPolicy)) {
            modulePolicys.add(new ModulePolicy("entity", entityPolicy));
        }
        if (!TextUtils.isEmpty(intentionPolicy)) {
            modulePolicys.add(new ModulePolicy("intention", intentionPolicy));
        }

        if (!Tools.isEmptyList(modulePolicys)) {
            request.setModulePolicies(modulePolicys);
        }

        return request;
    }

    /**
     * 构造nlu app请求对象
     *
     * @param info 不为空
     * @return nlu app请求对象
     */
    @NonNull
    private NluRequest buildLastTaskRequest(LastTaskTextItemInfo info) {
        NluRequest request = new NluRequest();
        request.setText(info.getTxt());
        // The timestamp is the request time, whereas buildNluRequest copies the dialogue's own
        // timestamp.
        request.setTimestamp(System.currentTimeMillis());

        List<ModulePolicy> modulePolicys = new ArrayList<>(1);
        // The request uses a fixed, entity-only policy. No intention policy is sent for task text.
        modulePolicys.add(new ModulePolicy("entity", "location,movie,flightNo,cate"));
        request.setModulePolicies(modulePolicys);
        return request;
    }

    /**
     * 解析nlu引擎返回的智能结果
     *
     * @param imeInfo         输入法信息
     * @param response        nlu返回数据，可能为空
     * @param dialogue        当前对话
     * @param removeCallback  是否要移除callback
     * @param originCallback  原始回调
     */
    private void parseChatNluResult(ImeInfo imeInfo, NluResponse response, Dialogue dialogue, boolean removeCallback, final ICandidateMgrListener originCallback) {
        // totalCount is how many onCandidateUpdate calls the listener waits for before the merged
        // result is sent to the original callback.
        int totalCount = getTotal(imeInfo.getFieldId(), response); // 用于多个回调的合并
        // With nothing to parse, the caller gets a null result, unless it was already answered in
        // requestSmartCandidates.
        if (totalCount == 0) {
            Logger.logInfo("SmartCandidateMgr", imeInfo, "parseChatNluResult have no entity or intention.");
            if (!removeCallback) {
                originCallback.onCandidateWordsResult(STATE_SMART, null);
            }
            return;
        }

        SmartCandidateListener listener = new SmartCandidateListener(removeCallback, totalCount, originCallback);
        // Entities are parsed before intentions. The listener's count, not this order, decides
        // when the merged result goes out.
        parseEntities(imeInfo, response, dialogue, listener);
        parseIntentions(imeInfo, response, listener);
    }

    /**
     * 获取总数量
     *
     * @param filedId  输入框ID
     * @param response 服务器返回数据
     * @return 数量
     */
    private int getTotal(int filedId, NluResponse response) {
        int total = 0;
        if (response == null) {
            Logger.logInfo("SmartCandidateMgr", filedId, "getTotal nlu response is null.");
            return total;
        }
        Entity entity = response.getEntity();
        if (entity != null) {
            // Counts the fields declared on Entity through reflection, not the fields that are
            // set, matching parseEntities, which reports once for every get method whether or not
            // its value is null. For example, 5 declared fields plus a non-empty intention list
            // give a total of 6.
            int entitySize = Entity.class.getDeclaredFields().length;
            Logger.logDebug("SmartCandidateMgr", filedId, "getTotal Entity size : " + entitySize);
            total += entitySize;
        }
        if (!Tools.isEmptyList(response.getIntentions())) {
            // Intentions add exactly one, because parseIntentions gives the listener to a single
            // handler: either the first one that matches or the default one.
            total += 1;
            Logger.logDebug("SmartCandidateMgr", filedId, "getTotal intention size : " + response.getIntentions().size());
        }
        return total;
    }

    /**
     * 解析返回的实体数据
     *
     * @param imeInfo  输入框的信息
     * @param response 服务器返回数据
     * @param dialogue 本次输入框文本
     * @param callback 回调
     */
    private void parseEntities(ImeInfo imeInfo, NluResponse response, Dialogue dialogue,
            ICandidateListener callback) {
        Entity entity = response.getEntity();
        if (entity != null) {
            // getDeclaredMethods returns methods in no particular order, so the order of the
            // handler calls is not fixed.
            Method[] methods = Entity.class.getDeclaredMethods();
            for (Method method : methods) {
                String name = method.getName();
                if (name.startsWith("get")) {
                    try {
                        Object invokeResult = method.invoke(entity);
                        // A getter that returns null still sends one update, which keeps the count
                        // in step with getTotal.
                        if (invokeResult == null) { // 空对象也要触发更新
                            callback.onCandidateUpdate(STATE_SMART, null);
                        } else {
                            // A non-null getter result is passed, by getter name, to a handler
                            // from EntityHandlerFactory, and that handler receives the shared
                            // listener.
                            EntityHandlerFactory.createHandler(name, dialogue, entity).handle(imeInfo, callback);
                        }
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException exception) {
                        Logger.logError("SmartCandidateMgr", imeInfo, "parseChatNluResult invoke entity method Exception");
                        Logger.logDebug("SmartCandidateMgr", imeInfo, "parseChatNluResult invoke entity method Exception : " + exception.getMessage());
                    }
                }
            }
        } else {
            Logger.logInfo("SmartCandidateMgr", imeInfo, "parseChatNluResult nlu result entity is empty.");
        }
    }

    /**
     * 解析返回的意图数据
     *
     * @param imeInfo  输入框的信息
     * @param response 服务器返回数据
     * @param callback 回调
     */
    private void parseIntentions(ImeInfo imeInfo, NluResponse response, ICandidateListener callback) {
        List<Intention> intentions = response.getIntentions();
        if (!Tools.isEmptyList(intentions)) {
            List<String> names = new ArrayList<>(intentions.size());
            IIntentionCandidateHandler intentionCandidateHandler = null;
            // The names of all intentions are recorded in SmartCandidateCache, but only the first
            // one with a local handler is parsed. Later intentions are only recorded.
            boolean done = false; // 遇到第一个有效意图就结束
            for (Intention intention : intentions) {
                names.add(intention.getName());
                if (!done) {
                    // 还没找到
                    intentionCandidateHandler = IntentionHandlerFactory.create(intention.getName());
                    if (intentionCandidateHandler != null) {
                        intentionCandidateHandler.parse(imeInfo, intention, callback);
                        done = true;
                    }
                }
            }
            SmartCandidateCache.setRecentWords(names);
            // intentionCandidateHandler stays null only when no intention had a handler.
            // DefaultIntentionHandler then parses with a null imeInfo and a null intention, so the
            // intention slot counted in getTotal still gets a handler.
            if (intentionCandidateHandler == null) {
                IIntentionCandidateHandler handler = new DefaultIntentionHandler(); // default全局补刀
                handler.parse(null, null, callback);
            }
        } else {
            Logger.logInfo("SmartCandidateMgr", imeInfo, "parseChatNluResult nlu result intention is empty.");
        }
    }

    /**
     * 解析本地任务文本
     *
     * @param response nlu返回数据，可能为空
     * @return words
     */
    private List<String> parseAppNluResponse(NluResponse response) {
        // A null response gives null, which mergeWords treats as nothing to add.
        if (response == null) {
            return null;
        }

        List<String> words = new ArrayList<>(30);
        Entity entity = response.getEntity();
        if (entity != null) {
            Method[] methods = Entity.class.getDeclaredMethods();
            for (Method method : methods) {
                String name = method.getName();
                if (name.startsWith("get")) {
                    try {
                        Object invokeResult = method.invoke(entity);
                        if (invokeResult == null) {
                            continue;
                        }
                        // The handler runs with a blank ImeInfo and no listener before the words
                        // for that getter name are read from TempDictManager.
                        EntityHandlerFactory.createHandler(name, null, entity).handle(new ImeInfo(), null);
                        List<String> entityWords = TempDictManager.getEntityWords(name, entity);
                        if (entityWords != null) {
                            Logger.logDebug("SmartCandidateMgr", "parseAppNluResponse words size : " + entityWords.size());
                        }
                        mergeWords(words, entityWords);
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException exception) {
                        Logger.logError("SmartCandidateMgr", "invoke entity method Exception.");
                        Logger.logDebug("SmartCandidateMgr", "invoke entity method error : " + exception.getMessage());
                    }
                }
            }
        } else {
            Logger.logInfo("SmartCandidateMgr", "app nlu result entity is empty.");
        }
        return words;
    }

    /**
     * merge两个集合
     *
     * @param container 累积结果的集合，值会累计修改
     * @param partial   一次获取到的集合
     */
    private void mergeWords(List<String> container, List<String> partial) {
        // A null container makes this a no-op. partial is modified in place, so it must be
        // mutable. For example, container [a, b] and partial [b, c] become partial [c] and
        // container [a, b, c]. Duplicates within partial itself are kept.
        if (container == null) {
            return;
        }
        if (Tools.isEmptyList(partial)) {
            return;
        }
        // 新入参partial要先过滤
        partial.removeAll(container);
        container.addAll(partial);
    }

    /**
     * 获取意图名称
     *
     * @param item 候选词
     * @return 获取意图名称
     */
    private String getIntentionName(CandidateWord item) {
        // A null candidate or a candidate without an intention gives a null name.
        if (item == null) {
            return null;
        }
        Intention intention = item.getIntention();
        if (intention == null) {
            return null;
        }
        return intention.getName();
    }

    /**
     * 二次封装回调，为了处理异步线程等待合并的情况
     */
    private static class SmartCandidateListener implements ICandidateListener {
        /** 原回调 */
        private ICandidateMgrListener callback;
        /** 总数量 */
        private int total;
        /** 已结束数量 */
        private int completedCount = 0;
        /** 合并后的候选词集 */
        private List<CandidateWord> words = new ArrayList<>(10);
        /** 最终的更新状态 */
        private CandidateState state = STATE_SMART;
        /** 是否忽略后续结果 */
        private boolean ignoreResults;

        /**
         * When ignoreResults is true, every update is a no-op. size is the number of updates to
         * wait for before the merged result is delivered.
         */
        SmartCandidateListener(boolean ignoreResults, int size, ICandidateMgrListener callback) {
            this.callback = callback;
            this.total = size;
            this.ignoreResults = ignoreResults;
        }

        @Override
        public void onCandidateUpdate(CandidateState data, List<CandidateWord> data1) {
            // Ignored updates do not advance completedCount, so in this mode the final callback
            // never fires.
            if (ignoreResults) {
                Logger.logDebug("SmartCandidateMgr", "onParseComplete has callback already, ignore.");
                return;
            }

            // Null or empty lists still count toward completion but leave words and state
            // unchanged, and the reported state comes from the last non-empty update. For example,
            // with a total of 3 and the updates [x], null and [y], the callback receives [x, y]
            // once, after the third update.
            if (!Tools.isEmptyList(data1)) {
                // 这里可能早到，有可能迟到
                words.addAll(data1);
                state = data;
            }
            // 所有结果都返回后才回调
            completedCount++;
            // The check uses ==, so the callback fires once, when the count reaches the total.
            // Updates after that trigger no further callback.
            if (completedCount == this.total) {
                // 全部异步返回
                callback.onCandidateWordsResult(state, words);
            }
        }

        @Override
        public void onResponse(ResponseCode code, CandidateState state, List<CandidateWord> candidates) {
            // Responses bypass both counting and ignoreResults and go straight to the original
            // callback.
            callback.onCandidateWordsResponse(code, state, candidates);
        }

        @Override
        public void onSuggestions(List<String> suggestions) {
            Logger.logInfo("SmartCandidateMgr", "onDictUpdate start.");
            // Suggestions are split, deduplicated and loaded into the temporary dictionary,
            // independently of the update count.
            List<String> maxNumberWords = TempDictManager.splitAndDeduplicate(suggestions);
            TempDictManager.loadLastAppWords(maxNumberWords);
            Logger.logInfo("SmartCandidateMgr", "onDictUpdate end.");
        }
    }
}
