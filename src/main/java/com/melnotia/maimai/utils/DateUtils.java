package com.melnotia.maimai.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts. Patterns are applied in the device time zone with English digits.
 */
public class DateUtils {

    /** Day, month and year, e.g. 25/12/2020. */
    public static final String DATE_FORMAT = "dd/MM/yyyy";

    /** Date and time of day, e.g. 25/12/2020 18:30. */
    public static final String TIME_PATTERN = "dd/MM/yyyy HH:mm";

    private static final String API_DATE_FORMAT = "yyyy-MM-dd";
    private static final String BIRTHDAY_FORMAT = "yyyyMMdd";
    private static final String STORE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats a point in time, or a duration below a day with "mm:ss" or "HH:mm:ss", given in
     * milliseconds.
     */
    public static String format(long millis, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (millis >= 0 && millis < 24L * 60 * 60 * 1000) {
            // A duration below a day: no zone offset applies.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(new Date(millis));
    }

    /**
     * Date and time in TIME_PATTERN.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(date);
    }

    /**
     * Time label of a message, given in milliseconds: "HH:mm" for today, "dd/MM HH:mm" for
     * another day of this year, TIME_PATTERN for earlier years.
     */
    public static String formatChatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = TIME_PATTERN;
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "dd/MM HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return format(millis, pattern);
    }

    /**
     * Parses a yyyyMMdd birthday. Parsing is lenient, so out-of-range months and days roll over.
     * Returns null for text that cannot be parsed.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Now, as stored in the local tables: yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentTime() {
        return format(System.currentTimeMillis(), STORE_TIME_FORMAT);
    }

    /**
     * The day as the server's date parameters take it: yyyy-MM-dd.
     */
    public static String toApiDate(Date date) {
        return new SimpleDateFormat(API_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * The day as shown to the user, in DATE_FORMAT.
     */
    public static String toDisplayDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
    }
}
