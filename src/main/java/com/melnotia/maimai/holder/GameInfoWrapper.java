/*
 * Wraps a single GameInfo in a public, reassignable field.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.pk.GameInfo;

public class GameInfoWrapper {
    public GameInfo gameInfo;

    public GameInfoWrapper(GameInfo info) {
        this.gameInfo = info;
    }
}
