package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1130: the host rights of the user changed.
 */
public class HostNotify implements Serializable {
    public boolean canPublishVoice;
}
