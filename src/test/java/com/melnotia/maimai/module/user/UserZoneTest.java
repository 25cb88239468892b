/*
 * Exercises UserZoneActivity for another user and for the signed-in user, with state seeded and
 * read back through SocialScreens' backend replacement. Each test starts from SocialScreens.home()
 * and reaches the profile in one of two ways: profileOf for a seeded account, or myProfile's click
 * on the Me tab header. It then acts through clicks and dialog choices and polls the server state
 * until the change lands before checking the screen. Tests that reopen the profile finish the
 * first instance before calling myProfile again.
 */
package com.melnotia.maimai.module.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A user's profile: opened from the fans list of the Me tab (another user's) or the Me
 * tab's header (mine): its card, follow, unfollow, block and my photos (UserRoomTest: the room, the
 * avatar and the couple tile).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserZoneTest {

    @Test
    public void theCardShowsTheUserAndFollowFollowsHim() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account fan = SocialScreens.user("Fan Zone");
        // The received-gift map gets key 1 with count 3; that 3 is the text the card must then
        // show.
        fan.receivedGifts.put(1, 3L);
        Activity zone = SocialScreens.profileOf(home, fan);
        assertEquals(UserZoneActivity.class, zone.getClass());
        TextView nick = zone.findViewById(R.id.personal_nick);
        SocialScreens.waitFor("the card", () -> "Fan Zone".equals(nick.getText().toString()));
        // Both halves are needed: the text 3 is visible and the not_yet_received placeholder is
        // hidden, so an empty gift section cannot pass just because a 3 appears elsewhere.
        SocialScreens.waitFor("the gifts he received", () -> AppBoot.visibleTexts(zone).contains("3")
                && !zone.findViewById(R.id.not_yet_received).isShown());

        SocialScreens.click(zone, R.id.personal_follow_ll);
        SocialScreens.waitFor("the follow", () -> SocialScreens.me().following.contains(fan.uid));
        // After the follow the card reloads: the follow button hides and the chat button is shown
        // in its place.
        SocialScreens.waitFor("the reloaded card", () -> !zone.findViewById(R.id.personal_follow_ll).isShown());
        assertTrue(zone.findViewById(R.id.personal_chat_ll).isShown());
    }

    @Test
    public void theMoreMenuUnfollowsBlocksAndUnblocks() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account friend = SocialScreens.user("Old Friend");
        // The follow is seeded directly in my account, so the more menu here can offer Unfollow
        // without a follow step first.
        SocialScreens.me().following.add(friend.uid);
        Activity zone = openCard(home, friend);

        SocialScreens.click(zone, R.id.zone_title_right);
        SocialScreens.clickInDialog(zone, "Unfollow");
        SocialScreens.waitFor("the unfollow", () -> !SocialScreens.me().following.contains(friend.uid));

        // Waiting for the follow button to return makes sure the card reloaded after the unfollow
        // before the menu is opened again.
        SocialScreens.waitFor("the follow button", () -> zone.findViewById(R.id.personal_follow_ll).isShown());
        SocialScreens.click(zone, R.id.zone_title_right);
        SocialScreens.clickInDialog(zone, "Blackened");
        // Blackened is clicked twice: once as the menu entry, then in the second dialog that
        // follows it, before the block reaches the server.
        SocialScreens.clickInDialog(zone, "Blackened");
        SocialScreens.waitFor("the block", () -> SocialScreens.me().blocked.contains(friend.uid));

        SocialScreens.click(zone, R.id.zone_title_right);
        // With the user now blocked, the same menu offers Unblock.
        SocialScreens.clickInDialog(zone, "Unblock");
        SocialScreens.waitFor("the unblock", () -> !SocialScreens.me().blocked.contains(friend.uid));
    }

    @Test
    public void myPhotosOpenInTheViewerAndAreDeleted() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account me = SocialScreens.me();
        // Seeds two photos through the app's photo-edit endpoint as my account, in the order p1
        // then p2.
        SocialScreens.call(me, "/user/photo/edit", "{\"uid\":" + me.uid + ",\"addPhotos\":[{\"sUrl\":\""
                + SocialScreens.server.baseUrl() + "/p1.png\"},{\"sUrl\":\"" + SocialScreens.server.baseUrl() + "/p2.png\"}]}");
        Activity zone = myProfile(home);
        RecyclerView photos = zone.findViewById(com.mosa.mask.R.id.recycler_view);
        SocialScreens.waitFor("my photos", () -> photos.getChildCount() == 2);

        // The second tile (index 1) with Zoom must open PhotoListActivity at position 1; the extra
        // key is used exactly as the app spells it, and -1 is only the default for a missing
        // extra.
        SocialScreens.click(photos.getChildAt(1));
        SocialScreens.clickInDialog(zone, "Zoom");
        Activity viewer = SocialScreens.next(zone);
        assertEquals(PhotoListActivity.class, viewer.getClass());
        assertEquals(1, viewer.getIntent().getIntExtra("maimai_phone_posiotion", -1));
        viewer.finish();

        // Deleting tile 0 removes p1, so the server keeps exactly one photo, p2, and the list
        // reloads to one child.
        SocialScreens.click(photos.getChildAt(0));
        SocialScreens.clickInDialog(zone, "Delete");
        SocialScreens.waitFor("the deletion", () -> SocialScreens.server.state().photos(me.uid).size() == 1);
        assertTrue(SocialScreens.server.state().photos(me.uid).get(0).get("sUrl").getAsString().endsWith("/p2.png"));
        SocialScreens.waitFor("the reloaded photos", () -> photos.getChildCount() == 1);
    }

    @Test
    public void anAddedPhotoIsUploadedToMyProfile() throws Exception {
        Activity home = SocialScreens.home();
        Activity zone = myProfile(home);
        SocialScreens.waitFor("the card", () -> zone.findViewById(R.id.add_pic).isShown());
        SocialScreens.click(zone, R.id.add_pic);
        SocialScreens.clickInDialog(zone, "Select photo");
        // galleryAnswers hands a picked image back to the profile screen; the upload must end with
        // one stored photo whose URL begins with http.
        SocialScreens.galleryAnswers(zone);

        long me = SocialScreens.me().uid;
        SocialScreens.waitFor("the new photo", () -> SocialScreens.server.state().photos(me).size() == 1);
        assertTrue(SocialScreens.server.state().photos(me).get(0).get("sUrl").getAsString().startsWith("http"));
        // After the upload the in-review toast is the latest one and the profile screen stays
        // open.
        assertEquals(zone.getString(R.string.pic_Inreview), ShadowToast.getTextOfLatestToast());
        assertFalse(zone.isFinishing());
    }

    @Test
    public void anAlbumPhotoBecomesMyAvatar() throws Exception {
        Activity home = SocialScreens.home();
        Activity zone = myProfile(home);
        SocialScreens.waitFor("the card", () -> zone.findViewById(R.id.add_pic).isShown());
        SocialScreens.click(zone, R.id.add_pic);
        SocialScreens.clickInDialog(zone, "Select photo");
        SocialScreens.galleryAnswers(zone);
        long me = SocialScreens.me().uid;
        SocialScreens.waitFor("the new photo", () -> SocialScreens.server.state().photos(me).size() == 1);
        // The first profile is finished and a new one opened, so the photo list is loaded again
        // with the uploaded photo in it.
        zone.finish();

        Activity again = myProfile(home);
        RecyclerView photos = again.findViewById(com.mosa.mask.R.id.recycler_view);
        SocialScreens.waitFor("my photo", () -> photos.getChildCount() == 1);
        SocialScreens.click(photos.getChildAt(0));
        SocialScreens.clickInDialog(again, "Set as avatar");
        // Set as avatar must store that photo's http URL as my sAvatar.
        SocialScreens.waitFor("the new avatar", () -> SocialScreens.me().profile.get("sAvatar").getAsString().startsWith("http"));
    }

    /**
     * Another user's profile, its card loaded.
     */
    private static Activity openCard(Activity home, BackendState.Account user) throws Exception {
        Activity zone = SocialScreens.profileOf(home, user);
        SocialScreens.waitFor("the card", () -> zone.findViewById(R.id.personal_bottom).isShown());
        return zone;
    }

    /**
     * My profile from the Me tab's header.
     */
    private static Activity myProfile(Activity home) throws Exception {
        // mine_ly is looked up inside the Me tab fragment's view, and the activity it starts must
        // be UserZoneActivity.
        SocialScreens.click(SocialScreens.meTab(home).getView().findViewById(R.id.mine_ly));
        Activity zone = SocialScreens.next(home);
        assertEquals(UserZoneActivity.class, zone.getClass());
        return zone;
    }
}
