package com.melnotia.maimai.tarot.notify;

import com.melnotia.maimai.tarot.bean.Gift;

import java.io.Serializable;
import java.util.List;

/**
 * A player on a tarot seat. A player is alive until eliminated; the winner's gifts are the prize
 * pack the game gave.
 */
public class TarotUserInfo implements Serializable {
    private long uid;
    private String nickname;
    private String avatar;
    private int seat;
    private boolean alive = true;
    private List<Gift> gifts;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSeat() {
        return seat;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public List<Gift> getGifts() {
        return gifts;
    }
}
