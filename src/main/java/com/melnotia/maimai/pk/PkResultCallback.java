/*
 * Receives the server's answer to a delayed result query and passes it to the controller's
 * handleWinNotify. A failure is passed on as a null notify, so the room and countdown are still
 * torn down but no dialog appears. Both paths do nothing once the controller has been detached.
 */
package com.melnotia.maimai.pk;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;

class PkResultCallback extends HttpObserver<HttpResponse<GameIPKWinNotify>> {

    final PkResultQuery query;

    PkResultCallback(PkResultQuery query) {

        this.query = query;
    }

    @Override
    protected void onFailure(BaseException e) {
        Logger.debug(e, "==pk游戏结束.pkRusult==, onFailure");
        if (query.controller.activity == null) {
            return;
        }
        query.controller.handleWinNotify(null, query.gameInfo);

    }

    @Override
    protected void onSuccess(HttpResponse<GameIPKWinNotify> response) {
        Logger.debug("==pk游戏结束.pkRusult== onSuccess, gameIPKWinNotify=%s", response.data);
        if (query.controller.activity == null) {
            return;
        }
        query.controller.handleWinNotify(response.data, query.gameInfo);
    }
}
