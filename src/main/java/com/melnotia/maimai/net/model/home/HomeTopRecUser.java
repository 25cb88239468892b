package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/**
 * The user of a top-row entry.
 */
public class HomeTopRecUser implements Serializable {
    public long userid;
    public String nick;
    public String avatar;
}
