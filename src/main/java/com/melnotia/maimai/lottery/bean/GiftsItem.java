package com.melnotia.maimai.lottery.bean;

import java.util.Objects;

/**
 * A prize of the frenzy-egg lottery, as the server sends it (Gson): its picture, how many, and
 * whether it is a fixed reward (given with every draw, never on the board). Two items are equal
 * when all three match, so a draw result finds its board cell.
 */
public class GiftsItem {
    private boolean isFixedReward;
    private String giftImg;
    private int num;

    public boolean isFixedReward() {
        return isFixedReward;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public int getNum() {
        return num;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GiftsItem)) return false;
        GiftsItem that = (GiftsItem) o;
        return isFixedReward == that.isFixedReward && num == that.num
                && Objects.equals(giftImg, that.giftImg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isFixedReward, giftImg, num);
    }

    @Override
    public String toString() {
        return "GiftsItem{isFixedReward=" + isFixedReward + ", giftImg='" + giftImg + "', num=" + num + "}";
    }
}
