package com.melnotia.maimai.roulette.notify;

import java.util.List;

/**
 * Push: one elimination round of a running roulette game. maxAnimation is the spin time in
 * seconds; the losers are the players out after this round.
 */
public class RouletteRoundNotify {
    public long gameId;
    public long roomId;
    public int round;
    public int maxAnimation;
    public List<RouletteUserInfo> losers;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RouletteRoundNotify)) return false;
        RouletteRoundNotify that = (RouletteRoundNotify) o;
        return gameId == that.gameId && roomId == that.roomId && round == that.round;
    }

    @Override
    public int hashCode() {
        return (int) (gameId * 31 + round);
    }
}
