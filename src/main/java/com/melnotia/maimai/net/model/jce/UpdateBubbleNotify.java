package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 120001: a user's chat bubble changed.
 */
public class UpdateBubbleNotify implements Serializable {
    public long uid;
    public long chatBubbleId;
}
