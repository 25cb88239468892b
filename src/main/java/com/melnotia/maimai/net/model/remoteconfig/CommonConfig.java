package com.melnotia.maimai.net.model.remoteconfig;

/**
 * Remote config key "commons".
 */
public class CommonConfig {
    public boolean enableSnapchat;
}
