/*
 * Holds four room mini-game switches as plain int fields with getters and setters.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

/**
 * 房间内小游戏的开关
 */

public class RoomGameConfig implements Serializable{
    /**
     * All four are ints rather than booleans and this class gives no meaning to their values, so
     * callers decide which numbers turn a game on; unset fields read as 0.
     */
    private int rouletteType;
    private int lotteryEnabled;
    private int hasLuckyBox;
    private int tarotConfig;

    public int getHasLuckyBox() {
        return hasLuckyBox;
    }

    public int getLotteryEnabled() {
        return lotteryEnabled;
    }

    public int getRouletteType() {
        return rouletteType;
    }

    public int getTarotConfig() {
        return tarotConfig;
    }

    public void setHasLuckyBox(int hasLuckyBox) {
        this.hasLuckyBox = hasLuckyBox;
    }

    public void setLotteryEnabled(int lotteryEnabled) {
        this.lotteryEnabled = lotteryEnabled;
    }

    public void setRouletteType(int rouletteType) {
        this.rouletteType = rouletteType;
    }

    public void setTarotConfig(int tarotConfig) {
        this.tarotConfig = tarotConfig;
    }
}
