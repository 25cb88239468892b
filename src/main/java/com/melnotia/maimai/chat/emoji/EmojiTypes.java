package com.melnotia.maimai.chat.emoji;

/**
 * Timing of room expressions, in milliseconds. A plain expression blocks nothing (NONE); a game
 * expression plays for BASE + EXTRA.
 */
public final class EmojiTypes {
    /**
     * How long an expression is shown on a seat.
     */
    public static final int DISPLAY_DURATION = 3000;

    public static final int NONE = 0;
    public static final int BASE = DISPLAY_DURATION;
    public static final int EXTRA = 1000;

    private EmojiTypes() {
    }
}
