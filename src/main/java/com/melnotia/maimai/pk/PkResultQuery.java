/*
 * Runnable posted ten seconds after a countdown ends. It requests that game's result from the
 * server unless the game is null, the controller is detached, or a win notify for the same game is
 * already stored.
 */
package com.melnotia.maimai.pk;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pk.GameInfo;

class PkResultQuery implements Runnable {

    final PkController controller;
    final GameInfo gameInfo;

    PkResultQuery(PkController controller, GameInfo gameInfo) {
        this.controller = controller;
        this.gameInfo = gameInfo;
    }

    @Override
    public void run() {
        if (gameInfo == null) {
            return;
        }
        if (controller.activity == null) {
            return;
        }
        if (AppState.winNotify != null && AppState.winNotify.gameId == gameInfo.gameId) {
            return;
        }
        MaiMaiAgent.pkRusult(gameInfo.gameId).subscribe(new PkResultCallback(this));
    }
}
