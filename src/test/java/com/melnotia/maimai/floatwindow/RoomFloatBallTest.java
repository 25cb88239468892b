/*
 * Walks a second account from the home page into the host's room, back out through the room's back
 * button, and then drives the float ball that the home page shows. HomeScreens supplies the
 * logged-in boot, the shared app and a server whose im() reports which room a uid is subscribed
 * to. Started intents are only recorded, so the test builds the room from the recorded intent and
 * moves home and room through pause, stop and resume by hand with their ActivityControllers.
 */
package com.melnotia.maimai.floatwindow;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room float ball: leaving a room screen without leaving the room shows the ball on
 * the home page; a tap asks to go back to the room, its close button leaves the room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h740dp")
public class RoomFloatBallTest {

    @After
    public void tearDown() {
        // Logs out after each test, so the accounts logged in here do not carry over into the next
        // test.
        HomeScreens.logOut();
    }

    @Test
    public void theBallLeadsBackToTheRoomAndItsCloseLeavesIt() throws Exception {
        // The first account is the host, whose room gets a name that the grid can be searched by;
        // the uid from logInNew is the one whose room subscription is checked.
        long hostUid = HomeScreens.bootLoggedIn();
        HomeScreens.server.state().room(hostUid).name = "Host room";
        long uid = HomeScreens.logInNew();
        ActivityController<HomePageActivity> home = HomeScreens.startHome();
        HomeScreens.waitFor("the room grid", () -> AppBoot.shownText(home.get().getWindow().getDecorView(), "Host room") != null);
        HomeScreens.clickRow(home.get().getWindow().getDecorView(), "Host room");

        // The click only records the start intent, so the room screen is built from it with
        // whatever extras the grid put in.
        Intent enter = shadowOf(HomeScreens.app).getNextStartedActivity();
        // Pausing home by hand matches what a real start of the room would do to it.
        home.pause();
        ActivityController<VoiceChatActivity> room = Robolectric.buildActivity(VoiceChatActivity.class, enter).setup();
        HomeScreens.waitFor("the user in the room", () -> HomeScreens.server.im().subscribedRoom(uid) == hostUid);
        // While the room screen is up, the ball is not attached anywhere.
        assertNull(QuitRoomFloatWindow.get().getParent());
        assertTrue(room.get().findViewById(R.id.comm_live_back_btn).performClick());
        assertTrue(room.get().isFinishing());
        room.pause().stop();
        // Only after home resumes and the looper idles is the ball expected inside home's content
        // view.
        home.resume();
        AppBoot.idle(300);

        QuitRoomFloatWindow ball = QuitRoomFloatWindow.get();
        assertSame(home.get().findViewById(android.R.id.content), ball.getParent());
        assertTrue(ball.isShown());
        // The ball's own height: the avatar row and its padding.
        assertEquals(Math.round(56 * ball.getResources().getDisplayMetrics().density), ball.getHeight());
        tap(ball, ball.findViewById(R.id.float_id));
        Intent back = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), back.getComponent().getClassName());
        // The roomId extra of the intent that goes back to the room equals the host's uid.
        assertEquals(hostUid, back.getLongExtra("roomId", 0));

        tap(ball, ball.findViewById(R.id.iv_floatwind_off));
        // The close button must drop the user's subscription on the server to 0.
        HomeScreens.waitFor("the user out of the room", () -> HomeScreens.server.im().subscribedRoom(uid) == 0);
    }

    /**
     * A finger's tap on the ball, at the centre of one of its views.
     */
    private static void tap(View ball, View target) {
        // Takes the centre of the target in screen coordinates.
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, sent to the ball rather than to the
        // target, so the tap goes through the ball's own touch handling.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets work posted by the tap run before the caller checks its effect.
        AppBoot.idle(200);
    }
}
