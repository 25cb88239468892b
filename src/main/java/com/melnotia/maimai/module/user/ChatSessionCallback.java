/*
 * Handles the server's reply to a request for a chat session. A failure, an unsuccessful response
 * or an error during the hand-off reports code 1000 to the optional callback. A successful
 * response passes the conversation to ConversationSaveCallback on the io scheduler. That callback
 * reads the activity, message and callback fields from this object, and the subscription is
 * registered with the activity so it is disposed along with it.
 */
package com.melnotia.maimai.module.user;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.utils.ResultCallback;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

final class ChatSessionCallback extends HttpObserver<HttpResponse<Conversation>> {

    /**
     * May be null; every path checks it before reporting, and ConversationSaveCallback checks it
     * again before reporting 1001.
     */
    final ResultCallback<Integer, Object> callback;
    final BaseActivity activity;
    final String message;

    ChatSessionCallback(ResultCallback<Integer, Object> callback, BaseActivity activity, String message) {
        this.callback = callback;
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected void onFailure(BaseException value) {
        if (callback != null) {
            callback.onResult(1000, "");
        }
    }

    @Override
    protected void onSuccess(HttpResponse<Conversation> httpResponse) {
        if (httpResponse.success) {

            // Single.just re-emits the data that has already arrived, and observeOn moves the
            // database lookup and insert in ConversationSaveCallback onto the io scheduler.
            activity.addDisposable(Single.just(httpResponse.data)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new ConversationSaveCallback(this, httpResponse), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (callback != null) {
                                callback.onResult(1000, "");
                            }
                        }
                    }));

        } else {
            if (callback != null) {
                callback.onResult(1000, "");
            }
        }
    }
}
