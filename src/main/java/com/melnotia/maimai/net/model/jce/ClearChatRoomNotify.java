package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1201: the room's chat was cleared.
 */
public class ClearChatRoomNotify implements Serializable {

}
