package com.melnotia.maimai.net.websocket;

/**
 * A frame received from the IM websocket: its header (command and id) and its body text. The wire
 * format is described in WebSocketManager.
 */
public class WebSocketResponse {
    public final Header header;
    public final Body body;

    public WebSocketResponse(Header header, Body body) {
        this.header = header;
        this.body = body;
    }

    public static class Header {
        /**
         * A ReserveCommand code.
         */
        public int command;
        /**
         * The sender's id of this frame; an ack or reply carries the id of the frame it answers.
         */
        public int messageId;
    }

    public static class Body {
        private final String text;

        public Body(String text) {
            this.text = text == null ? "" : text;
        }

        public String string() {
            return text;
        }
    }
}
