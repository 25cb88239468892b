package com.melnotia.maimai.common.utils;

/**
 * Events posted on the EventBus between screens and dialogs.
 */
public class Event {

    /**
     * A new room cover picked for the edit-room-info dialog: the local file and its uploaded url.
     */
    public static class RoomInfoDialogBgUpdate {
        public String path;
        public String url;

        public RoomInfoDialogBgUpdate(String path, String url) {
            this.path = path;
            this.url = url;
        }
    }
}
