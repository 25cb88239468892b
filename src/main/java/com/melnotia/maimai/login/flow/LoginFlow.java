package com.melnotia.maimai.login.flow;

import android.content.Context;
import android.text.TextUtils;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.LaunchGotoRoomEvent;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.LoginGetUserRsp;
import com.melnotia.maimai.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

/**
 * The last step of every login, once the uid and token are stored and the IM login has started:
 * it loads the user of the stored session (POST /user/login), keeps his profile, his own room and
 * the room the home page is to open, then tells the listener. The splash runs it again, without a
 * listener, to refresh the user of a stored session.
 */
public final class LoginFlow {

    public interface LoginFlowListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * The user request in flight; a new start or a logout drops it, so a late answer never reaches
     * a listener of an earlier session.
     */
    private static Disposable request;

    private LoginFlow() {
    }

    /**
     * Without a stored session the listener gets onFailure at once. The listener may be null.
     */
    public static void start(Context context, final LoginFlowListener listener) {
        cancel();
        if (!UserInfoHelper.isLoggedIn()) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        request = MaiMaiAgent.userLogin().subscribeWith(new HttpObserver<HttpResponse<LoginGetUserRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<LoginGetUserRsp> response) {
                request = null;
                LoginGetUserRsp rsp = response.data;
                if (rsp == null || rsp.tUserInfo == null) {
                    onFailure(new BaseException(response.code, response.message));
                    return;
                }
                AppState.userInfo.set(rsp.tUserInfo);
                if (rsp.lRoomId > 0) {
                    UserInfoHelper.setMyOwnRoomId2(rsp.lRoomId);
                }
                // The room the server sends the user to after login; the home page enters it.
                if (rsp.jumpRoomId > 0) {
                    AppState.launchGotoRoomId = rsp.jumpRoomId;
                    EventMessages.postSticky(new LaunchGotoRoomEvent());
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            protected void onFailure(BaseException e) {
                request = null;
                if (listener != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        ToastUtils.showToast(e.getMessage());
                    }
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Ends the login of the current session: a user request still in flight is dropped, so its
     * answer neither stores the profile of a logged-out user nor reaches a listener.
     */
    public static void logout() {
        cancel();
    }

    private static void cancel() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }
}
