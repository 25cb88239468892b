package com.melnotia.maimai.utils;

import java.util.Locale;

/**
 * Short forms for counts and names.
 */
public class CountFormatter {

    /**
     * Counts below 10,000 are shown in full; larger ones with one decimal and K or M, rounded
     * down and without a trailing ".0": 9999 → "9999", 12345 → "12.3K", 1200000 → "1.2M".
     * Negative counts are shown as they are.
     */
    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return shorten(count, 1000, "K");
        }
        return shorten(count, 1000000, "M");
    }

    /**
     * Texts longer than maxLength are cut to maxLength characters and get "..." appended.
     * Null gives "".
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        int end = maxLength;
        // A surrogate pair is never split.
        if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end) + "...";
    }

    private static String shorten(long count, long unit, String suffix) {
        long tenths = count * 10 / unit;
        long whole = tenths / 10;
        long decimal = tenths % 10;
        if (decimal == 0) {
            return String.format(Locale.ENGLISH, "%d%s", whole, suffix);
        }
        return String.format(Locale.ENGLISH, "%d.%d%s", whole, decimal, suffix);
    }
}
