package com.melnotia.maimai.roulette.bean;

/**
 * One line of the user's roulette history: when (seconds) and what happened.
 */
public class RouletteRecord {
    private long createTime;
    private String message;

    public long getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }
}
