/*
 * Serializable snapshot of a party host's identity and level badges, read directly from its public
 * fields.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/**
 * The host of a party.
 */
public class ActivityUser implements Serializable {
    public long uid;
    public String avatar;
    public String nick;
    public short gender;
    public int aristocracyLevel;
    public String aristocracyIcon;
    public int richLevel;
    public int charmLevel;
}
