package com.melnotia.maimai.net.websocket.im;

import android.content.Context;

/**
 * What the IM layer asks of the app around it; set with WebSocketManager.setImApi.
 */
public interface IMApi {

    void gotoUserZone(Context context, long uid);
}
