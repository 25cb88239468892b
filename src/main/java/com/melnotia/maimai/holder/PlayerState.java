/*
 * Pairs a PlayerInfo with a selected flag; the one-argument constructor leaves selected at its
 * default of false.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.pk.PlayerInfo;

public class PlayerState {
    public boolean selected = false;
    public PlayerInfo player;

    public PlayerState(PlayerInfo player) {
        this.player = player;
    }

    public PlayerState(PlayerInfo player, boolean selected) {
        this.player = player;
        this.selected = selected;
    }
}
