package com.melnotia.maimai.events;

/**
 * Posted after the user cancelled one of their party activities.
 */
public class PartyCancelEvent {
}
