// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither.
// A login opens Facebook's login screen for a result, which nothing on this host answers. The
// result (from the test) goes through the fragment's CallbackManager to its registered callback:
// a cancel to onCancel, else onError (no one can log in with Facebook here), unless a test's own
// call (setTestAccount) puts one Facebook account on this host, whose login succeeds.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /**
     * CallbackManagerImpl.RequestCodeOffset.Login of the SDK.
     */
    public static final int REQUEST_LOGIN = 64206;
    private static final String ACTION_LOGIN = "com.facebook.FacebookActivity";

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new ConcurrentHashMap<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    private static volatile AccessToken testAccount;

    /**
     * Test hook: the Facebook account (access token and user id) a login on this host gives; null
     * none. The app never calls it.
     */
    public static void setTestAccount(String token, String userId) {
        testAccount = token == null ? null : new AccessToken(token, userId);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * The login screen's result, handed on by the CallbackManager it was registered with.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return false;
        }
        AccessToken account = testAccount;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (account != null) {
            callback.onSuccess(new LoginResult(account));
        } else {
            callback.onError(new FacebookException("Facebook login is not available"));
        }
        return true;
    }
}
