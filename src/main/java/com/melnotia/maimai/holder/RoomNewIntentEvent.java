package com.melnotia.maimai.holder;

/**
 * Has no fields; tells the room banner that the voice room was opened again with a new intent, so
 * the game components it opened are closed.
 */
public class RoomNewIntentEvent {
}
