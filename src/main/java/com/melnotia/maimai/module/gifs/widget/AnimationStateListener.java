package com.melnotia.maimai.module.gifs.widget;

/**
 * Told when a gift widget starts playing and when it stops (finished, dismissed or detached).
 */
public interface AnimationStateListener {

    void onStart();

    void onStop();
}
