package com.melnotia.maimai.service.room;

/**
 * Room events posted by the voice room screen.
 */
public class RoomMessages {

    /**
     * A new room background image was uploaded; url is its address.
     */
    public static class BackgroundImageMessage {
        public String url;

        public BackgroundImageMessage(String url) {
            this.url = url;
        }
    }
}
