package com.melnotia.maimai.net.model.live;

/**
 * A host's single-chat price and switch (/room/chat/single/getConfig).
 */
public class HostPriceConfig {
    public long price;
    public boolean orderSwitch;
    public Boolean canUpdatePrice;
}
