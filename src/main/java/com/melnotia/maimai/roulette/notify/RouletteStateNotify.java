package com.melnotia.maimai.roulette.notify;

import java.util.List;

/**
 * Push: the roulette game of a room changed state. State 0 means the owner closed it, state 1
 * means a new game opened for joining (with its players, prize and ticket price).
 */
public class RouletteStateNotify {
    public int state;
    public long gameId;
    public long roomId;
    public List<RouletteUserInfo> players;
    public long priceAmount;
    public int ticket;
    public int ticketNum;
    public int maxPlayer;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RouletteStateNotify)) return false;
        RouletteStateNotify that = (RouletteStateNotify) o;
        return state == that.state && gameId == that.gameId && roomId == that.roomId;
    }

    @Override
    public int hashCode() {
        return (int) (gameId * 31 + state);
    }
}
