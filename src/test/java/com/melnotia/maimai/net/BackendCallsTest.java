/*
 * Calls the app's own request builders (LoginApi, MaiMaiAgent) and IM websocket classes directly
 * against a BackendServer started for each test, without going through screens. boot stores the
 * server's URL config before starting the app and checks that the app's API URL picked it up;
 * tearDown logs the IM manager out and drops the event subscriber. call turns an Rx request into a
 * blocking result by subscribing the app's HttpObserver and pumping the main looper through await.
 * signUp and logIn chain the SMS, verification and password steps, and Received records the
 * TSubRsp and RoomLockNotify events posted on EventBus.
 */
package com.melnotia.maimai.net;

import com.google.gson.JsonParser;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.login.api.LoginApi;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's network classes against the backend replacement: LoginApi sign-up and
 * sign-in, MaiMaiAgent's profile calls, and the IM websocket delivering a room push onto the
 * event bus, on the app as it starts (KitoApplication applies the stored URL config).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackendCallsTest {

    private static final int CALLING_CODE = 966;
    private static final String PASSWORD = "secret123";

    private BackendServer server;
    private final Received received = new Received();

    @Before
    public void boot() throws IOException {
        server = AppBoot.backend();
        // The URL config is stored before bootApp, and the assert that follows requires
        // ServerConfig's apiUrl to equal the server's.
        AppBoot.storeUrlConfig(server);
        AppBoot.bootApp();
        assertEquals(server.apiUrl(), ServerConfig.UrlConstants.apiUrl);
    }

    @After
    public void tearDown() {
        // Logs the IM manager out, and unregisters received only when a test registered it, which
        // only the push test does.
        WebSocketManager.getImManager().logout();
        if (EventBus.getDefault().isRegistered(received)) {
            EventBus.getDefault().unregister(received);
        }
    }

    @Test
    public void registersThenLogsInWithThePassword() throws Exception {
        String phone = newPhone();
        // checkPhone answers -1 for an unknown number and 1 once that number is registered.
        assertEquals(-1, (int) call(LoginApi.checkPhone(CALLING_CODE, phone)).data);
        LoginTokenBean registered = signUp(phone);
        assertEquals(1, (int) call(LoginApi.checkPhone(CALLING_CODE, phone)).data);

        try {
            call(LoginApi.loginWithPassword(CALLING_CODE, phone, "wrong-pass"));
            fail("a wrong password was accepted");
        } catch (BaseException e) {
            // A wrong password arrives through onFailure as a BaseException carrying code 400 and
            // the server's message.
            assertEquals(400, e.getmErrCode());
            assertEquals("Incorrect phone number or password", e.getMessage());
        }
        LoginTokenBean login = call(LoginApi.loginWithPassword(CALLING_CODE, phone, PASSWORD)).data;
        assertEquals(registered.getUid(), login.getUid());
        // The login token maps to the same account, while the sign-up token no longer maps to any,
        // so a login replaces the earlier session token.
        assertEquals(login.getUid(), server.state().accountByToken(login.getToken()).uid);
        assertNull(server.state().accountByToken(registered.getToken()));
    }

    @Test
    public void readsAndUpdatesTheProfile() throws Exception {
        long uid = logIn(newPhone()).getUid();
        // As UserManager: the profile read is stored, a field changed in it and the whole sent.
        UserInfo info = call(MaiMaiAgent.userInfo(uid)).data.tInfo;
        AppState.userInfo.set(info);
        info.sNick = "Layla";
        info.sSign = "Hello";
        // displayTitles is cleared before the whole UserInfo is sent back.
        info.displayTitles = null;
        UserInfo updated = call(MaiMaiAgent.userInfoUpdate(uid, info)).data.tInfo;
        assertEquals("Layla", updated.sNick);

        UserInfo read = call(MaiMaiAgent.userInfo(uid)).data.tInfo;
        assertEquals(uid, read.lUid);
        assertEquals("Layla", read.sNick);
        assertEquals("Hello", read.sSign);
    }

    @Test
    public void deliversARoomPushOntoTheEventBus() throws Exception {
        final long uid = logIn(newPhone()).getUid();
        EventBus.getDefault().register(received);
        // IM login, then a subscription to the room keyed by my own uid, with an empty second
        // argument; the wait needs both the TSubRsp on the bus and the server recording the
        // subscription.
        WebSocketManager.getImManager().login();
        WebSocketUtils.subscribe(uid, "");
        await("the room subscription", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return received.first(TSubRsp.class) != null && server.im().subscribedRoom(uid) == uid;
            }
        });
        // A TSubRsp code of 0 is what the test accepts as a successful subscription.
        assertEquals(0, received.first(TSubRsp.class).code);

        // The push with uri 1109 is checked on both ends: push must return 1, the client must post
        // a RoomLockNotify, and the server must record the client's ack for that uri.
        assertEquals(1, server.im().push(uid, 1109, JsonParser.parseString("{\"isLocked\":true}")));
        await("the pushed RoomLockNotify and its ack", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return received.first(RoomLockNotify.class) != null && server.im().ackedUris(uid).contains(1109L);
            }
        });
        assertTrue(received.first(RoomLockNotify.class).isLocked);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The events the websocket's dispatcher posts.
     */
    public static class Received {
        /**
         * Events in the order they were posted.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onSubscribed(TSubRsp event) {
            events.add(event);
        }

        @Subscribe
        public void onRoomLock(RoomLockNotify event) {
            events.add(event);
        }

        <T> T first(Class<T> type) {
            // Linear scan in arrival order: returns the earliest event that is an instance of
            // type, or null if none has arrived yet, which the await conditions poll for.
            for (Object event : events) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            return null;
        }
    }

    /**
     * A number no earlier test of this process signed up.
     */
    private static String newPhone() {
        // Prefix 59 plus seven zero-padded digits of microseconds modulo 10,000,000; e.g. nanoTime
        // 123456789012345 gives 123456789012 µs, modulo 10^7 gives 6789012, so the phone is
        // 596789012. The digits repeat only after the microsecond count wraps, every 10 s.
        return "59" + String.format("%07d", (System.nanoTime() / 1000) % 10_000_000);
    }

    /**
     * The sign-up of the login screens: SMS code (read as the phone shows it), verification, the
     * password.
     */
    private LoginTokenBean signUp(String phone) throws BaseException {
        // The SMS send must not ask for a captcha; the code is then read from what the server
        // recorded for this calling code and phone.
        assertFalse(call(LoginApi.sendSmsCode(phone, "", CALLING_CODE)).data.isNeedCaptcha());
        String code = server.lastSmsCode(CALLING_CODE, phone);
        // Verification yields a session id, which registerPassword consumes to create the account
        // and return its uid and token.
        String sessionId = call(LoginApi.verifySmsCode(CALLING_CODE, phone, code)).data;
        return call(LoginApi.registerPassword(sessionId, PASSWORD)).data;
    }

    /**
     * Signs up and keeps the session as LoginPasswordActivity does.
     */
    private LoginTokenBean logIn(String phone) throws BaseException {
        LoginTokenBean session = signUp(phone);
        UserInfoHelper.setUid2(session.getUid());
        UserInfoHelper.setToken2(session.getToken());
        return session;
    }

    /**
     * Sends the request through the app's HttpObserver and runs the main looper until it finishes;
     * returns the successful response or throws the callback's BaseException.
     */
    private static <T> HttpResponse<T> call(Observable<HttpResponse<T>> request) throws BaseException {
        final AtomicReference<HttpResponse<T>> success = new AtomicReference<>();
        final AtomicReference<BaseException> failure = new AtomicReference<>();
        // A one-element array lets the anonymous observer set finished, since a captured local
        // must be effectively final.
        final boolean[] finished = {false};
        request.subscribeWith(new HttpObserver<HttpResponse<T>>() {
            @Override
            protected void onSuccess(HttpResponse<T> response) {
                success.set(response);
            }

            @Override
            protected void onFailure(BaseException exception) {
                failure.set(exception);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // await pumps the main looper until onFinish runs and fails the test after 10 s; failure
        // is checked first, so an exception set by onFailure is thrown, and otherwise whatever
        // onSuccess stored, possibly null, is returned.
        await("the reply", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return finished[0];
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return success.get();
    }

    private static void await(String what, BooleanSupplier done) {
        // Ten-second deadline: each pass idles the app for 50 ms, and the assert fails once the
        // deadline has passed with done still false.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out (10 s) waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }
}
