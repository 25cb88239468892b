/*
 * Holds one GameInfo in a public field the constructor assigns.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameInfoHolder {
    public GameInfo gameInfo;

    public GameInfoHolder(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
