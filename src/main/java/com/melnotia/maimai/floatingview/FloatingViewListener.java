package com.melnotia.maimai.floatingview;

/**
 * Told by a FloatingMagnetView when it is tapped or dragged.
 */
public interface FloatingViewListener {
    void onClick(FloatingMagnetView view);

    void onMove(FloatingMagnetView view);
}
