package com.melnotia.maimai.module.gifs;

import android.util.SparseArray;

/**
 * Where the gift effects of the room fly to: the window position of each seat, kept up to date by
 * the seat views as they are laid out. Seat -1 is the owner's seat.
 */
public class GiftEffectHelper {

    private static final SparseArray<int[]> seatPositions = new SparseArray<>();

    private GiftEffectHelper() {
    }

    /**
     * Sets the effect target of a seat to the window position {x, y}.
     */
    public static void show(int seat, int[] position) {
        if (position == null || position.length < 2) {
            return;
        }
        synchronized (seatPositions) {
            seatPositions.put(seat, new int[]{position[0], position[1]});
        }
    }
}
