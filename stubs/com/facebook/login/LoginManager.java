// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither.
// No one can log in with Facebook here: a login ends in onError of the registered callbacks.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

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

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<LoginResult> callback : callbacks.values()) {
                    callback.onError(new FacebookException("Facebook login is not available"));
                }
            }
        });
    }
}
