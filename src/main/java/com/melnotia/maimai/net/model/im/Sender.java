/*
 * Holds a chat sender's uid, nickname and avatar, all settable; ChatMessage.isSelf compares this
 * uid with the logged-in user's to tell own messages apart.
 */
package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

/**
 * The sender of a chat message.
 */
public class Sender implements Serializable {
    private long uid;
    private String nickname;
    private String avatar;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
