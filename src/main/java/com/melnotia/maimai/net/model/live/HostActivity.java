package com.melnotia.maimai.net.model.live;

/**
 * Notify 1203: a party of a followed host is on.
 */
public class HostActivity {
    public ActivityItem hostActivity;
}
