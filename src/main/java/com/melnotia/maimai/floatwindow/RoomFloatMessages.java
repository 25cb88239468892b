/*
 * Event-bus payloads from the floating ball: UserIdMessage then RoomExitMessage when leaving,
 * RoomUserIdMessage when tapping to return; EmptyMessage carries nothing.
 */
package com.melnotia.maimai.floatwindow;

/**
 * 悬浮球发射到事件总线的事件类
 */
public class RoomFloatMessages {

    public static class EmptyMessage {
    }

    public static class UserIdMessage {
        public long userId;

        public UserIdMessage(long userId) {
            this.userId = userId;
        }
    }

    public static class RoomUserIdMessage {
        public long userId;

        public RoomUserIdMessage(long userId) {
            this.userId = userId;
        }
    }


    public static class RoomExitMessage {

    }

}
