/*
 * Converts a Gregorian date to a lunar month and day. It counts days from a fixed start date,
 * walks through LUNAR_INFO year by year and month by month, then names the result with the
 * simplified or traditional word set chosen from the locale. convert stores the month, day and
 * leap flag in fields that the naming methods read. Each public call therefore converts first, and
 * getLeapMonthDate depends on the date last passed to isLeapMonth or getLunarDate.
 */
package com.huawei.inputmethod.intelligent.util.calendar;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chinese lunar calendar for 1900 to 2100: converts a solar date to its lunar month and day
 */
public class Lunar {
    /**
     * One entry a lunar year from 1900: bits 0-3 the leap month (0 none), bits 4-15 the big
     * (30 day) months 12..1, bit 16 a big leap month.
     */
    private static final int[] LUNAR_INFO = {
        0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
        0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
        0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
        0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
        0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
        0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
        0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
        0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
        0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
        0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
        0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
        0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
        0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
        0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
        0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
        0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
        0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
        0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
        0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
        0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
        0x0d520
    };

    private static final int BASE_YEAR = 1900;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String[] SIMPLIFIED = {"\u519c\u5386", "\u95f0", "\u6708", "\u51ac", "\u814a"};

    private static final String[] TRADITIONAL = {"\u8fb2\u66c6", "\u958f", "\u6708", "\u51ac", "\u81d8"};

    private static final String NUMBERS = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341";

    /**
     * One of SIMPLIFIED or TRADITIONAL, indexed the same way: 0 prefixes a full date, 1 prefixes a
     * leap month, 2 ends a month name, and 3 and 4 start the names of months 11 and 12.
     */
    private final String[] words;

    private int lunarMonth;

    private int lunarDay;

    private boolean leap;

    public Lunar(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String script = locale.getScript();
        // Traditional words are used for a Hant script, or, with no script, for the TW, HK and MO
        // regions; any other locale gets the simplified set.
        boolean traditional = "Hant".equals(script) || (script.isEmpty()
                && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())
                || "MO".equals(locale.getCountry())));
        words = traditional ? TRADITIONAL : SIMPLIFIED;
    }

    private static int leapMonth(int year) {
        // Bits 0 to 3 of the year's entry; 0 means the year has no leap month, and since convert
        // counts months from 1, no month can match it.
        return LUNAR_INFO[year - BASE_YEAR] & 0xf;
    }

    private static int leapDays(int year) {
        return leapMonth(year) == 0 ? 0 : ((LUNAR_INFO[year - BASE_YEAR] & 0x10000) != 0 ? 30 : 29);
    }

    private static int monthDays(int year, int month) {
        // Month 1 tests 0x10000 >> 1 = 0x8000 and month 12 tests 0x10000 >> 12 = 0x10, so months
        // map to bits 15 down to 4.
        return (LUNAR_INFO[year - BASE_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int sum = 0;
        for (int month = 1; month <= 12; month++) {
            sum += monthDays(year, month);
        }
        // Twelve months of 29 or 30 days plus the leap month; e.g. 7 big months and no leap month
        // give 7 × 30 + 5 × 29 = 355.
        return sum + leapDays(year);
    }

    /**
     * Converts the solar date (month from 0); false when it is out of the table
     */
    private boolean convert(int year, int month, int day) {
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(year, month, day);
        // Whole days since the start date, exact because UTC has no daylight saving shift; e.g.
        // the start date itself gives 0, and any earlier date gives a negative count and false.
        long offset = (date.getTimeInMillis() - base.getTimeInMillis()) / DAY_MILLIS;
        if (offset < 0) {
            return false;
        }
        int lunarYear = BASE_YEAR;
        // Subtracts whole lunar years until the offset falls inside one; running off the end of
        // the table means the date is past the last year.
        while (lunarYear - BASE_YEAR < LUNAR_INFO.length && offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        if (lunarYear - BASE_YEAR >= LUNAR_INFO.length) {
            return false;
        }
        int leapMonth = leapMonth(lunarYear);
        leap = false;
        int lunarMon = 1;
        // Ends because the offset is now less than the year's days. After each ordinary month, the
        // leap month (if any) is tried next, so a leap month keeps the number of the month it
        // follows.
        while (true) {
            int days = monthDays(lunarYear, lunarMon);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (lunarMon == leapMonth) {
                if (offset < leapDays(lunarYear)) {
                    leap = true;
                    break;
                }
                offset -= leapDays(lunarYear);
            }
            lunarMon++;
        }
        lunarMonth = lunarMon;
        // Offsets count from 0, so offset 0 is day 1; e.g. offset 45 with a 30-day first month and
        // no leap month after it ends as month 2, day 16.
        lunarDay = (int) offset + 1;
        return true;
    }

    private String monthName() {
        // Months 1, 11 and 12 have names of their own; the others take the NUMBERS character at
        // index month − 1, e.g. index 4 for month 5.
        if (lunarMonth == 1) {
            return "\u6b63" + words[2];
        }
        if (lunarMonth == 11) {
            return words[3] + words[2];
        }
        if (lunarMonth == 12) {
            return words[4] + words[2];
        }
        return NUMBERS.charAt(lunarMonth - 1) + words[2];
    }

    private String dayName() {
        // Days 1 to 10, 11 to 19 and 21 to 29 each use a prefix plus a NUMBERS character, e.g. day
        // 15 takes index 4; days 20 and 30 are whole words.
        if (lunarDay <= 10) {
            return "\u521d" + NUMBERS.charAt(lunarDay - 1);
        }
        if (lunarDay < 20) {
            return "\u5341" + NUMBERS.charAt(lunarDay - 11);
        }
        if (lunarDay == 20) {
            return "\u4e8c\u5341";
        }
        if (lunarDay < 30) {
            return "\u5eff" + NUMBERS.charAt(lunarDay - 21);
        }
        return "\u4e09\u5341";
    }

    /**
     * Whether the date falls in a leap lunar month; the date is then kept for getLeapMonthDate
     */
    public boolean isLeapMonth(Calendar calendar) {
        // A date out of the table gives false, but leap keeps its earlier value, since convert
        // returns before resetting it.
        return convert(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) && leap;
    }

    /**
     * The leap month date of the date last checked, e.g. "闰二月初一"
     */
    public String getLeapMonthDate() {
        // Reads the fields left by the last convert call; empty when leap is false.
        return leap ? words[1] + monthName() + dayName() : "";
    }

    /**
     * The lunar date of a solar date, e.g. "农历正月初一"
     *
     * @param year solar year
     * @param month solar month, from 0
     * @param day day of month
     * @return lunar date, empty out of 1900 to 2100
     */
    public String getLunarDate(int year, int month, int day) {
        if (!convert(year, month, day)) {
            return "";
        }
        return words[0] + monthName() + dayName();
    }
}
