/*
 * Builds trip candidate texts from stored schedules and computes the time bounds used to query
 * them, drawing on holiday config and NLU time entities. init loads the holiday config and expands
 * each holiday keyword with every configured year prefix, which getHoliday then matches against
 * exactly. getStartTime and getEndTime take a matched holiday's dates, or else derive the bounds
 * from the entity through single-letter section codes mapped to hours of the day.
 * buildCandidateWords queries the app's trip schedules for a range, falls back to the system
 * calendar when there are none, and picks a string template accordingly.
 */
package com.huawei.inputmethod.intelligent.model.out.calendar;

import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.bean.config.Holidays;
import com.huawei.inputmethod.intelligent.model.bean.config.Holidays.Holiday;
import com.huawei.inputmethod.intelligent.model.bean.schedule.TripSchedule;
import com.huawei.inputmethod.intelligent.model.candidate.nlu.NluParser;
import com.huawei.inputmethod.intelligent.model.out.nlu.entity.TimeEntity;
import com.huawei.inputmethod.intelligent.model.storage.IntelligentDbHelper;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历联想词处理工具类
 *
 */
public class CalendarHelper {
    /**
     * Stays null until init parses the config; getHoliday returns null for every lookup
     * in that case.
     */
    private static Holidays holidays;

    private CalendarHelper() {
    }

    /**
     * 对节假日类型日历相关信息的初始化
     */
    public static void init() {
        Logger.logDebug("CalendarHelper", "init holidays.");
        // A missing or unparsable file makes toBean yield null, which is handled just below and
        // leaves holidays null.
        String json = FileUtil.readFileUnderDataDir(ChocolateApp.getInstance(), "holidays.json");
        holidays = GsonUtil.toBean(json, Holidays.class);
        if (holidays == null) {
            Logger.logError("CalendarHelper", "holidays config is empty.");
            return;
        }
        List<String> yearTexts = holidays.getYearTexts();
        if (Tools.isEmptyList(yearTexts)) {
            Logger.logError("CalendarHelper", "tear text list is empty.");
            return;
        }
        // 根据配置的年份，把节日关键字扩展为含有年份前缀的关键字，例如节日“元旦”扩展为“今年元旦”
        List<Holiday> holidayList = holidays.getHolidays();
        if (Tools.isEmptyList(holidayList)) {
            Logger.logError("CalendarHelper", "holiday list is empty.");
            return;
        }
        // Each keyword gets every year prefix appended ahead of it. For example, 2 keywords and 3
        // prefixes add 6 entries, so the list grows to 8.
        for (Holiday holiday : holidayList) {
            if (holiday == null) {
                continue;
            }
            List<String> oriTexts = holiday.getOriTexts();
            if (Tools.isEmptyList(oriTexts)) {
                continue;
            }
            List<String> newContent = new ArrayList<>(10);
            for (String text : oriTexts) {
                for (String textPre : yearTexts) {
                    newContent.add(textPre + text);
                }
            }
            // Mutates the list held by the Holiday, so getHoliday can match both plain and
            // prefixed keywords.
            oriTexts.addAll(newContent);
        }
    }

    /**
     * 根据时间类型（上午，下午，晚上），把时刻调整到相应时间类型的点
     * @param baseTime 基准时间
     * @param section 时间因子（上午，下午，晚上）
     * @return 返回调整到相应分段时间的时间戳
     */
    private static long adjustByUnit(long baseTime, String section) {
        // Maps a section code to the hour at which that part of the same day starts. An unknown
        // code returns baseTime unchanged, while a null code throws, because switch on a String
        // cannot take null.
        switch (section) {
            case "M":
                return getTimeAtHour(baseTime, 5);
            case "E":
                return getTimeAtHour(baseTime, 19);
            case "W":
                return getTimeAtHour(baseTime, 1);
            case "L":
                return getTimeAtHour(baseTime, 17);
            case "F":
                return getTimeAtHour(baseTime, 8);
            case "A":
                return getTimeAtHour(baseTime, 13);
            case "N":
                return getTimeAtHour(baseTime, 11);
            default:
                return baseTime;
        }
    }

