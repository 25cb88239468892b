package com.melnotia.maimai.tarot.notify;

import java.util.List;

/**
 * Push: a player took or left a seat of the open tarot game; it carries all seated players.
 */
public class TarotUserStateNotify {
    public long gameId;
    public long roomId;
    public List<TarotUserInfo> players;
    public int maxPlayer;
}
