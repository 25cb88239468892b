package com.melnotia.maimai.net.model;

/**
 * A backpack row: gift id and count.
 */
public class GiftCount {
    private int giftId;
    private int cnt;

    public int getGiftId() {
        return giftId;
    }

    public int getCnt() {
        return cnt;
    }
}
