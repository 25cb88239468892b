package com.melnotia.maimai.net.model;

import java.util.List;

/**
 * The gift config (/config/gift/showConfig): gifts, the ids shown in the panel and in the
 * aristocracy tab, number choices and grades.
 */
public class GiftConfig {
    public String version;
    public List<NumList> numList;
    public List<Gift> giftList;
    public List<Integer> showList;
    public List<Integer> aristocracyGiftList;
    public List<Grade> grade;
}
