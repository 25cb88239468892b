/*
 * Pairs a GameInfo with a boolean in two public fields the constructor sets.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameFlagPair {
    public GameInfo game;
    public boolean flag;

    public GameFlagPair(GameInfo game, boolean flag) {
        this.game = game;
        this.flag = flag;
    }
}
