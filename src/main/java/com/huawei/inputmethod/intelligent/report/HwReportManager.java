package com.huawei.inputmethod.intelligent.report;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.hianalytics.util.HiAnalyticTools;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hianalytics.v2.HiAnalyticsConf;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.KeyboardSwitcher;
import com.huawei.inputmethod.intelligent.LatinIME;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWordParam;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.ui.view.HorizontalCandidateView;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hw report manager
 */
public class HwReportManager {
    /**
     * Filled by the report calls and drained by the cache tasks on other threads.
     */
    static final ConcurrentLinkedQueue<CacheRealTimeBean> countEventCacheQueue = new ConcurrentLinkedQueue<>();
    static final ConcurrentLinkedQueue<CacheDailyBean> keyCacheQueue = new ConcurrentLinkedQueue<>();
    private static volatile HwReportManager instance = null;
    private static final Object lock = new Object();
    private String lastServerDomain;
    /**
     * Guarded by lock; while true, queue flushes are not started.
     */
    private boolean reporting = false;

    private HwReportManager() {
    }

    /**
     * Return a instance of HwReportManager
     *
     * @return HwReportManager instance
     */
    public static HwReportManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HwReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * init serverDomain
     */
    private void init(String serverDomain) {
        Logger.debug("HwReportManager:", "HwReportManager init!");
        if (TextUtils.isEmpty(serverDomain)) {
            Logger.error("HwReportManager:", "init serverDomain is empty, init failed");
            return;
        }
        // Runs only with a non-empty domain; an empty one leaves reporting uninitialised.
        HiAnalyticTools.a(ChocolateApp.getContext(), 4);

        HiAnalyticsConf.Builder builder = createConfBuilder(serverDomain);
        // init
        builder.a();
        ReportPermissionManger.getInstance().start();
    }

    /**
     * Refresh Server Domain
     */
    public void onReportDomainChanged() {
        String serverDomain = ServerConfigCahce.getHiAnalyticsServerDomain();
        if (TextUtils.isEmpty(serverDomain)) {
            Logger.error("HwReportManager:", "onReportDomainChanged domain is empty !!");
            return;
        }
        // The first call initialises; later calls refresh only when the domain differs from the
        // last one seen.
        if (!HiAnalytics.a()) {
            init(serverDomain);
        } else if (!serverDomain.equals(lastServerDomain)) {
            refresh(serverDomain);
        } else {
            Logger.debug("HwReportManager:", "onReportDomainChanged no need to refresh");
        }
        // Kept even after a failed init, so comparisons use the latest domain.
        lastServerDomain = serverDomain;
    }

    void onReportDone() {
        synchronized (lock) {
            reporting = false;
            Logger.info("HwReportManager:", "reportTimingDataInBackground report done.");
        }
    }

    /**
     * Starts reporting the cached data in the background unless a report is already running
     */
    public void reportTimingDataInBackground() {
        // Checking and setting the flag under one lock lets only one report task start at a time.
        synchronized (lock) {
            if (reporting) {
                Logger.info("HwReportManager:", "reportTimingDataInBackground is reporting, ignore.");
                return;
            }
            reporting = true;
        }
        // onReportDone() clears the flag; until then, later calls are ignored.
        TaskExecutor.getInstance().submitTask(new ReportTask());
    }

    private HiAnalyticsConf.Builder createConfBuilder(String serverDomain) {
        HiAnalyticsConf.Builder builder = new HiAnalyticsConf.Builder(ChocolateApp.getContext());
        builder.b(false);
        builder.a("");
        builder.b("");
        builder.a(0, serverDomain);
        builder.a(500);
        return builder;
    }

    /**
     * Stop Report Data
     */
    public void stopReport() {
        ReportPermissionManger.getInstance().stop();
    }

    /**
     * Report selected key name for daily report task
     *
     * @param keyName    key name
     * @param code       key code
     * @param pathsourcy click path
     */
    public void reportKeyName(String keyName, int code, int pathsourcy) {
        if (!ReportPermissionManger.isAuthorized()) {
            return;
        }
        // The key code is passed as the keyboard-type argument here.
        if (ReportUtils.isValidReport(keyName, code, pathsourcy)) {
            enqueueDailyKey(keyName, code, pathsourcy);
        }
    }

    private void refresh(String serverDomain) {
        Logger.debug("HwReportManager:", "HwReportManager refresh");
        if (TextUtils.isEmpty(serverDomain)) {
            Logger.error("HwReportManager:", "init serverDomain is empty, refresh failed");
            return;
        }

        HiAnalyticsConf.Builder builder = createConfBuilder(serverDomain);
        // update
        builder.a(false);
    }

    /**
     * Report selected key name for daily report task
     *
     * @param code          key code
     * @param keyboardType  keyboard Type
     * @param clickPathType click path type
     */
    public void reportKeyCode(int code, int keyboardType, int clickPathType) {
        if (!ReportPermissionManger.isAuthorized()) {
            return;
        }
        String keyName = ReportUtils.codeToDigit(code);
        if (ReportUtils.isValidReport(keyName, keyboardType, clickPathType)) {
            enqueueDailyKey(keyName, keyboardType, clickPathType);
        }
    }

