package com.zaldatia.kkl.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and range helpers, all in the device's time zone. Texts: "yyyy-MM-dd HH:mm" (date and
 * time), "yyyy-MM-dd" (date), "yyyy-MM" (month pages), "yyyy年MM月" (month headers).
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String DATE = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";
    private static final String MONTH_TITLE = "yyyy年MM月";

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static Long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    /**
     * Epoch milliseconds given as text (e.g. "1718600000000") to "yyyy-MM-dd HH:mm"; "" if it is
     * not a number.
     */
    public static String timesTampToString(String millis) {
        long value;
        try {
            value = Long.parseLong(millis.trim());
        } catch (RuntimeException e) {
            return "";
        }
        return format(DATE_TIME, value);
    }

    /** "yyyy-MM-dd HH:mm"; dateToTimesTamp reads it back. */
    public static String timesTampToStringOfLong(long millis) {
        return format(DATE_TIME, millis);
    }

    /** "yyyy-MM-dd"; dateToTamp reads it back. */
    public static String timesTampToStringOfLongYear(long millis) {
        return format(DATE, millis);
    }

    /** The month as a header text, "yyyy年MM月" (the form dateString gives). */
    public static String timesTampToStringYear(long millis) {
        return format(MONTH_TITLE, millis);
    }

    /** "yyyy-MM-dd HH:mm" to epoch milliseconds; 0 if the text does not parse. */
    public static Long dateToTimesTamp(String date) {
        return parse(DATE_TIME, date);
    }

    /** "yyyy-MM-dd" to the epoch milliseconds of that day's 00:00; 0 if it does not parse. */
    public static Long dateToTamp(String date) {
        return parse(DATE, date);
    }

    /** 00:00 on the 1st of the month monthsBack months before the current one. */
    private static Long monthFirst(int monthsBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, -monthsBack);
        return calendar.getTimeInMillis();
    }

    /** Start of the previous month: with the current month, the last two months. */
    public static Long getTwoMonthFirst() {
        return monthFirst(1);
    }

    /** Start of the month five months back: the last six months (half a year). */
    public static Long getHalfFirst() {
        return monthFirst(5);
    }

    /** Start of the month eleven months back: the last twelve months (one year). */
    public static Long getOneFirst() {
        return monthFirst(11);
    }

    /** 00:00:00.000 on the 1st of month (1-12) of year. */
    public static Long getSupportBeginDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond (23:59:59.999 on its last day) of month (1-12) of year. */
    public static Long getSupportEndDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * The current month and the number - 1 months before it as "yyyy-MM", newest first, e.g. 3 in
     * June 2024 gives [2024-06, 2024-05, 2024-04].
     */
    public static ArrayList<String> getDateOfNumber(int number) {
        ArrayList<String> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sdf = new SimpleDateFormat(MONTH, Locale.US);
        for (int i = 0; i < number; i++) {
            months.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, -1);
        }
        return months;
    }

    /** A statement month "yyyy-MM" to its header text "yyyy年MM月", which sorts as text in date order. */
    public static String dateString(String month) {
        return format(MONTH_TITLE, parse(MONTH, month));
    }
}
