package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1101. No caller reads a field of it.
 */
public class RoomUserMICNotify implements Serializable {

}
