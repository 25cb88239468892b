package com.melnotia.maimai.net.model.remoteconfig;

/**
 * Remote config key "base": the hosts of each environment.
 */
public class UrlConfigItem {
    public UrlItem prod;
    public UrlItem dev;
    public UrlItem prev;
    public UrlItem test;
}
