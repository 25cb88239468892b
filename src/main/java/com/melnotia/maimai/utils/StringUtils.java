package com.melnotia.maimai.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for null, "" or only whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0, length = text.length(); i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a blank text and for the text "null" (any case), which the server sends for unset
     * values.
     */
    public static boolean isInvalid(String text) {
        return isBlank(text) || "null".equalsIgnoreCase(text.trim());
    }

    /**
     * True when text is non-empty and holds only the digits 0-9 (no sign, no decimal point).
     */
    public static boolean isNumeric(CharSequence text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0, length = text.length(); i < length; i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
