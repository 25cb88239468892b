/*
 * Handles the reply to a kick request. On failure it logs the error and toasts the exception's
 * message unless showServerMsg() returns true. On success it logs the reply and passes the reply
 * data and the listener's row to the fragment's onKickResult, which removes the row.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.utils.ToastUtils;

class KickRequestCallback extends HttpObserver<HttpResponse<KickRoomUsrRsp>> {
    final KickClickListener clickListener;

    KickRequestCallback(KickClickListener kickClickListener) {
        clickListener = kickClickListener;
    }

    @Override
    protected void onFailure(BaseException e) {
        Logger.tag("MaiMaiAgent").log(e, "/room/member/kick %s");
        if (!e.showServerMsg()) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    protected void onSuccess(HttpResponse<KickRoomUsrRsp> response) {
        Logger.tag("MaiMaiAgent").log("/room/member/kick %s", response);
        clickListener.fragment.onKickResult(response.data, clickListener.item);
    }
}
