/*
 * Result handler for the sub-room open request sent when the switch is turned on. It logs each
 * outcome and passes a SubRoomResult, with the switch it was given, to handleSubRoomResult, which
 * records the new state or flips the switch back.
 */
package com.melnotia.maimai.module.chatroom;

import com.mylhyl.circledialog.view.SwitchButton;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;

class SwitchSubRoomCallback extends HttpObserver<HttpResponse<SwitchSubRoomRsp>> {


    final ChatRoomItemClickListener listener;
    final SwitchButton button;

    SwitchSubRoomCallback(ChatRoomItemClickListener listener, SwitchButton button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    protected void onFailure(BaseException e) {
        Logger.tag("MaiMaiAgent").error(e, "/room/sub/state/update error");
        // A null rsp with the error makes handleSubRoomResult show the open-failure toast and
        // uncheck the switch.
        listener.handleSubRoomResult(button, new ChatRoomEvents.SubRoomResult(null, e));
    }

    @Override
    protected void onSuccess(HttpResponse<SwitchSubRoomRsp> response) {
        Logger.tag("MaiMaiAgent").info("/room/sub/state/update %s", response);
        SwitchSubRoomRsp data = response.data;
        // handleSubRoomResult checks rsp.iCode, so the response code is copied onto the body
        // first.
        data.iCode = response.code;
        listener.handleSubRoomResult(button, new ChatRoomEvents.SubRoomResult(data, null));
    }
}
