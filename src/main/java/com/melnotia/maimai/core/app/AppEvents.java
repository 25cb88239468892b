package com.melnotia.maimai.core.app;

import android.content.Context;

/**
 * App-wide events that UserManager handles.
 */
public class AppEvents {

    /**
     * Asks to open the voice room roomId (and its sub room, 0 for none) from the given context.
     */
    public static class EnterRoomEvent {
        public Context context;
        public long roomId;
        public long subRoomId;

        public EnterRoomEvent(Context context, long roomId, long subRoomId) {
            this.context = context;
            this.roomId = roomId;
            this.subRoomId = subRoomId;
        }
    }

    /**
     * The server no longer accepts the session; the user is logged out.
     */
    public static class SessionInvalidEvent {
    }
}
