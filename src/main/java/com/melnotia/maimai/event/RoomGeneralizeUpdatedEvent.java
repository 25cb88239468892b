package com.melnotia.maimai.event;

/**
 * Posted after RoomGeneralizeCache stored a new in-room banner list; the room banner reloads from
 * the cache on it.
 */
public class RoomGeneralizeUpdatedEvent {
}
