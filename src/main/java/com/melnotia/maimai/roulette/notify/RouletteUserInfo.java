package com.melnotia.maimai.roulette.notify;

import java.io.Serializable;

/**
 * One player of the roulette, as the server sends it in the game info and the notifies.
 */
public class RouletteUserInfo implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RouletteUserInfo)) return false;
        return uid == ((RouletteUserInfo) o).uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
