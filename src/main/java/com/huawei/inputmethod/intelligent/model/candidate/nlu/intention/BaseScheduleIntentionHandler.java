/*
 * Turns a schedule-type NLU intention into time-range candidate words and hands them to the
 * listener within parse. Only the first attribute is decoded as a QueryScheduleAttribute. Its
 * original time text and the year of its start time select a holiday, and CalendarHelper derives
 * start and end times from that and builds the candidates. The two confirm subclasses only pass an
 * intention name to the constructor, and that name appears only in log messages.
 */
package com.huawei.inputmethod.intelligent.model.candidate.nlu.intention;

import com.google.gson.JsonElement;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.bean.config.Holidays;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.ICandidateListener;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.calendar.CalendarHelper;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.Intention;
import com.huawei.inputmethod.intelligent.model.out.nlu.intention.QueryScheduleAttribute;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.util.Calendar;
import java.util.List;

public class BaseScheduleIntentionHandler implements IIntentionCandidateHandler {
    /**
     * Logged as the candidate count when the built list is null or empty.
     */
    private static final int DEFAULT_SIZE = 0;

    private static final String TAG = "BaseScheduleIntentionHandler";

    private String intentionName;

    protected BaseScheduleIntentionHandler(String intentionName) {
        this.intentionName = intentionName;
    }

    @Override
    public void parse(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        Logger.logInfo(TAG, imeInfo, "parse " + intentionName + " intention.");
        // A null intention returns without notifying the listener at all, unlike the two cases
        // below, which report STATE_SMART with null candidates.
        if (intention == null) {
            return;
        }
        List<JsonElement> attributes = intention.getAttributes();
        if (Tools.isEmptyList(attributes)) {
            Logger.logInfo(TAG, imeInfo, intentionName + " intention attributes is empty.");
            if (listener != null) {
                listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }
        // Only the first attribute is read; any further attributes are ignored.
        QueryScheduleAttribute attribute = GsonUtil.toBean(attributes.get(0), QueryScheduleAttribute.class);
        if (attribute == null) {
            Logger.logInfo(TAG, imeInfo, intentionName + " intention attribute is null.");
            if (listener != null) {
                listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }
        String orgi = NluParser.getOriginalText(attribute.getTime());
        // The holiday lookup is keyed by the original time text plus the year of the parsed start
        // time.
        Holidays.Holiday holiday = CalendarHelper.getHoliday(orgi, getYear(attribute));
        // The end time is computed from the start time produced here, so these calls must stay in
        // this order; the near-future flag goes to both the end-time call and the
        // candidate-building call.
        long startTime = CalendarHelper.getStartTime(holiday, attribute.getTime());
        List<CandidateWord> candidates = CalendarHelper.buildCandidateWords(startTime,
                CalendarHelper.getEndTime(holiday, attribute.getTime(), startTime, attribute.getIsNearFuture()), orgi,
                attribute.getIsNearFuture());
        Logger.logDebug(TAG, imeInfo,
                intentionName + " intention candidate words size : " + (!Tools.isEmptyList(candidates) ? candidates.size()
                        : DEFAULT_SIZE));
        if (listener != null) {
            listener.onCandidateUpdate(CandidateWordPresenter.CandidateState.STATE_SMART, candidates);
        }
    }

    @Override
    public void doQuery(CandidateWord candidateWord, ICandidateListener listener) {

    }

    /**
     * Converts the start-time millis into a calendar year through Calendar.getInstance, that is,
     * in the device's default time zone and locale.
     */
    private int getYear(QueryScheduleAttribute attribute) {
        long millis = NluParser.getStartTimeMillis(attribute.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }
}
