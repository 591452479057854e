/*
 * Converts between epoch-millisecond timestamps or Date objects and formatted text with
 * SimpleDateFormat, making a new formatter on each call. format and parseToTimestamp take the
 * pattern from the caller and use Locale.CHINA. formatDate and parseDate fix the pattern to
 * yyyy-MM-dd HH:mm:ss and take the locale from the caller.
 */
package com.huawei.inputmethod.intelligent.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 功能描述: <br>
 * 时间格式化
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * format
     *
     * @param timestamp  timestamp
     * @param format  format
     * @return String
     */
    public static String format(long timestamp, String format) {
        // A null or empty pattern gives null; the formatter uses the default time zone.
        if (!TextUtils.isEmpty(format)) {
            return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timestamp));
        }
        return null;
    }

    /**
     * parseToTimestamp
     *
     * @param time  time
     * @param format  format
     * @return long
     */
    public static long parseToTimestamp(String time, String format) {
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(format)) {
            // -1 marks missing input, and the parse failure below returns it too.
            return -1L;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = null;

        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            Logger.logError("TimeUtil", "date2Timestamp ParseException");
            return -1L;
        }

        return date.getTime();
    }

    public static String formatDate(Date date , Locale locale) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,locale);
        return simpleDateFormat.format(date);
    }

    public static Date parseDate(String dateStr , Locale locale) {

        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,locale);
        Date date ;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            Logger.logError("TimeUtil", "getStringToDate ParseException");
            // Text that cannot be parsed gives the current time rather than null.
            return new Date();
        }
        return date;
    }


}
