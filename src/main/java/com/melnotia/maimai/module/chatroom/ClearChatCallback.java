/*
 * Result handler for the clear-chat request sent from the confirmation dialog. A failure shows the
 * error's message when it has one. A success shows a toast only when the response's success flag
 * is set.
 */
package com.melnotia.maimai.module.chatroom;

import android.text.TextUtils;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ToastUtils;

class ClearChatCallback extends HttpObserver<HttpResponse<String>> {


    final ClearChatClickListener listener;

    ClearChatCallback(ClearChatClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFailure(BaseException e) {
        e.printStackTrace();
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    protected void onSuccess(HttpResponse<String> response) {
        // A response that arrives with success set to false shows nothing.
        if (response.success) {
            ToastUtils.showToast(R.string.succeed);
        }
    }
}
