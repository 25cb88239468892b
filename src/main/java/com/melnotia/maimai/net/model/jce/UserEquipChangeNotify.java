package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 5101: a user's equipment (head frame, mount) in the room changed.
 */
public class UserEquipChangeNotify implements Serializable {
    public long userId;
    public RoomUserInfo info;
}
