package com.melnotia.maimai.net.model.jce;

/**
 * The game type of a single-rand (room game emoji) request, by its int code.
 */
public final class EGameType {
    private final int value;

    private EGameType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The game type of an emoji code; 0 is a plain emoji, any other code a room game.
     */
    public static EGameType convert(int value) {
        return new EGameType(value);
    }
}
