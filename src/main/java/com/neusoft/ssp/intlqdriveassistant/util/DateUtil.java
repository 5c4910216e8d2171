/*
 * Converts between Date objects, millisecond times and date strings using the SimpleDateFormat
 * patterns held as constants, and tests whether two dates fall in the same week or month. The
 * string overloads of isSameWeek and isSameMonth parse "yyyy-MM-dd" text through parseString and
 * hand the millisecond values to the long overloads. They return false when either string yields
 * no date. Each method builds its own SimpleDateFormat or Calendar per call, so calls share no
 * state. Calendars use the default time zone and locale.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期转换工具类
 */
public final class DateUtil {

    public static final String TAG = "DateUtil";
    /**
     * Patterns use SimpleDateFormat letters: yyyy is the four-digit year, MM the month, dd the
     * day, HH the 24-hour hour, mm the minute and ss the second.
     */
    public static final String FORMAT_COMMON = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_COMMON_16 = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_COMMON_DAY = "yyyy-MM-dd";
    public static final String FORMAT_COMMON_DAY_POINT = "yyyy.MM.dd";
    public static final String FORMAT_COMMON_MONTH = "yyyy-MM";
    // 时间
    public static final String FORMAT_COMMON_TIME = "HH:mm:ss";
    // 简写时间
    public static final String TIME_PATTERN = "HH:mm";
    // 简化到日
    public static final String FORMAT_COMMON_DAY_SIMPLE = "yy-MM-dd";

    /**
     * Digit-only patterns with no separators; FORMAT_YYMMDDHHMM uses a two-digit year and drops
     * seconds.
     */
    public static final String FORMAT_YYYYMMDD = "yyyyMMdd";
    public static final String FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    public static final String FORMAT_YYMMDDHHMM = "yyMMddHHmm";

    /**
     * 格式化输出日期
     * 
     * @param date
     *            日期
     * @param pat
     *            格式
     * @return 返回字符型日期
     */
    public static String formatDate(Date date, String pat) {
        // A null date or pattern yields null rather than an exception, so callers must check the
        // result.
        if (date == null || pat == null) {
            return null;
        }
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. An
        // invalid pattern throws IllegalArgumentException here, which is not caught.
        DateFormat dateFormat = new SimpleDateFormat(pat);
        return dateFormat.format(date).toString();
    }

