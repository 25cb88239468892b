package com.melnotia.maimai.events;

/**
 * Posted after the user's own party list changed (an activity published or cancelled).
 */
public class PartyListChangeEvent {
}
