package com.melnotia.maimai.message.chat;

/**
 * Image events posted by the voice room screen.
 */
public class ImageMessages {

    /**
     * A new room cover was uploaded from the local file imgPath; url is its address.
     */
    public static class CoverImageMessage {
        public String imgPath;
        public String url;

        public CoverImageMessage(String imgPath, String url) {
            this.imgPath = imgPath;
            this.url = url;
        }
    }
}
