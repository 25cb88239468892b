package com.melnotia.maimai.firebase;

import android.app.Application;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.mine.MeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;

/**
 * The push token after a login: the device's token reaches the server and is stored; a refresh
 * with the same token sends it no more.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTokenTest {

    @Test
    public void theTokenIsReportedOnlyWhenItChanged() throws Exception {
        Application app = MeScreens.boot("501230071");
        MeScreens.home(app);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        BackendState.Account me = MeScreens.server.state().account(MeScreens.uid("501230071"));
        AppBoot.idle(1000);
        assertEquals(token, me.fcmToken);
        assertEquals(token, PushManager.getSavedToken());

        me.fcmToken = null;
        PushManager.refreshToken();
        AppBoot.idle(800);
        assertEquals(null, me.fcmToken);
    }
}
