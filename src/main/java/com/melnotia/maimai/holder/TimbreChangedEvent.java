package com.melnotia.maimai.holder;

/**
 * Posted after the current room's sound quality (timbre level) changed, so the voice engine's audio
 * mode is set again.
 */
public class TimbreChangedEvent {
}