    /**
     * 根据时间戳获取时间描述
     * @param milliseconds 指定时间戳
     * @return 返回该时间戳的时间描述
     */
    private static String formatDayLabel(long milliseconds) {
        // Both times are reduced to local midnight, so any moment on a given day compares equal to
        // that day's start. For example, 15:00 tomorrow becomes today + intervalOneDay and yields
        // the tomorrow label.
        final long intervalOneDay = 24 * 60 * 60 * 1000L;
        long target = getTimeAtHour(milliseconds, 0);
        long today = getTimeAtHour(System.currentTimeMillis(), 0);
        if (target == today) {
            return ChocolateApp.getInstance().getString(R.string.today);
        }
        if (target == today + intervalOneDay) {
            return ChocolateApp.getInstance().getString(R.string.tomorrow);
        }
        if (target == today + 2 * intervalOneDay) {
            return ChocolateApp.getInstance().getString(R.string.the_day_after_tomorrow);
        }
        // Days beyond the day after tomorrow, and any past day, fall through to a month and day
        // label with no zero padding.
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(target));
    }

    /**
     * 获取最近三天的时间戳
     * @param baseTime 基准时间戳
     * @return 基准时间当天零点后三天的时间戳
     */
    private static long threeDaysAfter(long baseTime) {
        // Counts from midnight of the base day, so a base time of 10:00 on day D gives 00:00 on
        // day D+3.
        final long intervalThreeDay = 3 * 24 * 60 * 60 * 1000L;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(baseTime);
        setDayStart(c, 0);
        return c.getTimeInMillis() + intervalThreeDay;
    }

    /**
     * 获取本周末的时间戳
     * @param baseTime 基准时间戳
     * @return 本周末的时间戳
     */
    private static long endOfWeek(long baseTime) {
        final long intervalOneDay = 24 * 60 * 60 * 1000L;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(baseTime);
        // The day-of-week field is set to its largest value within the week containing baseTime.
        // Hour 24 then rolls over to the next midnight and one more day is added. So for a week
        // that ends on a Saturday, the result is the following Monday at 00:00.
        int weekEnd = c.getActualMaximum(Calendar.DAY_OF_WEEK);
        int day = Calendar.DAY_OF_WEEK;
        c.set(day, weekEnd);
        setDayStart(c, 24);
        return c.getTimeInMillis() + intervalOneDay;
    }

    /**
     * 根据时间类型，计算并调整最佳时间
     * @param baseTime 基准时间
     * @param section 时间因子（上午，下午，晚上等）
     * @return 返回根据基准时间和时间因子计算到的近似准确时间
     */
    private static long getRelativeTime(long baseTime, String section) {
        // Unlike adjustByUnit, this maps a section to the end of a range, so the same code gives a
        // later hour here. For example, one code starts at 5 in adjustByUnit but ends at 8 here.
        // As there, the section must not be null.
        switch (section) {
            case "M":
                return getTimeAtHour(baseTime, 8);
            case "W":
                return getTimeAtHour(baseTime, 5);
            case "L":
                return getTimeAtHour(baseTime, 19);
            case "N":
                return getTimeAtHour(baseTime, 13);
            case "A":
                return getTimeAtHour(baseTime, 17);
            case "F":
                return getTimeAtHour(baseTime, 11);
            case "C":
                return endOfWeek(baseTime);
            case "D":
                // Hour 24 rolls over to 00:00 of the next day, so this is the end of the base day.
                // The next case adds one hour after that.
                return getTimeAtHour(baseTime, 24);
            case "E":
                return getTimeAtHour(baseTime, 24) + 1 * 60 * 60 * 1000L;
            case "P":
                return baseTime + 1 * 60 * 60 * 1000L;
            case "X":
                return endOfMonth(baseTime);
            case "recently":
                return threeDaysAfter(baseTime);
            case "weekend":
                return endOfWeek(baseTime);
            default:
                return baseTime + 1 * 60 * 60 * 1000L;
        }
    }

    /**
     * 设置时间戳的时分秒毫秒，保留年月日
     * @param calendar 指定时间戳
     * @param hour 小时
     */
    private static void setDayStart(Calendar calendar, int hour) {
        // Calendar is lenient by default, so an hour of 24 moves the date forward one day rather
        // than failing; endOfWeek, endOfMonth and the 24-hour case all rely on this.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 计算并返回月底时间戳
     * @param baseTime 基准时间戳
     * @return 返回该月的月底时间戳
     */
    private static long endOfMonth(long baseTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(baseTime);
        // The date is set to the month's last day and the hour to 24, so for a 30-day month the
        // result is 00:00 on the 1st of the next month.
        int monthBegin = c.getActualMaximum(Calendar.DATE);
        int date = Calendar.DATE;
        c.set(date, monthBegin);
        setDayStart(c, 24);
        return c.getTimeInMillis();
    }

    /**
     * 根据长句或短句获取行程候选项
     * @param earlyMillis 系统推荐的时间范围的起始时间
     * @param lateMillis 结束时间
     * @param originalText 原始句
     * @param longOrShort 长句或短句
     * @return 返回候选词信息
     */
    public static List<CandidateWord> buildCandidateWords(long earlyMillis, long lateMillis,
        String originalText, int longOrShort) {
        List<TripSchedule> tripSchedules = IntelligentDbHelper.getInstance().querySchedulesByTime(
            ChocolateApp.getInstance(), earlyMillis, lateMillis);
        List<CandidateWord> candidateWords = new ArrayList<>(10);
        // With no trip schedule, an empty text is replaced by the recently label only for type 1.
        // The system calendar then decides the message: nothing scheduled, or scheduled with no
        // address.
        if (tripSchedules.isEmpty()) {
            String text = originalText;
            if (TextUtils.isEmpty(text) && longOrShort == 1) {
                text = ChocolateApp.getInstance().getString(R.string.recently_text);
            }
            if (CalendarDbHelper.getInstance().queryCalendarByTime(ChocolateApp.getInstance(),
                earlyMillis, lateMillis).isEmpty()) {
                addTripCandidate(R.string.no_schedule_trip, text, null, candidateWords);
            } else {
                addTripCandidate(R.string.schedule_trip_no_address, text, null, candidateWords);
            }
        } else {
            // Only the first returned schedule is used. Its start time supplies the day label when
            // the caller gave no text, and a zero start time counts as unknown.
            TripSchedule tripSchedule = tripSchedules.get(0);
            String text = originalText;
            // The text can remain empty here when the start time is zero and the type is not 1.
            if (TextUtils.isEmpty(text)) {
                if (tripSchedule.getStartTime() != 0) {
                    text = formatDayLabel(tripSchedule.getStartTime());
                } else if (longOrShort == 1) {
                    text = ChocolateApp.getInstance().getString(R.string.recently_text);
                }
            }
            if (TextUtils.isEmpty(tripSchedule.getDestination())) {
                addTripCandidate(R.string.schedule_trip_no_address, text, null, candidateWords);
            } else {
                // A known destination yields two candidates, in this order: the template
                // candidate, then the go-back candidate.
                addTripCandidate(R.string.schedule_trip_candidate_template, text, tripSchedule.getDestination(),
                    candidateWords);
                addTripCandidate(R.string.schedule_trip_candidate_goback, text, tripSchedule.getDestination(),
                    candidateWords);
            }
        }
        return candidateWords;
    }

    /**
     * 构造并填充候选词
     * @param id 候选词文字的模板id
     * @param day 日期描述
     * @param address 旅行地点
     * @param candidateWords 候选词信息列表
     */
    private static void addTripCandidate(int id, String day, String address, List<CandidateWord> candidateWords) {
        CandidateWord candidateWord = new CandidateWord();
        // The template is formatted with the day alone when there is no address, and with the day
        // and address otherwise. This keeps the number of arguments in line with the template
        // chosen by the caller.
        if (TextUtils.isEmpty(address)) {
            candidateWord.setContent((CharSequence) ChocolateApp.getInstance().getString(id, day));
        } else {
            candidateWord.setContent((CharSequence) ChocolateApp.getInstance().getString(id, day, address));
        }
        candidateWords.add(candidateWord);
    }

    /**
     * 根据nlu获取时间
     * 优先使用时间实体解析出的时间，如果未获取到，判断时间节点原文是否带有“周末”字样，否则根据长句或短句类型判断。
     * @param timeEntity 时间实体
     * @param baseTime 当前时间
     * @param type 长句或短句
     * @return 返回经过综合处理得到的时间信息
     */
    private static long resolveTimeEntity(TimeEntity timeEntity, long baseTime, int type) {
        long timeFromEntity = NluParser.getEndTimestamp(timeEntity);
        // A zero end timestamp means the entity gave no usable end, so the end is derived from
        // baseTime instead.
        if (timeFromEntity == 0) {
            String text = NluParser.getOriginalText(timeEntity);
            String timeNode;
            if (TextUtils.isEmpty(text) || !text.endsWith("周末")) {
                timeNode = NluParser.getStartSection(timeEntity);
            } else {
                timeNode = "weekend";
            }
            // Type 1 overrides both the weekend check and the entity's section, always ending the
            // range three days after the start of the base day.
            timeFromEntity = getRelativeTime(baseTime,
                (type == 1 ? "recently" : timeNode));
        }
        return timeFromEntity;
    }

    /**
     * 获节假日配置信息
     * @param text 指定文本
     * @param year 指定年份
     * @return 返回找到的指定文本的年份下的节日配置信息
     */
    public static Holiday getHoliday(String text, int year) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (null == holidays) {
            return null;
        }
        // The year must equal the config year exactly, so lookups for any other year return null
        // even when the keyword would match.
        if (year != holidays.getYear()) {
            return null;
        }
        List<Holiday> holidayList = holidays.getHolidays();
        if (Tools.isEmptyList(holidayList)) {
            return null;
        }
        // Null holiday entries are skipped, and the first holiday whose keywords contain the text
        // wins.
        for (Holiday day : holidayList) {
            if (day == null) {
                continue;
            }
            // The match is exact, against the keyword list as expanded with year prefixes by
            // init.
            if (day.getOriTexts().contains(text)) {
                return day;
            }
        }
        return null;
    }

    /**
     * 获取指定日期指定整点的时间戳（把分秒毫秒置为0）
     * @param baseTime 指定日期
     * @param hour 小时
     * @return 返回具体时间戳
     */
    private static long getTimeAtHour(long baseTime, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTime);
        setDayStart(calendar, hour);
        return calendar.getTimeInMillis();
    }

    /**
     * 根据时间实体获取具体的开始时间时间戳
     * @param holiday 节假日信息
     * @param timeEntity 时间实体
     * @return 返回时间戳
     */
    public static long getStartTime(Holiday holiday, TimeEntity timeEntity) {
        // The holiday start is parsed as a date at local midnight. If parsing fails, the method
        // falls through to the start derived from the entity, just as it does when no holiday is
        // given.
        if (holiday != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                return simpleDateFormat.parse(holiday.getStart()).getTime();
            } catch (ParseException pe) {
                Logger.logError("CalendarHelper", "getStartTime ParseException");
            }
        }
        return CalendarHelper.adjustByUnit(NluParser.getStartTimeMillis(timeEntity),
            NluParser.getStartSection(timeEntity));
    }

    /**
     * 根据时间实体获取具体的结束时间时间戳
     * @param holiday 节假日信息
     * @param timeEntity 时间实体
     * @param baseTime 当前时间
     * @param type 长句或短句
     * @return 返回时间戳
     */
    public static long getEndTime(Holiday holiday, TimeEntity timeEntity, long baseTime, int type) {
        if (holiday != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                // One day is added to the parsed end date, so the range runs to the midnight after
                // the holiday's last day and that whole day is included. This works with the
                // calendar query's strict dtstart < end test.
                long endTime = simpleDateFormat.parse(holiday.getEnd()).getTime();
                return endTime + 24 * 60 * 60 * 1000L;
            } catch (ParseException pe) {
                Logger.logError("CalendarHelper", "getEndTime ParseException");
            }
        }
        // Reached both when there is no holiday and when the holiday's end date fails to parse.
        return  CalendarHelper.resolveTimeEntity(timeEntity, baseTime, type);
    }
}
