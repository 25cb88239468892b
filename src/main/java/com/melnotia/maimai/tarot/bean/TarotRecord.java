package com.melnotia.maimai.tarot.bean;

/**
 * One line of the user's tarot history: when (seconds), whether the user won (result 1) and what
 * happened.
 */
public class TarotRecord {
    private long createTime;
    private int result;
    private String message;

    public long getCreateTime() {
        return createTime;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
