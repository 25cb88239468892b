package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * A lucky-dip gift and the gifts it can give.
 */
public class LuckyGiftBean implements Serializable {
    public Gift luckyDipGift;
    public List<Gift> list;
}
