/*
 * Holds a room's tarot game as the info, create and seat requests return it. Its fields are filled
 * from the response, and the setters let a holder change them afterwards.
 */
package com.melnotia.maimai.tarot.bean;

import com.melnotia.maimai.tarot.notify.TarotUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The tarot game of a room. State 1 has its seats open, 2 is running, 3 finished; a disabled game
 * was never created or was closed.
 */
public class TarotInfo implements Serializable {
    /**
     * The id that the start, end and seat requests send back as gameId.
     */
    private long gameId;
    private long roomId;
    /**
     * The seated players; null until set or filled from a response.
     */
    private List<TarotUserInfo> players;
    private boolean rouletteEnable;
    private int state;
    private int maxPlayer;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<TarotUserInfo> getPlayers() {
        return players;
    }

    public void setPlayers(List<TarotUserInfo> players) {
        this.players = players;
    }

    public boolean isRouletteEnable() {
        return rouletteEnable;
    }

    public void setRouletteEnable(boolean rouletteEnable) {
        this.rouletteEnable = rouletteEnable;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMaxPlayer() {
        return maxPlayer;
    }

    public void setMaxPlayer(int maxPlayer) {
        this.maxPlayer = maxPlayer;
    }
}
