package com.melnotia.maimai.net.http.broadcat;

/**
 * The user's broadcast prices (gold) and trumpet count.
 */
public class BroadcastData {
    public long bigBroadcastAmount;
    public long smallBroadcastAmount;
    public int trumpetNum;
}
