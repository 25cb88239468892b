package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.launch.JumpActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.utils.keeplive.KeepLiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * While the room runs in the background, KeepLiveService shows the in-room
 * notification; its tap leads back to the room, and the notification goes when the room is back
 * on screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomNotificationTest {

    @Test
    public void theBackgroundRoomShowsANotificationThatLeadsBackToIt() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ivy");
        server.state().room(ownerUid).name = "Night Owls";
        FragmentActivity home = RoomScreens.home(server, "Ben");
        Application app = home.getApplication();
        long uid = UserInfoHelper.getUid2();
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Night Owls");
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);
        // The services the start asked for are not this test's.
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }

        // The user goes to the phone's home screen; the system starts the service the app asks for.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(voice);
        system.callActivityOnStop(voice);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), start.getComponent().getClassName());
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class, start).create().startCommand(0, 1).get();
        RoomScreens.waitFor("the notification", () -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.you_are_in, "Night Owls"), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.click_back_room), shadowOf(notification).getContentText());

        // Its tap opens the room link, which leads through the home page back into the room.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(JumpActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(JumpActivity.class, tap).setup();
        AppBoot.idle(300);
        Activity next = AppBoot.next(app);
        assertEquals(HomePageActivity.class, next.getClass());
        AppBoot.idle(500);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull("the room is not opened again", back);
        assertEquals(VoiceChatActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(ownerUid, back.getLongExtra("roomId", 0));

        // The room on screen again: the notification goes.
        system.callActivityOnRestart(voice);
        system.callActivityOnStart(voice);
        system.callActivityOnResume(voice);
        RoomScreens.waitFor("the notification gone", () -> shadowOf(service).isForegroundStopped());
    }
}
