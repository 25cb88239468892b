package com.melnotia.maimai.events;

/**
 * Posted after a party activity was published; the party lists reload on it.
 */
public class LivePublishEvent {
}
