package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.jce.RoomLockNotify;

public class RoomEvents {
    /**
     * Wraps a RoomLockNotify so it travels as its own type.
     */
    public static class RoomLockEvent {
        public RoomLockNotify notify;

        public RoomLockEvent(RoomLockNotify notification) {
            this.notify = notification;
        }
    }

    public static class RoomRefreshSignal { }

    /**
     * Plain record; its fields are public and stay writable after construction.
     */
    public static class NotificationRecord {
        public String title;
        public long time;
        public int code;

        public NotificationRecord(String title, long time, int code) {
            this.title = title;
            this.time = time;
            this.code = code;
        }
    }

    /**
     * Pairs a count with a timestamp; neither value is checked.
     */
    public static class TimedCount {
        public long timestamp;
        public int count;

        public TimedCount(long timestamp, int count) {
            this.timestamp = timestamp;
            this.count = count;
        }
    }

    /**
     * Empty marker types; each carries only its class.
     */
    public static class RoomKickSignal { }
    public static class RoomMuteSignal { }
    public static class RoomLeaveSignal { }
    public static class RoomEnterSignal { }
    public static class RoomCloseSignal { }

    /**
     * The local user's mic or room state changed; the mic button is drawn again.
     */
    public static class RoomStateChangedEvent { }

    /**
     * The sound effect button was pressed; the sound effect dialog opens.
     */
    public static class SoundEffectEvent { }

    /**
     * Checks the float-window permission before the room edit dialog; asks for it when missing.
     */
    public static class FloatPermissionEvent { }

    public static class ShowEditDialogEvent { }

    public static class NoticeDialogEvent { }

    public static class BarrageEvent { }

    /**
     * The broadcast button of the room was pressed.
     */
    public static class OpenBroadcastEvent { }

    public static class ShowChatGameTeamDialogEvent { }

    /**
     * Asks the room screen to explain that the record-audio permission is missing.
     */
    public static class ShowNoRecordPermissionDialogEvent { }

    public static class NoRecordPermissionDialogDismissEvent { }
}
