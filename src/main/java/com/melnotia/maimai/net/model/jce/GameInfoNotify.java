package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;

/**
 * Notify 120002: the room's PK game changed.
 */
public class GameInfoNotify extends GameInfo {

}
