package com.melnotia.maimai.tarot.notify;

import java.util.List;

/**
 * Push: one round of a running tarot game. players are the ones still in after the round, losers
 * the ones out so far; the last loser is the one this round eliminates.
 */
public class TarotRoundNotify {
    public long gameId;
    public long roomId;
    public int round;
    public List<TarotUserInfo> players;
    public List<TarotUserInfo> losers;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TarotRoundNotify)) return false;
        TarotRoundNotify that = (TarotRoundNotify) o;
        return gameId == that.gameId && roomId == that.roomId && round == that.round;
    }

    @Override
    public int hashCode() {
        return (int) (gameId * 31 + round);
    }
}
