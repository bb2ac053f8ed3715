package com.welveza.skill.snd.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text used by the app and its server.
 *
 * Draws: date "dd-MM-yyyy", time "HH:mm:ss" (shown as "hh:mm a"). Date pickers and results:
 * "dd/MM/yyyy" (pickers may give "d/M/yyyy"). Stored and sent to the server as "yyyy-MM-dd".
 * Every pattern uses Locale.US so the digits never follow the device language.
 */
public class DateTimeFormat {

    private static final String DRAW_DATE = "dd-MM-yyyy";
    private static final String DRAW_DATE_TIME = "dd-MM-yyyy HH:mm:ss";
    private static final String SLASH_DATE = "dd/MM/yyyy";
    private static final String YMD = "yyyy-MM-dd";
    private static final String TIME_24 = "HH:mm:ss";
    private static final String TIME_AM_PM = "hh:mm a";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** Reformats text from one pattern to another; text that does not parse is returned as is. */
    private static String convert(String text, String from, String to) {
        if (text == null) {
            return "";
        }
        try {
            return format(to).format(format(from).parse(text.trim()));
        } catch (ParseException e) {
            return text;
        }
    }

    /* ---------- device clock ---------- */

    /** Today as "dd-MM-yyyy". */
    public static String getDeviceDate() {
        return format(DRAW_DATE).format(new Date());
    }

    /** Now as "HH:mm:ss". */
    public static String getDeviceTime() {
        return format(TIME_24).format(new Date());
    }

    /** Now as "dd-MM-yyyy HH:mm:ss". */
    public static String getDeviceDateTime() {
        return format(DRAW_DATE_TIME).format(new Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDeviceDateYY() {
        return format(YMD).format(new Date());
    }

    /** Today as "ddMMyyyy", used in cache file names. */
    public static String getDDMMYYYY() {
        return format("ddMMyyyy").format(new Date());
    }

    /* ---------- times ---------- */

    /** "hh:mm a" to "HH:mm:ss", for example "02:30 PM" to "14:30:00". */
    public static String time24hour(String time) {
        return convert(time, TIME_AM_PM, TIME_24);
    }

    /** "HH:mm:ss" to "hh:mm a", for example "14:30:00" to "02:30 PM". */
    public static String timeAmPm(String time) {
        return convert(time, TIME_24, TIME_AM_PM);
    }

    /**
     * Milliseconds from the first to the second "dd-MM-yyyy HH:mm:ss"; negative once the second
     * has passed. Text that does not parse gives 0.
     */
    public static long getTimeDiff(String fromDateTime, String toDateTime) {
        try {
            SimpleDateFormat sdf = format(DRAW_DATE_TIME);
            return sdf.parse(toDateTime.trim()).getTime() - sdf.parse(fromDateTime.trim()).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /* ---------- dates ---------- */

    /** Two digits for day and month values, for example 5 gives "05". */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        return "0" + c;
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /** Calendar day of week: 1 Sunday to 7 Saturday. */
    public static int getDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /** Weekday name of a "dd-MM-yyyy" draw date, for example "Monday". */
    public static String getDayText(String drawDate) {
        return convert(drawDate, DRAW_DATE, "EEEE");
    }

    /** Date as "dd-MM-yyyy". */
    public static String format_ddmmyy(Date date) {
        return format(DRAW_DATE).format(date);
    }

    /** Date as "yyyy-MM-dd". */
    public static String formatYMD(Date date) {
        return format(YMD).format(date);
    }

    /** "dd-MM-yyyy" draw date to "yyyy-MM-dd" for the server. */
    public static String format_yyyymmdd(String drawDate) {
        return convert(drawDate, DRAW_DATE, YMD);
    }

    /** "yyyy-MM-dd" from the server to the "dd-MM-yyyy" draw date. */
    public static String format_drawdate(String date) {
        return convert(date, YMD, DRAW_DATE);
    }

    /** "yyyy-MM-dd HH:mm:ss" from the server to "dd-MM-yyyy HH:mm:ss". */
    public static String format_ddmmyyhis(String dateTime) {
        return convert(dateTime, "yyyy-MM-dd HH:mm:ss", DRAW_DATE_TIME);
    }

    /**
     * Date of birth from the profile, "yyyy-MM-dd", to "dd-MM-yyyy" as the form shows it. A value
     * already in "dd-MM-yyyy" is kept; anything else gives "".
     */
    public static String formatDrawdateDMY(String date) {
        if (date == null || date.trim().isEmpty()) {
            return "";
        }
        SimpleDateFormat ymd = format(YMD);
        ymd.setLenient(false);
        try {
            return format(DRAW_DATE).format(ymd.parse(date.trim()));
        } catch (ParseException e) {
            SimpleDateFormat dmy = format(DRAW_DATE);
            dmy.setLenient(false);
            try {
                return dmy.format(dmy.parse(date.trim()));
            } catch (ParseException e1) {
                return "";
            }
        }
    }

    /** "dd/MM/yyyy" (or "d/M/yyyy") to "yyyy-MM-dd", the form the result tables store. */
    public static String format_yymmddslash(String date) {
        return convert(date, SLASH_DATE, YMD);
    }

    /** Stored "yyyy-MM-dd" to "dd/MM/yyyy" for display. */
    public static String format_showdate(String date) {
        return convert(date, YMD, SLASH_DATE);
    }

    /** "dd/MM/yyyy" result date to "dd-MM-yyyy", usable in a file name. */
    public static String format_saledate(String date) {
        String converted = convert(date, SLASH_DATE, DRAW_DATE);
        return converted.replace("/", "-");
    }

    /** "dd/MM/yyyy" (or "d/M/yyyy") to a Date; null when it does not parse. */
    public static Date changetoDate(String date) {
        try {
            return format(SLASH_DATE).parse(date.trim());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Date as "dd/MM/yyyy". */
    public static String dateFormatDD_MM_YYYY(Date date) {
        return format(SLASH_DATE).format(date);
    }

    /** Whole days from the first to the second "dd/MM/yyyy" date; 0 when either does not parse. */
    public static long getDaysBetweenDates(String fromDate, String toDate) {
        Date from = changetoDate(fromDate);
        Date to = changetoDate(toDate);
        if (from == null || to == null) {
            return 0;
        }
        return Math.round((to.getTime() - from.getTime()) / (24.0 * 60 * 60 * 1000));
    }
}