    /**
     * Report the operation of some keys pressed
     *
     * @param keyName key name
     * @param code    key code
     * @param pathsourc  click path
     */
    public void reportKeyPress(String keyName, int code, int pathsourc) {
        if (!ReportPermissionManger.isAuthorized()) {
            return;
        }
        if (ReportUtils.isInvalidKey(keyName, code, pathsourc)) {
            return;
        }
        if (ReportUtils.isValidReport(keyName, code, pathsourc)) {
            enqueueDailyKey(keyName, code, pathsourc);
        }
    }

    private void enqueueDailyKey(String keyName, int code, int pathsourc) {
        // The bean stores the engine type derived from the code, not the code itself.
        int keyboardType = ReportUtils.toKeyboardType(code);
        CacheDailyBean cacheDailyBean = new CacheDailyBean(keyName, keyboardType, pathsourc);
        if (!keyCacheQueue.offer(cacheDailyBean)) {
            Logger.error("HwReportManager:", "Key insert failed!");
        }
        synchronized (lock) {
            // A flush starts once 50 or more keys are queued and no report is running; each new
            // key past 50 can start another task.
            if (keyCacheQueue.size() >= 50 && !reporting) {
                Logger.info("HwReportManager:", "flush keys!");
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new CacheDailyDataTask());
            }
        }
    }

    /**
     * Report function data for candidate word
     *
     * @param funcId   candidate word function id
     * @param eventCnt event count
     */
    public void reportCandidateWordFunction(int funcId, int eventCnt) {
        // only function ids 301..312 are reported here
        if (funcId >= 301 && funcId <= 312) {
            // Keyboard type -1 and expand size 0 mark an event with no keyboard or gesture data.
            enqueueRealTimeEvent(funcId, eventCnt, -1, 0, null);
        }
    }

    /**
     * Report function data for real time event report task
     *
     * @param funcId   function id
     * @param eventCnt event count
     */
    public void reportFunctionEvent(int funcId, int eventCnt) {
        // only function ids 201..222 are reported here
        if (funcId >= 201 && funcId <= 222) {
            enqueueRealTimeEvent(funcId, eventCnt, -1, 0, null);
        }
    }

    /**
     * Report function data for real time event report task
     *
     * @param funcId       function id
     * @param keyboardType keyboard type
     * @param eventCnt     event count
     */
    void reportEvent(int funcId, int keyboardType, int eventCnt) {
        // -1 means there is no keyboard type, so nothing is queued.
        if (keyboardType == -1) {
            return;
        }
        enqueueRealTimeEvent(funcId, eventCnt, keyboardType, 0, null);
    }

    private void reportGestureEvent(int type, int expandSize, CandidateScrollReport.GestureEventCount eventCount) {
        if (type == -1) {
            return;
        }
        // Gesture events are always queued as event id 600 with a count of 1.
        enqueueRealTimeEvent(600, 1, type, expandSize, eventCount);
    }

    private void enqueueRealTimeEvent(int funcId, int eventCnt, int keyboardType, int expandSize, CandidateScrollReport.GestureEventCount eventCount) {
        // Without authorisation nothing is queued, so the permission check covers every real-time
        // report.
        if (!ReportPermissionManger.isAuthorized()) {
            return;
        }
        CacheRealTimeBean cacheRealTimeBean = new CacheRealTimeBean(funcId, eventCnt, keyboardType, expandSize, eventCount);
        if (!countEventCacheQueue.offer(cacheRealTimeBean)) {
            Logger.error("HwReportManager:", "Event insert Queue failed!");
        }
        synchronized (lock) {
            // The same threshold of 50 applies as for the key queue.
            if (countEventCacheQueue.size() >= 50 && !reporting) {
                Logger.info("HwReportManager:", "flush event");
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new CacheRealTimeDataTask());
            }
        }
    }

    /**
     * Report function data for real time event report task
     *
     * @param funcId       function id
     * @param keyboardType keyboard type
     */
    public void reportSingleEvent(int funcId, int keyboardType) {
        reportEvent(funcId, keyboardType, 1);
    }

    /**
     * Report selected key name for daily report task
     *
     * @param code          key code
     * @param keyboardType  keyboard Type
     * @param clickPathType click path type
     */
    public void reportValidKeyCode(int code, int keyboardType, int clickPathType) {
        if (!ReportPermissionManger.isAuthorized()) {
            return;
        }
        String keyName = ReportUtils.codeToKeyName(code);

        // "InvalidKeyName" is the sentinel value getKeyName() returns for codes it cannot name.
        if (keyName.equals("InvalidKeyName")) {
            Logger.info("HwReportManager:", "Invalid key!!!");
        } else {
            enqueueDailyKey(keyName, keyboardType, clickPathType);
        }
    }

    /**
     * wordReportFromCandidateWord
     *
     * @param word        word
     * @param index       index
     * @param autoRecoder autoRecoder
     */
    public void wordReportFromCandidateWord(String word, int index, boolean autoRecoder) {
        if (word == null) {
            Logger.info("HwReportManager:", "wordReportFromCandidateWord word is null.");
            return;
        }
        // Only single characters that fail the multi-letter pattern are reported; path 3 means
        // auto-recorded and path 2 means not.
        if (word.length() == 1 && !Tools.matchesMultiLetterPattern(word)) {
            reportKeyPress(word, index, autoRecoder ? 3 : 2);
        }
    }

    /**
     * Report some action data when selecting candidate words
     *
     * @param word          update choose word
     * @param nClickPathIdx click path index
     * @param latinIme      Latinime object
     * @param report        CandidateScrollReport
     * @param isFirstChoice is the first choice, the last selection
     */
    public void eventReportSelectCandidateWord(CandidateWord word, int nClickPathIdx, LatinIME latinIme,
                  CandidateScrollReport.GestureEventCount report, boolean isFirstChoice) {
        if (word == null) {
            Logger.error("HwReportManager:", "eventReportSelectCandidateWord:CandidateWord is null.");
            return;
        }
        KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
        int mKeyboardID = keyboardSwitcher.getCurrentMode();
        int nSubAlphabetKeyboardID = keyboardSwitcher.getSubAlphabetKeyboardId();
        int nKeyboardEngineType = ReportUtils.toKeyboardType(mKeyboardID);
        // An unknown engine type stops the report before any event or seed update.
        if (nKeyboardEngineType == -1) {
            return;
        }
        int subFuc = ReportUtils.applyMode(nKeyboardEngineType, nSubAlphabetKeyboardID);
        // The expand size is 0 for the first choice and 1 otherwise.
        reportGestureEvent(subFuc, isFirstChoice ? 0 : 1, report);
        SeedUtil.reportSeedIfValid(word.getSeed());

        ReportFirstChoiceRate.getInstance().setChoiceRecorded(false);

        HorizontalCandidateView mHorizontalView = latinIme.getCandidateViewManager().getCurrentShowCandidateView();
        CandidateWordParam param = word.getParam();

        if (Tools.matchesMultiLetterPattern(word.getWord().toString())) {
            // Path index 0 selects 601 for words of up to 4 characters and 603 for longer ones.
            if (nClickPathIdx == 0) {
                int funcId;
                if (word.getWord().length() <= 4) {
                    funcId = 601;
                } else {
                    funcId = 603;
                }
                ReportFirstChoiceRate.getInstance().recordFirstChoice(funcId, mKeyboardID, nSubAlphabetKeyboardID);
            }
            if (isFirstChoice && param != null && param.getWidth() <= mHorizontalView.getWidth()) {
                // Gives 604 when there are no suggestions or the first one is longer than 4
                // characters, otherwise 602.
                int funcId = mHorizontalView.getSuggestions().isEmpty() ||
                        ((CandidateWord) mHorizontalView.getSuggestions().get(0)).getWord().length() > 4 ? 604 : 602;
                reportSingleEvent(funcId, subFuc);
            }
        }
        CandidateWordPresenter.CandidateState candidateState = latinIme.getCandidateState();
        if (isFirstChoice && candidateState == CandidateWordPresenter.CandidateState.STATE_PREDICT) {
            // A missing param counts as width 0, so it always fits.
            int candidateWidth = 0;
            if (param != null) {
                candidateWidth = param.getWidth();
            }
            // the selected candidate fits into the visible candidate view
            if (candidateWidth <= mHorizontalView.getWidth()) {
                reportSingleEvent(605, subFuc);
            }
        }
    }

    /**
     * Report the predictive candidate words showed up by the last input characters
     *
     * @param keyboardSwitcher keyboard Switcher
     */
    public void reportPredictCandidates(KeyboardSwitcher keyboardSwitcher) {
        // A null switcher reports nothing.
        if (keyboardSwitcher != null) {
            int mKeyboardID = keyboardSwitcher.getCurrentMode();
            int nSubAlphabetKeyboardID = keyboardSwitcher.getSubAlphabetKeyboardId();
            int nKeyboardEngineType = ReportUtils.toKeyboardType(mKeyboardID);
            int subFuc = ReportUtils.applyMode(nKeyboardEngineType, nSubAlphabetKeyboardID);
            reportSingleEvent(606, subFuc);
        }
    }

    /**
     * User Action Record
     *
     * @param funcId function id
     * @param map    Record event
     */
    public void userActionDataSend(int funcId, LinkedHashMap<String, String> map) {
        if (!ReportPermissionManger.isAuthorized()) {
            Logger.info("HwReportManager:", "unAuthorized,not userActionDataSend");
            return;
        }
        // Sends only when the analytics library is initialised; otherwise the event is lost.
        if (HiAnalytics.a()) {
            HiAnalytics.a(Integer.toString(funcId), map);
        } else {
            Logger.info("HwReportManager:", "mHiAnalyticsInstance init failed!");
        }
    }
}
