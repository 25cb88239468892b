package com.melnotia.maimai.login.fragment;

import android.support.annotation.Nullable;

import com.melnotia.maimai.login.bean.LoginType;

/**
 * The result of a third-party sign-in fragment (Google, Facebook, Snapchat) to the login screen.
 */
public interface LoginCallBack {
    void onLoginSuccess(@Nullable LoginType loginType);

    void onLoginFail(@Nullable String errorMsg);

    void onCancel();
}
