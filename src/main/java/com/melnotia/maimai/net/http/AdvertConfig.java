package com.melnotia.maimai.net.http;

/**
 * The splash advert: image, how long it shows (seconds), and where a tap leads (jumpType 1 a
 * url, 2 a user).
 */
public class AdvertConfig {
    private int showDuration;
    private String androidImg;
    private int jumpType;
    private String jumpUrl;
    private long jumpUid;

    public int getShowDuration() {
        return showDuration;
    }

    public String getAndroidImg() {
        return androidImg;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public long getJumpUid() {
        return jumpUid;
    }
}
