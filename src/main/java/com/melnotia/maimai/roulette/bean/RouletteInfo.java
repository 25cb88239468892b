package com.melnotia.maimai.roulette.bean;

import com.melnotia.maimai.roulette.notify.RouletteUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The roulette game of a room. State 1 is open for joining, 2 running, 3 finished; a disabled game
 * was never created or was closed. priceAmount is the prize, ticketNum the tickets a player needs,
 * ticketPrice the gold of one ticket and userTicketAmount the tickets the user holds.
 */
public class RouletteInfo implements Serializable {
    private long gameId;
    private long roomId;
    private List<RouletteUserInfo> players;
    private boolean enabled;
    private int state;
    private long priceAmount;
    private int ticket;
    private int ticketNum;
    private int maxPlayer;
    private int userTicketAmount;
    private long ticketPrice;

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<RouletteUserInfo> getPlayers() {
        return players;
    }

    public void setPlayers(List<RouletteUserInfo> players) {
        this.players = players;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(long priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(int ticketNum) {
        this.ticketNum = ticketNum;
    }

    public int getMaxPlayer() {
        return maxPlayer;
    }

    public void setMaxPlayer(int maxPlayer) {
        this.maxPlayer = maxPlayer;
    }

    public int getUserTicketAmount() {
        return userTicketAmount;
    }

    public long getTicketPrice() {
        return ticketPrice;
    }
}
