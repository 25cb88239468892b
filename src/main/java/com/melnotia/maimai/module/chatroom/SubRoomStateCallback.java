/*
 * Result handler for the sub-room close request. Both outcomes go to
 * ChatRoomItemClickListener.handleSubRoomResult, along with the switch held by the click listener.
 * It works like SwitchSubRoomCallback, except that it reaches the listener and the switch through
 * the click listener.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;

class SubRoomStateCallback extends HttpObserver<HttpResponse<SwitchSubRoomRsp>> {


    final ShutDownSubRoomClickListener clickListener;

    SubRoomStateCallback(ShutDownSubRoomClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onFailure(BaseException e) {
        Logger.tag("MaiMaiAgent").error(e, "/room/sub/state/update error");
        // A null rsp marks the failure, so handleSubRoomResult takes its error branch.
        clickListener.listener.handleSubRoomResult(clickListener.button, new ChatRoomEvents.SubRoomResult(null, e));
    }

    @Override
    protected void onSuccess(HttpResponse<SwitchSubRoomRsp> response) {
        Logger.tag("MaiMaiAgent").info("/room/sub/state/update %s", response);
        SwitchSubRoomRsp data = response.data;
        // Copies the HTTP code into the body, because handleSubRoomResult judges success by
        // rsp.iCode.
        data.iCode = response.code;
        clickListener.listener.handleSubRoomResult(clickListener.button, new ChatRoomEvents.SubRoomResult(data, null));
    }
}
