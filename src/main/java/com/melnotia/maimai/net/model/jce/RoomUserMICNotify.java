package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1101.
 */
public class RoomUserMICNotify implements Serializable {

}
