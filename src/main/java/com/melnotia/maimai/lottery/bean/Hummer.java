package com.melnotia.maimai.lottery.bean;

import java.util.List;

/**
 * The frenzy-egg state the server sends (Gson): the user's hammers and lucky bags, the prize pool
 * (or, after a draw, the prizes won), the lucky coins a draw gave, the user's gold and the
 * optional activity banner.
 */
public class Hummer {
    private int hammer;
    private long luckyBag;
    private List<GiftsItem> gifts;
    private Activity activity;
    private long luckyCoin;
    private long mcoin;

    public int getHammer() {
        return hammer;
    }

    public void setHammer(int hammer) {
        this.hammer = hammer;
    }

    public long getLuckyBag() {
        return luckyBag;
    }

    public void setLuckyBag(long luckyBag) {
        this.luckyBag = luckyBag;
    }

    public List<GiftsItem> getGifts() {
        return gifts;
    }

    public Activity getActivity() {
        return activity;
    }

    public long getLuckyCoin() {
        return luckyCoin;
    }

    public void setMcoin(long mcoin) {
        this.mcoin = mcoin;
    }

    /**
     * The banner of a running activity: its picture and the page it opens.
     */
    public static class Activity {
        public String icon;
        public String url;
    }
}
