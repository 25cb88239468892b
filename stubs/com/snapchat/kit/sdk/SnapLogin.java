// Stand-in for Snap Kit Login (com.snapchat.kit.sdk), which Maven Central does not serve and which needs a
// Snap client id, the Snapchat app or Snap's OAuth servers; this host has none of them.
// No one can log in with Snapchat here: a login fails (onLoginFailed), and without a login the user
// data request is refused (401); unless a test's own call (setTestUser) puts one Snapchat user on
// this host, whose login succeeds and whose data the request then gives.
package com.snapchat.kit.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.snapchat.kit.sdk.core.controller.LoginStateController;
import com.snapchat.kit.sdk.core.networking.AuthTokenManager;
import com.snapchat.kit.sdk.login.models.MeData;
import com.snapchat.kit.sdk.login.models.UserData;
import com.snapchat.kit.sdk.login.models.UserDataResponse;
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
            loggedIn = false;
        }

        @Override
        public void startTokenGrant() {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    loggedIn = testUser != null;
                    for (LoginStateController.OnLoginStateChangedListener listener : LISTENERS) {
                        if (loggedIn) {
                            listener.onLoginSucceeded();
                        } else {
                            listener.onLoginFailed();
                        }
                    }
                }
            });
        }
    };

    private static volatile UserDataResponse testUser;
    private static volatile boolean loggedIn;

    /**
     * Test hook: the Snapchat user (external id and display name) a login on this host gives; null
     * none. The app never calls it.
     */
    public static void setTestUser(String externalId, String displayName) {
        testUser = externalId == null ? null : new UserDataResponse(new UserData(new MeData(displayName, externalId)));
    }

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
                if (loggedIn && testUser != null) {
                    callback.onSuccess(testUser);
                } else {
                    callback.onFailure(false, HTTP_UNAUTHORIZED);
                }
            }
        });
    }
}
