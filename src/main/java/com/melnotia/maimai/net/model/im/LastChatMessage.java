package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

/**
 * The last message of a conversation, for its preview (createTime in ms).
 */
public class LastChatMessage implements Serializable {
    public long createTime;
    public String content;
}
