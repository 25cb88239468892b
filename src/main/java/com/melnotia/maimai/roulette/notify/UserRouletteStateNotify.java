package com.melnotia.maimai.roulette.notify;

import java.util.List;

/**
 * Push: a player joined or left the open roulette game; it carries the whole player list and the
 * prize it now makes.
 */
public class UserRouletteStateNotify {
    public long gameId;
    public long roomId;
    public List<RouletteUserInfo> players;
    public long priceAmount;
    public int maxPlayer;
}
