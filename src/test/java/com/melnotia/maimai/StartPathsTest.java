package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The two start paths: a fresh install goes from the splash to the login screen; an account that
 * is logged in goes from the splash to the home page with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartPathsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
    }

    /**
     * The app keeps the stored session in memory for the process: the test's session ends here, so
     * the next start begins without one.
     */
    @After
    public void tearDown() {
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    @Test
    public void freshInstallShowsSplashThenLogin() throws Exception {
        Application app = AppBoot.bootApp();
        Activity splash = AppBoot.launch(app);
        assertEquals(SplashActivity.class, splash.getClass());

        AppBoot.idle(500);
        Activity next = AppBoot.next(app);

        assertTrue(splash.isFinishing());
        assertNotNull(next);
        assertEquals(LoginMainActivity.class, next.getClass());
    }

    @Test
    public void loggedInAccountShowsHomeWithTabs() throws Exception {
        JsonObject token = logInAtBackend(966, "501234567").getAsJsonObject("token");
        Application app = AppBoot.bootApp();
        UserInfoHelper.setUid2(token.get("uid").getAsLong());
        UserInfoHelper.setToken2(token.get("token").getAsString());

        Activity splash = AppBoot.launch(app);
        AppBoot.idle(500);
        Activity next = AppBoot.next(app);

        assertTrue(splash.isFinishing());
        assertNotNull(next);
        assertEquals(HomePageActivity.class, next.getClass());
        Fragment tabs = ((FragmentActivity) next).getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        assertNotNull(tabs);
        assertTrue(tabs.isAdded() && tabs.getView() != null && tabs.getView().isShown());
    }

    /**
     * Signs in with a phone number and the SMS code the backend sent, as the SMS login screen
     * does; returns the login data (users, token {token, uid}, newUser).
     */
    private JsonObject logInAtBackend(int callingCode, String phone) throws Exception {
        post("/user/sms/send", "{\"phone\":\"" + phone + "\",\"callingCode\":" + callingCode + ",\"captcha\":\"\"}");
        String code = server.lastSmsCode(callingCode, phone);
        JsonObject reply = post("/user/login/sms",
                "{\"callingCode\":" + callingCode + ",\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}");
        return reply.getAsJsonObject("data");
    }

    private JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
