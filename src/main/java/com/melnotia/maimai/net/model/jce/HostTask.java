package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A host's task progress in stars.
 */
public class HostTask implements Serializable {
    public long hostId;
    public int star;
    public int maxStar;
    public boolean official;
}
