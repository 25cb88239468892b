package com.melnotia.maimai.net.model.live;

/**
 * A single-chat order of a host: the visitor, duration (s), start (s since the epoch), and
 * whether it is settled (settlementStatus 0 not yet) with its diamonds.
 */
public class HostOrder {
    public long visitId;
    public String avatar;
    public String nick;
    public int orderDuration;
    public long price;
    public long startTime;
    public int settlementStatus;
    public long diamondAmount;
}
