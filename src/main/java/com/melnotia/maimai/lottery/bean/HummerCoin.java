package com.melnotia.maimai.lottery.bean;

/**
 * The user's hammer count and gold after hammers were bought, posted on the event bus so the open
 * board updates its counters.
 */
public class HummerCoin {
    public int hammer;
    public long mcoin;
}
