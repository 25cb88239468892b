package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

/**
 * A private chat conversation (gid) of user uid with its title and last message.
 */
public class Conversation implements Serializable {
    public String gid;
    public long uid;
    public String name;
    public LastChatMessage last;
}
