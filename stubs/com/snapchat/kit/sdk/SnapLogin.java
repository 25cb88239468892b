// Stand-in for Snap Kit Login (com.snapchat.kit.sdk), which Maven Central does not serve and which needs a
// Snap client id, the Snapchat app or Snap's OAuth servers; this host has none of them.
// No one can log in with Snapchat here: a login fails (onLoginFailed), and without a login the user
// data request is refused (401).
package com.snapchat.kit.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.snapchat.kit.sdk.core.controller.LoginStateController;
import com.snapchat.kit.sdk.core.networking.AuthTokenManager;
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnapLogin {
    private static final int HTTP_UNAUTHORIZED = 401;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<LoginStateController.OnLoginStateChangedListener> LISTENERS =
            new CopyOnWriteArrayList<>();

    private static final LoginStateController LOGIN_STATE_CONTROLLER = new LoginStateController() {
        @Override
        public void addOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
            if (listener != null && !LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }

        @Override
        public void removeOnLoginStateChangedListener(OnLoginStateChangedListener listener) {
            LISTENERS.remove(listener);
        }
    };

    private static final AuthTokenManager AUTH_TOKEN_MANAGER = new AuthTokenManager() {
        @Override
        public void revokeToken() {
            // No token is ever granted here, so there is none to forget.
        }

        @Override
        public void startTokenGrant() {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    for (LoginStateController.OnLoginStateChangedListener listener : LISTENERS) {
                        listener.onLoginFailed();
                    }
                }
            });
        }
    };

    public static AuthTokenManager getAuthTokenManager(Context context) {
        return AUTH_TOKEN_MANAGER;
    }

    public static LoginStateController getLoginStateController(Context context) {
        return LOGIN_STATE_CONTROLLER;
    }

    public static void fetchUserData(Context context, String query, Map<String, Object> variables,
                                     final FetchUserDataCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(false, HTTP_UNAUTHORIZED);
            }
        });
    }
}
