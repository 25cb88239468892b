/*
 * Receives a timbre request's outcome: the response on success, nothing on failure.
 */
package com.melnotia.maimai.utils.callback;

import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;

/**
 * MaiMai
 *
 * @description: 音色请求结果的回调
 */

public interface TimbreCallback {

    void onSuccess(MusicTimbreRsp musicTimbreRsp);

    void onFailure();


}
