package com.melnotia.maimai.message.chat;

/**
 * Image events of the voice room screen. The room cover upload posts
 * common.utils.Event.RoomInfoDialogBgUpdate, the event its subscriber reads.
 */
public class ImageMessages {
}
