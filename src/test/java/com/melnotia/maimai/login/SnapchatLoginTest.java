package com.melnotia.maimai.login;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.snapchat.kit.sdk.SnapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;

/**
 * Snapchat login: the button is shown when remote config commons.enableSnapchat
 * says so (the fragment of the login screen hears the fetch); the Snapchat user's id and name log
 * him in (type 14) and a new user goes to the profile screen. Apart from the other providers'
 * tests: Snap's login state is one for the process, heard by every login screen started.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SnapchatLoginTest {

    @Test
    public void snapchatButtonFollowsRemoteConfigAndLogsANewUserIn() throws Exception {
        FirebaseRemoteConfig.setTestRemoteValue("commons", "{\"enableSnapchat\":true}");
        String externalId = "snap-" + System.nanoTime();
        SnapLogin.setTestUser(externalId, "Snappy");
        BackendServer server = LoginScreens.boot();
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.launch(app);
        Intent[] next = new Intent[1];
        LoginScreens.waitFor("the login screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        LoginMainActivity screen = LoginScreens.start(next[0]);
        View snapchat = screen.getSupportFragmentManager().findFragmentByTag("snapchatlogin").getView();
        assertEquals(View.VISIBLE, snapchat.getVisibility());

        snapchat.performClick();

        LoginScreens.waitFor("the profile screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        assertEquals(SetUserActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(14, next[0].getIntExtra("from", 0));
        BackendState.Account account = server.state().accountByToken(UserInfoHelper.getToken2());
        assertEquals(account.uid, UserInfoHelper.getUid2());
        assertEquals(14, account.thirdType);
        assertEquals(externalId, account.openId);
        assertEquals("Snappy", account.profile.get("sNick").getAsString());
    }
}
