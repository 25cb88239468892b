/*
 * Enters a room as a listener on a device that has the com.whatsapp package, taps the share button
 * and picks that target in the share panel. The intent the app then starts is caught by
 * Robolectric and checked: a send action aimed at that package, whose text is a link. The host,
 * the link parameter and the sd parameter of that link are read with Uri.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room's share button makes the room's link (Dynamic Links stand-in) and
 * opens the share panel; WhatsApp gets the link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomShareTest {

    @Test
    public void theShareButtonSendsTheRoomLinkToWhatsapp() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Tara");
        server.state().room(ownerUid).name = "Sunny Porch";
        FragmentActivity home = RoomScreens.home(server, "Eli");
        long uid = UserInfoHelper.getUid2();
        // The phone has WhatsApp.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // The package is registered with Robolectric's package manager before the room opens, so
        // the app sees it as installed.
        shadowOf(home.getPackageManager()).installPackage(whatsapp);
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Sunny Porch");
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_share).performClick());
        // The panel is a fragment added under the tag ShareFragment and may not be there at once,
        // hence the wait.
        RoomScreens.waitFor("the share panel", () -> voice.getSupportFragmentManager().findFragmentByTag("ShareFragment") != null);
        Fragment panel = voice.getSupportFragmentManager().findFragmentByTag("ShareFragment");
        // Lets the panel's view be created before getView is read.
        AppBoot.idle(200);
        assertTrue(panel.getView().findViewById(R.id.share_whatsapp).performClick());

        // getNextStartedActivity hands back the intent of the app's next started activity, which
        // here is the share.
        Intent sent = shadowOf(voice.getApplication()).getNextStartedActivity();
        assertNotNull("nothing sent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared text is parsed as a URL so that its parts can be checked one by one.
        Uri link = Uri.parse(sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("links.example", link.getHost());
        // The inner link, itself a query value, must carry a data query.
        assertTrue(link.getQueryParameter("link").contains("?data="));
        // Requiring a space on each side of the uid keeps a longer number that merely contains it
        // from matching; the failure message shows the sd value.
        assertTrue(link.getQueryParameter("sd"), link.getQueryParameter("sd").contains(" " + ownerUid + " "));
    }
}
