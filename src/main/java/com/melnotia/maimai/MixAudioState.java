package com.melnotia.maimai;

/**
 * State of the music file mixed into the local voice stream (OpenCallManager's mix callbacks).
 */
public enum MixAudioState {
    /** A file started or resumed playing. */
    playing,
    /** The file was paused. */
    pause,
    /** The mix was stopped by the user or the room. */
    stop,
    /** The file played to its end. */
    finish
}
