package com.dallevex.keke.common.text;

import android.text.SpannableString;

/**
 * Turns chat and room text into a SpannableString that callers decorate with their own spans. The
 * text keeps its length, so offsets taken from the source string stay valid on the result; null
 * gives an empty string.
 */
public class ChatTextFormatter {

    public static SpannableString format(String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
