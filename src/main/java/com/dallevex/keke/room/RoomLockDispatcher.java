package com.dallevex.keke.room;

import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;

/**
 * Hands a room lock change (WS 1109) to the room screen, which shows it as a chat line.
 */
public class RoomLockDispatcher {

    public static void dispatch(RoomLockNotify notify) {
        if (notify == null) {
            return;
        }
        EventMessages.post(new RoomEvents.RoomLockEvent(notify));
    }
}
