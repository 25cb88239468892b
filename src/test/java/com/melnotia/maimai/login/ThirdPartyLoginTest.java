/*
 * Tests the third-party buttons on the login screen the app shows after the splash. A test account
 * is set on GoogleSignIn or LoginManager before the screen opens. The button's sign-in activity,
 * started for a result, is answered with RESULT_OK, and the next app screen shows which branch
 * ran: the profile screen for a new user, home for a known one. The backend account found by the
 * stored token shows thirdType and openId. For a known user, setUpProfile logs in and sets a
 * profile straight over HTTP before the click. tearDown clears the test accounts and the stored
 * uid and token, which would otherwise carry over between tests.
 */
package com.melnotia.maimai.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login from the login screen the app starts on: the Google, Facebook and
 * Snapchat buttons sign in on their hosts (set up by the test), log in with the provider's
 * token (loginWithType) and lead a new user to the profile screen, a known one home. Snapchat's
 * is in SnapchatLoginTest.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThirdPartyLoginTest {

    /**
     * Set by loginScreen and used by nextScreen and post, so loginScreen runs first in each test.
     */
    private BackendServer server;
    private Application app;

    /**
     * The login screen as a fresh start shows it, after the splash.
     */
    private LoginMainActivity loginScreen() throws Exception {
        server = LoginScreens.boot();
        app = RuntimeEnvironment.getApplication();
        // Starts the app as a launcher would. The login screen comes after the splash, so its
        // intent is waited for rather than read at once.
        AppBoot.launch(app);
        Intent[] next = new Intent[1];
        LoginScreens.waitFor("the login screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        return LoginScreens.start(next[0]);
    }

    /**
     * Each provider's button is the view of a fragment found by its tag, such as "googlelogin".
     */
    private static View button(LoginMainActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    /**
     * The next screen of the app the login starts (the sign-in screens of the hosts left aside).
     */
    private Intent nextScreen() throws Exception {
        Intent[] next = new Intent[1];
        // Intents without a component are taken off the queue and passed over, so the wait ends
        // only at an intent naming an app screen.
        LoginScreens.waitFor("the next screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    @After
    public void tearDown() {
        GoogleSignIn.setTestAccount(null);
        LoginManager.setTestAccount(null, null);
        // Reset so that isLoggedIn and the stored token don't carry into the next test.
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    @Test
    public void googleSignInLogsANewUserInAndOpensTheProfileScreen() throws Exception {
        String idToken = "google-id-token-" + System.nanoTime();
        GoogleSignIn.setTestAccount(idToken);
        LoginMainActivity screen = loginScreen();
        // No remote value enables Snapchat in this test, so its button is gone.
        assertEquals(View.GONE, button(screen, "snapchatlogin").getVisibility());

        button(screen, "googlelogin").performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // An empty intent with RESULT_OK is the whole answer; whether the sign-in works depends on
        // the test account set before.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        Intent next = nextScreen();
        assertEquals(SetUserActivity.class.getName(), next.getComponent().getClassName());
        // For Google, both the from extra and the account's thirdType are 13.
        assertEquals(13, next.getIntExtra("from", 0));
        BackendState.Account account = server.state().accountByToken(UserInfoHelper.getToken2());
        assertEquals(account.uid, UserInfoHelper.getUid2());
        assertEquals(13, account.thirdType);
        assertEquals(idToken, account.openId);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLoginOfAKnownUserGoesHome() throws Exception {
        String userId = "fb-" + System.nanoTime();
        LoginManager.setTestAccount("fb-token-" + userId, userId);
        LoginMainActivity screen = loginScreen();
        // Called after loginScreen because post needs server. It uses type 11 and the same token
        // and id set on LoginManager, so the click logs into this account that already has a
        // profile.
        setUpProfile(11, "fb-token-" + userId, userId);

        button(screen, "facebooklogin").performClick();
        Intent facebook = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_OK, new Intent());

        Intent next = nextScreen();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        BackendState.Account account = server.state().accountByToken(UserInfoHelper.getToken2());
        assertEquals(11, account.thirdType);
        assertEquals(userId, account.openId);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGoogleSignInThatFailsLogsNobodyIn() throws Exception {
        // tearDown has cleared the Google test account, so this sign-in fails.
        LoginMainActivity screen = loginScreen();

        button(screen, "googlelogin").performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // A fixed idle instead of a wait, since the checks below are about what did not happen.
        AppBoot.idle(300);

        assertEquals("17: Google Play services are not available", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoHelper.isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    /**
     * The account of this provider user already has his profile: signed in and set up once, as
     * the app did on another day.
     */
    private void setUpProfile(int type, String token, String openId) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("type", type);
        login.addProperty("accessToken", token);
        login.addProperty("openId", openId);
        // The session token sits at data.token.token in the reply to the third-party login.
        String session = post("/user/login/third", login, null).getAsJsonObject("data")
                .getAsJsonObject("token").get("token").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("sNick", "Known");
        // A nickname and gender 2 set through info/init make this an account with a profile, which
        // the login then sends home.
        info.addProperty("iGender", 2);
        JsonObject body = new JsonObject();
        body.add("userInfo", info);
        post("/user/info/init", body, session);
    }

    /**
     * Posts JSON and sends the session as the mm-token cookie when one is given. The reply must
     * carry code 200, or the assertion fails, naming the path and the reply.
     */
    private JsonObject post(String path, JsonObject body, String session) throws Exception {
        Request.Builder request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString()));
        if (session != null) {
            request.header("Cookie", "mm-token=" + session);
        }
        // try-with-resources closes the response, and with it the body.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(path + ": " + reply, 200, reply.get("code").getAsInt());
            return reply;
        }
    }
}
