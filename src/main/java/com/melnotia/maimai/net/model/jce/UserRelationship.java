package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A relation shown on a user card; type 1 is the couple.
 */
public class UserRelationship implements Serializable {
    public UserInfo target;
    public int type;
    public String shipName;

    public String getShipName() {
        return shipName;
    }
}
