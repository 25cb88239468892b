package com.melnotia.maimai.net.model.pk;

/**
 * A user of the PK rank config.
 */
public class PKUserInfo {
    public String headPortrait;
}
