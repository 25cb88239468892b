package com.melnotia.maimai.holder;

/**
 * Has no fields; tells the home page to enter the room kept in AppState.launchGotoRoomId.
 */
public class LaunchGotoRoomEvent {
}
