/*
 * Holds backpack counts by gift id beside a gift list; a row's giftId can be looked up there with
 * new Gift(id).
 */
package com.melnotia.maimai.net.model;

import java.util.List;

/**
 * The backpack (/wallet/giftBackpack/my).
 */
public class GiftCountList {
    private List<GiftCount> rows;
    private List<Gift> giftList;

    public List<GiftCount> getRows() {
        return rows;
    }

    public List<Gift> getGiftList() {
        return giftList;
    }
}
