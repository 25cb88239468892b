/*
 * Checks that the start of a party reaches an enrolled user and leads into its room. Omar is
 * flagged as an official host, Vic logs in last, and the test waits until the backend's IM side
 * reports Vic connected, so the push has a listener. Omar publishes a party starting two seconds
 * later and Vic enrolls through the API. The notice activity then opens, and the OK in its dialog
 * fragment starts the voice room keyed by Omar's uid and finishes the notice.
 */
package com.melnotia.maimai.module.tablive;

import android.support.v4.app.Fragment;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A party the user enrolled in starts: the push (1203) brings the notice over the home
 * page, and its OK enters the party's room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h740dp")
public class LiveEventNotifyTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    @Test
    public void theStartOfAnEnrolledPartyAsksToEnterItsRoom() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account omar = LiveScreens.newAccount(server, "Omar");
        omar.profile.addProperty("officialHost", true);
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        LiveScreens.home();
        LiveScreens.waitFor("the app's connection", () -> server.im().isConnected(me.uid));

        LiveScreens.publish(server, omar.uid, "Quiz", 2);
        // publish returns nothing, so the party just made is taken as the last entry of the
        // backend's list.
        LiveApi.Activity party = server.live().activities().get(server.live().activities().size() - 1);
        LiveScreens.call(server, me.uid, "/room/host/activity/register", "{\"activityId\":" + party.activityId + "}");

        LiveEventNotifyDialog notice = LiveScreens.started(LiveEventNotifyDialog.class);
        // Both the fragment and its view are awaited, since the tag can be found before the
        // dialog's view exists.
        LiveScreens.waitFor("the notice", () -> notice.getSupportFragmentManager().findFragmentByTag("LiveNoticeDialog") != null
                && notice.getSupportFragmentManager().findFragmentByTag("LiveNoticeDialog").getView() != null);
        Fragment dialog = notice.getSupportFragmentManager().findFragmentByTag("LiveNoticeDialog");
        // The room number in the text is Omar's uid, the same key the backend's room and the
        // intent's roomId use.
        LiveScreens.assertShown("The party you signed up for has started in room " + omar.uid, dialog.getView());
        LiveScreens.click(dialog.getView().findViewById(R.id.cp_btn_ok));

        VoiceChatActivity room = LiveScreens.started(VoiceChatActivity.class);
        assertEquals(omar.uid, room.getIntent().getLongExtra("roomId", 0));
        // Entering is checked on both sides: the app's IM subscription and the backend room's
        // member set.
        LiveScreens.waitFor("the party's room", () -> server.im().subscribedRoom(me.uid) == omar.uid
                && server.state().room(omar.uid).members.contains(me.uid));
        assertTrue(notice.isFinishing());
    }
}
