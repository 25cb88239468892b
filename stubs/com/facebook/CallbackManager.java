// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither. Hands activity results to the Facebook dialogs: the
// login screen's to LoginManager; no other dialog is ever opened here, so it claims no other.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return requestCode == LoginManager.REQUEST_LOGIN
                            && LoginManager.getInstance().onActivityResult(this, resultCode, data);
                }
            };
        }
    }
}