    /**
     * 将指定的日期字符串value以指定的格式parsePattern解析,并返回日期类型
     * 
     * @param value
     * @param parsePattern
     */
    public static Date parseString(String value, String parsePattern) {
        // Stays null when either argument is null or parsing fails, so a null result covers both
        // cases.
        Date returnDate = null;
        if (value != null && parsePattern != null) {
            DateFormat dateFormat = new SimpleDateFormat(parsePattern);
            try {
                // DateFormat parsing is lenient by default, so an out-of-range field rolls over
                // instead of failing; month 13 becomes January of the next year.
                returnDate = dateFormat.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return returnDate;
    }

    /**
     * 将指定的日期字符串value以指定的oldPattern格式解析，然后转化为newPattern格式
     * 
     * @param oldPattern
     * @param newPattern
     * @param value
     */
    public static String convertDateString(String oldPattern, String newPattern,
                                          String value) {
        // The empty string, never null, is returned for null or empty arguments and for text that
        // does not parse.
        String strDate = "";
        if (oldPattern != null && newPattern != null && value != null
                && ! "".equals(oldPattern) && ! "".equals(newPattern)
                && ! "".equals(value)) {
            SimpleDateFormat sdfold = new SimpleDateFormat(oldPattern);
            SimpleDateFormat sdfnew = new SimpleDateFormat(newPattern);
            try {
                // The value is read with oldPattern and rewritten with newPattern. For example,
                // with yyyyMMdd and yyyy-MM-dd, eight digits come back with dashes after the year
                // and the month.
                Date d = sdfold.parse(value);
                strDate = sdfnew.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return strDate;
    }

    // 按年月日时分秒得到毫秒时间，解析失败或秒数超出int范围时返回-1
    public static long setTime(String year, String month, String date,
                               String hour, String minute, String second) {
        long time = -1;
        long timeInt = 0;
        try {

            // getInstance starts at the current time, but every field down to the millisecond is
            // overwritten below. The result therefore depends only on the arguments and the
            // default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            // Calendar months are zero-based, so the text "1" becomes 0, January. A null or
            // non-numeric argument throws NumberFormatException, which the catch turns into the -1
            // result.
            calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(date));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
            calendar.set(Calendar.SECOND, Integer.parseInt(second));
            // Clearing milliseconds makes identical inputs always give identical results.
            calendar.set(Calendar.MILLISECOND, 0);
            long millis = calendar.getTimeInMillis();
            // The time is checked in seconds against Integer.MAX_VALUE (2147483647). Negative
            // times before the epoch still pass the check.
            timeInt = millis / 1000;
            if (timeInt < Integer.MAX_VALUE) {
                time = millis;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 以pattern格式返回当前日期减去time天后的时间
     * @param pattern
     * @param time
     */
    public static String getFormatedAddDateTime(String pattern, int time) {
        // The pattern is not null-checked; a null or invalid pattern throws from the constructor.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date dateBg = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateBg);
        int day = calendar.get(Calendar.DATE);
        // Subtracting from the day-of-month relies on lenient Calendar normalisation to cross
        // month and year boundaries. For example, day 3 minus 5 gives day -2, which resolves to
        // two days before the last day of the previous month. A negative time moves forward, and
        // the time of day is kept.
        calendar.set(Calendar.DATE, day - time);
        return dateFormat.format(calendar.getTime());
    }

    public static boolean isSameWeek(String string1, String string2){

        Date date1 = null;
        Date date2 = null;
        try {
            // parseString already catches ParseException and returns null, so unparseable text
            // reaches the null check below rather than the catch.
            date1 = DateUtil.parseString(string1, FORMAT_COMMON_DAY);
            date2 = DateUtil.parseString(string2, FORMAT_COMMON_DAY);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Either string failing to parse as yyyy-MM-dd means the answer is false.
        if(date1 != null && date2 != null){
            return isSameWeek(date1.getTime(), date2.getTime());
        }else {
            return false;
        }
    }

    public static boolean isSameWeek(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        // With Monday as the first day, a Sunday is grouped with the Monday to Saturday before it.
        // The week fields are computed lazily on get, so setting the first day after the time
        // still takes effect.
        cal1.setFirstDayOfWeek(Calendar.MONDAY);
        cal2.setFirstDayOfWeek(Calendar.MONDAY);
        // Positive when time1 is in the later year; the branches below handle only a one-year gap
        // across a December to January boundary.
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        // Within one year, equal week numbers are enough.
        if (0 == subYear) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)
                && 0 == cal1.get(Calendar.MONTH)) {
            // 如果12月的最后一周横跨来年第一周的话则最后一周即算做来年的第一周
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)
                && 0 == cal2.get(Calendar.MONTH)) {
            // Mirror of the previous case, with time1 in December and time2 in the following
            // January. It matches when the December date's week already reports week 1 of the next
            // year.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        // Dates more than one calendar year apart, or in different weeks, return false.
        return false;
    }

    public static boolean isSameMonth(String string1, String string2){

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = DateUtil.parseString(string1, FORMAT_COMMON_DAY);
            date2 = DateUtil.parseString(string2, FORMAT_COMMON_DAY);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(date1 != null && date2 != null){
            return isSameMonth(date1.getTime(), date2.getTime());
        }else {
            return false;
        }
    }

    /**
     * Both the year and the zero-based month must match in the default time zone. Matching months
     * in different years return false.
     */
    public static boolean isSameMonth(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (subYear == 0) {
            if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                return true;
        }
        return false;
    }
}
