package com.melnotia.maimai.chat.message;

import com.melnotia.maimai.net.model.jce.MessageNotice;

/**
 * Events that carry chat lines and chat prompts to the voice room screen.
 */
public class RoomMessageBus {

    /**
     * One chat line for the room's barrage. needScroll is true for live lines, which scroll the
     * list to the new line; replayed history sets it to false.
     */
    public static class RoomMessageEvent {
        private MessageNotice message;
        public boolean needScroll = true;

        public RoomMessageEvent(MessageNotice message) {
            this.message = message;
        }

        public MessageNotice getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "RoomMessageEvent{message=" + message + ", needScroll=" + needScroll + "}";
        }
    }

    /**
     * A minute after entering a room whose owner the user does not follow: prompt to follow the
     * owner of room roomId.
     */
    public static class FocusMeEvent {
        public long roomId;

        public FocusMeEvent(long roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * Two minutes after entering room roomId: invite a listener to take a seat.
     */
    public static class ChatOnMicEvent {
        public long roomId;

        public ChatOnMicEvent(long roomId) {
            this.roomId = roomId;
        }
    }
}
