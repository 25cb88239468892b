/*
 * Puts a listener in a room whose owner account exists only at the backend, then clicks through
 * the more menu and the report screen the way a user would. The test then reads the report back
 * from the backend state. Each screen change is found as the next activity the app started, and
 * every step that depends on loading is polled with a bounded wait.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.view.View;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.oversea.ui.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A plain listener's more menu offers exit and report; report opens the report
 * screen for the room's owner, and the report reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomReportTest {

    @Test
    public void aListenerReportsTheRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        // This account never runs the app; only its room, found by its uid, is used.
        long ownerUid = RoomScreens.account(server, "Pim");
        server.state().room(ownerUid).name = "Loud Room";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Quin"), "Loud Room");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        // performClick is true only when a click listener handled the tap, so the assert also
        // shows the button is wired.
        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.report));
        // The report screen is taken as the next activity the app started after the menu tap.
        Activity report = AppBoot.next(voice.getApplication());
        assertEquals(ReportActivity.class, report.getClass());
        // The reason rows may not be up at once, so the test waits for the text before looking it
        // up.
        RoomScreens.waitFor("the reasons", () -> AppBoot.shownText(report.getWindow().getDecorView(), "Spam") != null);
        View reason = AppBoot.shownText(report.getWindow().getDecorView(), "Spam");
        // The "Spam" label may not take clicks itself; climbing through its parents reaches the
        // view that does.
        while (!reason.isClickable()) {
            reason = (View) reason.getParent();
        }
        assertTrue(reason.performClick());
        assertTrue(report.findViewById(R.id.report_btn).performClick());

        // The report reaches the backend after the button's tap returns, so its list is polled.
        RoomScreens.waitFor("the report", () -> !server.state().reports().isEmpty());
        List<JsonObject> reports = server.state().reports();
        // The newest report is the one this test sent.
        JsonObject sent = reports.get(reports.size() - 1);
        // The reported uid must be the room owner's, as the report screen was opened for the room.
        assertEquals(ownerUid, sent.get("reportUid").getAsLong());
        assertEquals(1, sent.get("type").getAsInt());
    }
}
