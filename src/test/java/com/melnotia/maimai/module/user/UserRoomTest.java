/*
 * Drives one user's profile screen under Robolectric against the backend replacement held by
 * SocialScreens.server. The test seeds a host account with a named room, an avatar URL and a
 * couple link to the signed-in user, then opens his profile from home. It clicks three targets in
 * turn and checks which activity each one starts and with what extras. The room step also waits
 * for the server's IM side to record the subscription and the membership, so it depends on the
 * app's IM connection being up.
 */
package com.melnotia.maimai.module.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.SocialScreens;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.friendship.CoupleActivity;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;

/**
 * A user's profile, what it opens: his room (entered), his avatar full screen, his couple
 * page. A class of its own: entering the room needs the app's IM connection of this test's user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserRoomTest {

    @Test
    public void theRoomTheAvatarAndTheCoupleTileOpenTheirScreens() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account host = SocialScreens.user("Room Host");
        SocialScreens.server.state().room(host.uid).name = "Host Room";
        host.profile.addProperty("sAvatar", SocialScreens.server.baseUrl() + "/avatar.png");
        // makeCouple links the host and me, with the last argument 1 passed as is; this single
        // relation is what later gives the relation list exactly one child.
        SocialScreens.server.state().makeCouple(host.uid, SocialScreens.me().uid, 1);
        Activity zone = SocialScreens.profileOf(home, host);
        // The clicks below run only after personal_bottom is shown, which the test uses as the
        // sign that the card has loaded.
        SocialScreens.waitFor("the card", () -> zone.findViewById(R.id.personal_bottom).isShown());

        SocialScreens.click(zone, R.id.user_room);
        Activity room = SocialScreens.next(zone);
        assertEquals(VoiceChatActivity.class, room.getClass());
        long me = SocialScreens.me().uid;
        // Both conditions must hold: the server's IM subscription for my uid points at the host's
        // uid, and my uid is in the member set of the room keyed by the host's uid, the same room
        // named above.
        SocialScreens.waitFor("the room entered", () -> SocialScreens.server.im().subscribedRoom(me) == host.uid
                && SocialScreens.server.state().room(host.uid).members.contains(me));
        room.finish();

        SocialScreens.click(zone, R.id.personal_avatar);
        Activity viewer = SocialScreens.next(zone);
        assertEquals(ImageViewActivity.class, viewer.getClass());
        // The viewer must receive, as its imgUrl extra, the exact URL seeded into the profile's
        // sAvatar.
        assertEquals(SocialScreens.server.baseUrl() + "/avatar.png", viewer.getIntent().getStringExtra("imgUrl"));

        RecyclerView relations = zone.findViewById(R.id.personal_ship_list);
        // Waits for the one couple tile; clicking it must open CoupleActivity for the host, whose
        // uid comes in the uid extra (0 is only the default when the extra is absent).
        SocialScreens.waitFor("the couple tile", () -> relations.getChildCount() == 1);
        SocialScreens.click(relations.getChildAt(0).findViewById(R.id.rela_item_container));
        Activity couple = SocialScreens.next(zone);
        assertEquals(CoupleActivity.class, couple.getClass());
        assertEquals(host.uid, couple.getIntent().getLongExtra("uid", 0));
    }

}
