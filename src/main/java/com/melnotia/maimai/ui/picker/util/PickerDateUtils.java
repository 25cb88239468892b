/*
 * Converts between Date and yyyyMMdd dates: toDateInt packs a Date's year, month and day into one
 * int using the default time zone, and parseDate reads an eight-character string strictly, giving
 * null for anything that is not a real date.
 */
package com.melnotia.maimai.ui.picker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates stored as yyyyMMdd numbers (20000131 for 31 Jan 2000).
 */
public class PickerDateUtils {

    private static final String DATE_INT_PATTERN = "yyyyMMdd";

    private PickerDateUtils() {
    }

    public static int toDateInt(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based, hence the +1: 5 Mar 2021 gives 2021*10000 + 3*100 + 5 =
        // 20210305.
        return calendar.get(Calendar.YEAR) * 10000
                + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The date of a yyyyMMdd string, or null when it is not one.
     */
    public static Date parseDate(String dateInt) {
        // Only strings of exactly eight characters go on to be parsed.
        if (dateInt == null || dateInt.length() != DATE_INT_PATTERN.length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_INT_PATTERN, Locale.US);
        // Non-lenient, so "20000230" fails instead of rolling over to 1 March.
        format.setLenient(false);
        try {
            return format.parse(dateInt);
        } catch (ParseException e) {
            return null;
        }
    }
}
