/*
 * Result handler for the clear-like-value request from menu item 8. Any success response shows the
 * clear-success toast without checking a success flag. A failure shows the error message, or a
 * generic clear-failed toast when there is no message.
 */
package com.melnotia.maimai.module.chatroom;

import android.text.TextUtils;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ToastUtils;

class ClearLikeCallback extends HttpObserver<HttpResponse<String>> {


    final ChatRoomItemClickListener listener;

    ClearLikeCallback(ChatRoomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFailure(BaseException e) {
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showToast(e.getMessage());
        } else {
            ToastUtils.showToast(R.string.clear_failed);
        }
    }

    @Override
    protected void onSuccess(HttpResponse<String> stringHttpResponse) {
        ToastUtils.showToast(R.string.clear_success);
    }
}
