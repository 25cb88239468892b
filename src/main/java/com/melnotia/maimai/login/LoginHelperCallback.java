/*
 * Finishes a provider login once LoginFlow reports back. The loading dialog is hidden on either
 * outcome. On success it reports analytics and LoginStateEvent with the provider's type code,
 * opens the new-user flow or the home page, and closes the login screen.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;

import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.flow.LoginFlow;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.user.login.LoginInterface;

class LoginHelperCallback implements LoginFlow.LoginFlowListener {
    final LoginResultCallback resultCallback;
    /**
     * Taken from the server's login response before LoginFlow starts.
     */
    final boolean isNewUser;
    LoginHelperCallback(LoginResultCallback cb, boolean isNewUser) {
        this.resultCallback = cb;
        this.isNewUser = isNewUser;
    }

    @Override
    public void onFailure() {
        resultCallback.activity.hideLoading();
    }

    @Override
    public void onSuccess() {
        resultCallback.activity.hideLoading();
        // Uses the LoginType's numeric code, so only codes 10, 11, 13 and 14 get provider-specific
        // analytics events.
        resultCallback.activity.reportLoginEvent(resultCallback.loginType.type);// event:登录成功
        resultCallback.activity.sendMessage(new LoginInterface.LoginStateEvent(resultCallback.loginType.type, isNewUser));
        if (isNewUser) {// 新用户

            Bundle b = new Bundle();
            b.putInt("from", resultCallback.loginType.type);


            LoginFlowNavigator.openNewUserFlow(resultCallback.activity.getContext(), b);
            AppNavigator.openNewUserPage(resultCallback.activity.getContext());
        } else {
            AppNavigator.goHomePage(resultCallback.activity.getContext());
        }

        // Called for both new and returning users once navigation has been started.
        resultCallback.activity.finishPage(false);
    }
}
