package com.melnotia.maimai.net.model.user;

import java.io.Serializable;

/**
 * A title icon beside a name: type 1 rich level, 2 charm level, 3 aristocracy.
 */
public class UserIconBean implements Serializable {
    public String icon;
    public int type;
}
