package com.melnotia.maimai.tarot.bean;

import java.io.Serializable;

/**
 * A gift of a tarot prize pack: picture, name and price in gold.
 */
public class Gift implements Serializable {
    private String url;
    private String giftName;
    private long price;

    public String getUrl() {
        return url;
    }

    public String getGiftName() {
        return giftName;
    }

    public long getPrice() {
        return price;
    }
}
