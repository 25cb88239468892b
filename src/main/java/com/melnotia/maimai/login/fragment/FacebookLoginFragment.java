/*
 * Turns a tap on the fragment's root view into a Facebook login that asks for the public_profile
 * read permission, then hands the SDK's result to a LoginCallBack. onCreate registers a
 * FacebookCallback on a new CallbackManager. onActivityResult must pass the login screen's result
 * to that manager, or the callback never fires. onDestroy unregisters it again. Results that
 * arrive while no LoginCallBack is set are dropped.
 */
package com.melnotia.maimai.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;

import java.util.Collections;

/**
 * The Facebook button of the login screen (tag facebooklogin). A Facebook sign-in gives the
 * access token and Facebook user id of a LoginType of type 11, which goes to the registered
 * callback.
 */
public class FacebookLoginFragment extends SwipeBackFragment {
    /**
     * Created in onCreate. It routes the results that onActivityResult passes on to the callback
     * registered with LoginManager.
     */
    private CallbackManager callbackManager;
    /**
     * May be null, or set after onCreate; each result reads it at the moment the result arrives.
     */
    private LoginCallBack callBack;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_facebook_login;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A Facebook LoginType is sent even when the result or its access token is null;
                // in that case accessToken and openId are not set here.
                LoginType loginType = new LoginType();
                loginType.type = LoginType.Facebook;
                if (loginResult != null && loginResult.getAccessToken() != null) {
                    loginType.accessToken = loginResult.getAccessToken().getToken();
                    loginType.openId = loginResult.getAccessToken().getUserId();
                }
                if (callBack != null) {
                    callBack.onLoginSuccess(loginType);
                }
            }

            @Override
            public void onCancel() {
                if (callBack != null) {
                    callBack.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callBack != null) {
                    // A null error gives the callback a null message.
                    callBack.onLoginFail(error != null ? error.getMessage() : null);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no view there is nothing to attach the tap to, so no login can start.
        if (getView() == null) {
            return;
        }
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FirstClick_Facebook is logged only while the stored flag is unset, and the flag
                // is set right after. Click_Facebook is logged on every tap.
                OneTimePrefBean oneTimePref = PreferenceManager2.getOrCreate(OneTimePrefBean.class);
                if (!oneTimePref.isClickFacebook()) {
                    AnalyticsTracker.getInstance().logEvent2("FirstClick_Facebook");
                    oneTimePref.setClickFacebook(true);
                }
                AnalyticsTracker.getInstance().logEvent2("Click_Facebook");
                // Passing the fragment, not its activity, brings the login result back to this
                // fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(FacebookLoginFragment.this,
                        Collections.singletonList("public_profile"));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this call the registered FacebookCallback never learns how the login ended.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LoginManager is a singleton, so unregistering keeps it from holding this destroyed
        // fragment's callback.
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    public void registerLoginCallBack(LoginCallBack callBack) {
        this.callBack = callBack;
    }
}
