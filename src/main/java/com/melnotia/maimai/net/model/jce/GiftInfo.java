package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A gift a user received, and how many.
 */
public class GiftInfo implements Serializable {
    public String sUrl;
    public int iGiftNum;
}
