/*
 * Reopens the room for the activity captured by the status callback and redraws the floating view
 * from the current game.
 */
package com.melnotia.maimai.pk;

import com.melnotia.maimai.AppState;

class PkStatusRestore implements Runnable {

    final PkStatusCallback callback;

    PkStatusRestore(PkStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.controller.showRoomFragment(callback.activity);
        callback.controller.refreshView(AppState.currentGame);
    }
}
