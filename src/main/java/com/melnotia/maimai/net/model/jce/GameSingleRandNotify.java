package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1200: the result of a room game emoji (dice, ...).
 */
public class GameSingleRandNotify implements Serializable {
    public RoomUserInfo tOPerator;
    public int iEmojiId;
    public int iRandNum;
}
