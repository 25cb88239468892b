/*
 * Turns the outcome of a timbre request into calls on a weakly held TimbreCallback: errors become
 * onFailure and results become onSuccess. Once that callback has been garbage collected, both
 * outcomes are dropped silently.
 */
package com.melnotia.maimai.utils.timbre;

import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.utils.weakref.WeakCallbackHolder;
import com.melnotia.maimai.utils.callback.TimbreCallback;

/**
 * MaiMai
 *
 * @description: 将音色请求结果转发给弱引用持有的 TimbreCallback
 */

public class TimbreRspCallback extends WeakCallbackHolder implements ResultCallback<MusicTimbreRsp> {

    public TimbreRspCallback(TimbreCallback callback) {
        super(callback);
    }

    @Override
    public void onError(Throwable error) {
        if (getCallback() != null) {
            getCallback().onFailure();
        }
    }

    @Override
    public void onResult(MusicTimbreRsp result, boolean isFromCache) {
        // isFromCache is not passed on, so cached and fresh results reach the callback the same
        // way.
        if (getCallback() != null) {
            getCallback().onSuccess(result);
        }
    }

}
