package com.melnotia.maimai.net.model.live;

/**
 * A host's single-chat income summary (/room/chat/single/getHostIncome).
 */
public class HostIncome {
    public long thisWeek;
    public long lastWeek;
    public long thisMonth;
    public String avgScore;
}
