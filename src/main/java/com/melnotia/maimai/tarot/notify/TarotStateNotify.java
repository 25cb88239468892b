package com.melnotia.maimai.tarot.notify;

import java.util.List;

/**
 * Push: the tarot game of a room changed state. State 0 means the owner closed it, state 1 means
 * a new game opened its seats.
 */
public class TarotStateNotify {
    public int state;
    public long gameId;
    public long roomId;
    public List<TarotUserInfo> players;
    public int maxPlayer;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TarotStateNotify)) return false;
        TarotStateNotify that = (TarotStateNotify) o;
        return state == that.state && gameId == that.gameId && roomId == that.roomId;
    }

    @Override
    public int hashCode() {
        return (int) (gameId * 31 + state);
    }
}
