/*
 * Handles the server response to a provider login started by LoginMainActivity. A 200 response
 * with a token whose uid is non-negative and whose token string is non-empty has both stored and
 * the new-user state recorded. It then starts the IM connection and runs LoginFlow with a
 * LoginHelperCallback, which finishes navigation. A missing or invalid token only hides the
 * loading dialog, and a failure also toasts the error message.
 */
package com.melnotia.maimai.login;

import android.text.TextUtils;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.login.flow.LoginFlow;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.utils.ToastUtils;

class LoginResultCallback extends HttpObserver<HttpResponse<LoginResultBean>> {
    /**
     * LoginHelperCallback reads this to hide loading, report events and navigate.
     */
    final LoginMainActivity activity;
    /**
     * The provider's type code is read later by LoginHelperCallback for analytics and navigation.
     */
    final LoginType loginType;

    LoginResultCallback(LoginMainActivity activity, LoginType loginType) {
        this.activity = activity;
        this.loginType = loginType;
    }

    @Override
    protected void onFailure(BaseException e) {
        activity.hideLoading();

        // failed
        if (e != null) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    protected void onSuccess(HttpResponse<LoginResultBean> response) {
        int code = response.code;
        if (code == 200) {
            if (response.data.getToken() == null) {
                activity.hideLoading();
            } else {
                LoginTokenBean token = response.data.getToken();
                if (token.getUid() < 0 || TextUtils.isEmpty(token.getToken())) {
                    activity.hideLoading();
                } else {
                    // Unlike the phone-code login, this stores only uid and token; no phone number
                    // or calling code is saved.
                    UserInfoHelper.setUid2(token.getUid());//UID
                    UserInfoHelper.setToken2(token.getToken());//TOKEN
                    final boolean newUser = response.data.isNewUser();// 是否是新用户
                    AppState.newUser = newUser;
                    WebSocketManager.getImManager().login();

                    // LoginHelperCallback receives this callback to reach the activity and login
                    // type, plus the new-user value captured here.
                    LoginFlow.start(activity.getContext(), new LoginHelperCallback(this, newUser));

                }
            }

        }

    }

}
