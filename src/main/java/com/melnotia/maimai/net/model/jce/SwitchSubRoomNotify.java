package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1113: the sub-room switch of a room changed (1 open, 0/2 closed).
 */
public class SwitchSubRoomNotify implements Serializable {
    public long roomId;
    public int eSubState;
}
