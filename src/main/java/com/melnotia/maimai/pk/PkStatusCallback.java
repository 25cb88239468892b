/*
 * Applies the server's PK status after attach. An empty reply, or a detached controller or
 * activity, hides the room. Launched, started or pking games become current and restart the
 * countdown, and the room is reopened in a later handler post. Any other state hides the room and
 * redraws the floating view.
 */
package com.melnotia.maimai.pk;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;

class PkStatusCallback extends HttpObserver<HttpResponse<GameInfo>> {

    final PkController controller;
    final BaseActivity activity;

    PkStatusCallback(PkController controller, BaseActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    protected void onFailure(BaseException e) {

    }

    @Override
    protected void onSuccess(HttpResponse<GameInfo> response) {
        if (response.data == null || controller.activity == null || activity == null) {
            controller.hideRoomFragment();
            return;
        }
        AppState.currentGame = response.data;
        controller.cancelTimer();
        if (AppState.currentGame.isLaunchPk() || AppState.currentGame.isStart() || AppState.currentGame.isPking()) {
            controller.startPkTimer();
            // The restore is posted rather than run inline; a cancelTimer before it runs drops it,
            // because cancelTimer clears the handler.
            controller.handler.post(new PkStatusRestore(this));
        } else {
            controller.hideRoomFragment();
            controller.refreshView(AppState.currentGame);
        }
    }
}
