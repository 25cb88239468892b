/*
 * Wraps one GameInfo in a public field assigned by the constructor.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameInfoCarrier {
    public GameInfo gameInfo;

    public GameInfoCarrier(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
