/*
 * Holds a winning-streak result: the game id, the winning player and the award.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.PlayerInfo;

import java.io.Serializable;

//连胜通知数据
public class GameIPKWinNotify implements Serializable {
    public long gameId;
    public PlayerInfo winner;
    public int award;

}
