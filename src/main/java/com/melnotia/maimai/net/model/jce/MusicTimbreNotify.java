package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1116: the room's music timbre changed.
 */
public class MusicTimbreNotify implements Serializable {
    public long roomId;
    public int timbreLevel;
}
