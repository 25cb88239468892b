package com.melnotia.maimai.net.http;

/**
 * Reply of /config/support/advert/getConfig: the splash advert, or null when none is running.
 * utils.AdvertConfigManager reads it.
 */
public class AdvertConfigRsp {
    public AdvertConfig advertConfig;
}
