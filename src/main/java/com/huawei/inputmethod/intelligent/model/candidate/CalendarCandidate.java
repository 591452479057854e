/*
 * Suggests date candidates from the last 20 characters of the input, checking three cases in turn.
 * A tail of exactly four digits gives today's date and a year text. Four digits followed by one
 * escaped character gives today's date and the month names. A relative-day, month-day or weekday
 * phrase is resolved through an NLU time entity into formatted dates, weekday names and lunar
 * text. getCandidates always returns false; the helpers' results only decide which case runs. Seed
 * 213 is reported whenever the list is non-empty afterwards.
 */
package com.huawei.inputmethod.intelligent.model.candidate;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.DefaultCandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.ImeInfo;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluGetEntityRequest;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluResponse;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.Entity;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.TimeEntity;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.SeedUtil;
import com.huawei.inputmethod.intelligent.util.TextUtil;
import com.huawei.inputmethod.intelligent.util.Tools;
import com.huawei.inputmethod.intelligent.util.calendar.Lunar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarCandidate implements ICandidate {

    /**
     * Used with matches(), so the whole tail must be digits. "1234" matches, but "a1234" does not.
     */
    private static final Pattern TRAILING_DIGITS_PATTERN = Pattern.compile("\\d+$");

    /**
     * Group 1 is the digits plus the one escaped character before the end. Because the leading
     * part is lazy, all contiguous digits land in the group, so "x1234" plus the character gives a
     * 5-character group and "x12345" plus the character gives 6.
     */
    private static final Pattern YEAR_SUFFIX_PATTERN = Pattern.compile(".*?(\\d+\u5e74)$");

    /**
     * Matches one of five escaped characters, then one more, then an optional trailing character
     * at the end of the input.
     */
    private static final Pattern RELATIVE_DAY_PATTERN = Pattern.compile(
        "(?:\u524d|\u6628|\u4eca|\u660e|\u540e)\u5929\u662f?$");

    /**
     * Needs at least one character, an escaped separator, at least one more character, one of two
     * escaped characters, then an optional trailing one.
     */
    private static final Pattern MONTH_DAY_PATTERN = Pattern.compile(".+\u6708.+[\u65e5\u53f7]\u662f?$");

    /**
     * A two-character or one-character escaped prefix, then one of eight escaped characters, then
     * an optional trailing character.
     */
    private static final Pattern WEEKDAY_PATTERN = Pattern.compile(
        "(?:\u661f\u671f|\u5468)(?:\u4e00|\u4e8c|\u4e09|\u56db|\u4e94|\u516d|\u5929|\u65e5)\u662f?$");

    /**
     * Values returned by matchDateKind and switched on in addDateCandidates.
     */
    private static final int DATE_TYPE_INVALID = -1;

    private static final int DATE_TYPE_RELATIVE_DAY = 1;

    private static final int DATE_TYPE_WEEKDAY = 2;

    private static final int DATE_TYPE_MONTH_DAY = 3;

    private static final int CANDIDATE_TYPE = 47;

    /**
     * Returns true only after adding candidates. getCandidates then stops, so date phrases are not
     * tried.
     */
    private boolean addMonthCandidates(String prefix, List<CandidateWord> newCandidates) {
        Matcher matcher = YEAR_SUFFIX_PATTERN.matcher(prefix);
        boolean isYearNumMatched = matcher.matches();
        if (!isYearNumMatched) {
            return false;
        }
        String yearNumString = matcher.group(1);

        // Length 5 means exactly four digits plus the escaped character; longer digit runs are
        // rejected.
        if (TextUtils.isEmpty(yearNumString) || yearNumString.length() != 5) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        String currentDateString = ChocolateApp.getInstance()
            .getString(R.string.date_format, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        CandidateWord currentDateCandidate = new CandidateWord(currentDateString, CANDIDATE_TYPE);
        currentDateCandidate.setSeedId(214);
        // Today's date goes first, ahead of anything already in the list, and the months follow
        // after any existing entries.
        newCandidates.add(0, currentDateCandidate);

        // For the Gregorian calendar this is 11, so the loop formats month numbers 1 to 12.
        int maxMonthNum = calendar.getActualMaximum(Calendar.MONTH);
        for (int monthNum = 0; monthNum <= maxMonthNum; ++monthNum) {
            String monthString = ChocolateApp.getInstance()
                .getString(R.string.month_format, monthNum + 1);
            CandidateWord monthCandidate = new CandidateWord(monthString, CANDIDATE_TYPE);
            monthCandidate.setSeedId(214);
            newCandidates.add(monthCandidate);
        }

        return true;
    }

    /**
     * Accepts a tail of exactly four digits that is at most 50 years past the current year. It
     * then appends today's date and the year text; unlike addMonthCandidates, today's date is not
     * put first.
     */
    private boolean addYearCandidates(String prefix, List<CandidateWord> newCandidates) {
        Matcher matcher = TRAILING_DIGITS_PATTERN.matcher(prefix);
        boolean isYearNumMatched = matcher.matches();
        if (!isYearNumMatched) {
            return false;
        }
        String yearNumString = matcher.group(0);

        if (TextUtils.isEmpty(yearNumString) || yearNumString.length() != 4) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        try {
            int yearNum = Integer.parseInt(yearNumString);
            int currentYearNum = calendar.get(Calendar.YEAR);
            int futureYearRange = 50;
            int maxYearNum = currentYearNum + futureYearRange;
            if (yearNum > maxYearNum) {
                return false;
            }
        } catch (NumberFormatException e) {
            Logger.error("CalendarCandidate", "getYearNumCandidateWords NumberFormatException");
        }

        String currentDateString = ChocolateApp.getInstance()
            .getString(R.string.date_format, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        CandidateWord currentDateCandidate = new CandidateWord(currentDateString, CANDIDATE_TYPE);
        currentDateCandidate.setSeedId(214);
        newCandidates.add(currentDateCandidate);

        String yearString = ChocolateApp.getInstance().getString(R.string.year_text);
        CandidateWord yearCandidate = new CandidateWord(yearString, CANDIDATE_TYPE);
        yearCandidate.setSeedId(214);
        newCandidates.add(yearCandidate);

        return true;
    }

    /**
     * A null or empty input returns false with nothing added.
     */
    @Override
    public boolean getCandidates(ImeInfo imeInfo, List<CandidateWord> newCandidates,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (imeInfo == null || newCandidates == null) {
            return false;
        }

        String fullContent = imeInfo.getInputText();
        if (TextUtils.isEmpty(fullContent)) {
            return false;
        }

        boolean cannotShow;
        // Only the last 20 characters are matched, so a date phrase earlier in longer text is
        // ignored.
        String prefix = TextUtil.getTail(fullContent,
            20);

        cannotShow = addYearCandidates(prefix, newCandidates);
        if (cannotShow) {
            if (!newCandidates.isEmpty()) {
                SeedUtil.report(213);
            }
            return false;
        }

        cannotShow = addMonthCandidates(prefix, newCandidates);
        if (cannotShow) {
            if (!newCandidates.isEmpty()) {
                SeedUtil.report(213);
            }
            return false;
        }

        addDateCandidates(prefix, newCandidates);
        if (!newCandidates.isEmpty()) {
            SeedUtil.report(213);
        }
        return false;
    }

    /**
     * Resolves the phrase to a time through NLU, then collects strings that depend on the phrase
     * kind plus the lunar text. Each string is moved to the front of the list, so they end up in
     * reverse order: for a relative day, the lunar text comes first and the formatted date last.
     */
    private boolean addDateCandidates(String prefix, List<CandidateWord> candidates) {
        Calendar calendar = Calendar.getInstance();
        int dateType = matchDateKind(prefix);
        if (DATE_TYPE_INVALID != dateType) {
            long time = getTimeMillis(prefix);
            // 0 is the value getTimeMillis returns when NLU gives no usable time, so nothing is
            // added.
            if (time == 0) {
                return false;
            } else {
                calendar.setTimeInMillis(time);
            }
        }

        List<String> dateInfo = new ArrayList<>(10);
        // Weekday phrases skip the weekday name and month-day phrases skip the formatted date,
        // since the input already states them.
        switch (dateType) {
            case DATE_TYPE_RELATIVE_DAY:
                addFormattedDate(calendar, dateInfo);
                addWeekdayName(calendar, dateInfo);
                break;
            case DATE_TYPE_WEEKDAY:
                addFormattedDate(calendar, dateInfo);
                break;
            case DATE_TYPE_MONTH_DAY:
                addWeekdayName(calendar, dateInfo);
                break;
            default:
                return false;
        }
        addLunarCandidates(calendar, dateInfo);
        if (Tools.isEmpty(dateInfo)) {
            return false;
        }
        for (String date : dateInfo) {
            int dateLen = date.length();
            CandidateWord dateCandidate = new CandidateWord(date,
                CANDIDATE_TYPE, dateLen);
            dateCandidate.setSeedId(214);
            if (candidates.contains(dateCandidate)) {
                candidates.remove(dateCandidate);
            }
            // An existing equal candidate is removed first, so each date string appears once, at
            // the front.
            candidates.add(0, dateCandidate);
        }
        return true;
    }

    /**
     * Returns 0 for a missing response, a non-zero response code or a missing entity. Otherwise it
     * returns the start timestamp of the time entity found furthest into the text, with 0 passed
     * as the fallback.
     */
    private long getTimeMillis(String date) {
        NluResponse response = NluWrapper.getNlpEntity(new NluGetEntityRequest(date, "time"));
        long newTime = 0L;
        if (response == null) {
            return newTime;
        }
        if (response.getCode() != 0) {
            Logger.info("CalendarCandidate", "getTimeEntity nlu res code : " + response.getCode());
            return newTime;
        }

        TimeEntity timeEntity = null;
        Entity entity = response.getEntity();
        if (entity == null) {
            return newTime;
        }

        timeEntity = getLatestTime(entity);

        newTime = NluParser.getStartTimestampOr(timeEntity, newTime);
        return newTime;
    }

    private void addWeekdayName(Calendar calendar, List<String> dateInfo) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String[] weekString = ChocolateApp.getInstance()
            .getResources()
            .getStringArray(R.array.week_array);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so array index 0 is used for Sunday. The check
        // skips days the array is too short to cover.
        if (day <= weekString.length) {
            dateInfo.add(weekString[day - 1]);
        }
    }

    private void addLunarCandidates(Calendar calendar, List<String> dateInfo) {
        Lunar lunar = new Lunar(ChocolateApp.getInstance());

        int year = calendar.get(Calendar.YEAR);
        int validYearStart = 1900;
        int validYearEnd = 2050;
        // Leap-month text is added only for years 1900 to 2050 inclusive; the lunar date itself is
        // requested for any year.
        if (year >= validYearStart && year <= validYearEnd) {
            boolean isLeapMonth = lunar.isLeapMonth(calendar);
            if (isLeapMonth) {
                String dateInfoStr = lunar.getLeapMonthDate();
                if (!TextUtils.isEmpty(dateInfoStr)) {
                    dateInfo.add(dateInfoStr);
                }
            }
        }
        String lunarDate = lunar.getLunarDate(year, calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
        if (!TextUtils.isEmpty(lunarDate)) {
            dateInfo.add(lunarDate);
        }
    }

    /**
     * The checks run in this order, so input matching both the relative-day and the month-day
     * patterns is treated as a relative day.
     */
    private int matchDateKind(String fullContent) {
        if (matchesPattern(RELATIVE_DAY_PATTERN, fullContent)) {
            return DATE_TYPE_RELATIVE_DAY;
        } else if (matchesPattern(MONTH_DAY_PATTERN, fullContent)) {
            return DATE_TYPE_MONTH_DAY;
        } else if (matchesPattern(WEEKDAY_PATTERN, fullContent)) {
            return DATE_TYPE_WEEKDAY;
        } else {
            return DATE_TYPE_INVALID;
        }
    }

    /**
     * Uses find(), which relies on each pattern's trailing $ to anchor the match at the end of the
     * input.
     */
    private boolean matchesPattern(Pattern pattern, String input) {
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    private void addFormattedDate(Calendar calendar, List<String> dateInfo) {
        String formattedDate = ChocolateApp.getInstance()
            .getString(R.string.date_format, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        dateInfo.add(formattedDate);
    }

    private TimeEntity getLatestTime(Entity entity) {
        List<TimeEntity> times = entity.getTimes();
        if (Tools.isEmpty(times)) {
            return null;
        }
        TimeEntity tmp = null;
        for (TimeEntity time : times) {
            // The strict comparison keeps the first entity when offsets tie.
            if (tmp == null || tmp.getCharOffset() < time.getCharOffset()) {
                tmp = time;
            }
        }

        return tmp;
    }

    /**
     * This source uses no default words.
     */
    @Override
    public void onDefaultWord(DefaultCandidateWord defaultCandidate) {

    }

    @Override
    public boolean onSelect(CandidateWord candidate) {
        return false;
    }

    @Override
    public boolean shouldConsume(CandidateWord candidate) {
        return false;
    }
}
