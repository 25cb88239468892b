package com.melnotia.maimai.net.model;

/**
 * Reply of /user/silent.
 */
public class SilentBean {
    private long silentAt;

    /**
     * The end of the mute, in seconds since the epoch (0 when not muted).
     */
    public long getSilentAtSeconds() {
        return silentAt;
    }
}
