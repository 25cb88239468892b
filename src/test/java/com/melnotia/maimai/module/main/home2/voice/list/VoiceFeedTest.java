/*
 * Drives the home page's voice tab against the test backend with two accounts. The first gets a
 * nickname, a birthday and a clip on the test server, and the second then logs in and finds that
 * clip in the feed. Liking the row must add the viewer's uid to the clip's likers on the server.
 * The row's chat button opens a dialog of preset lines, and sending one must start ChatActivity
 * and leave exactly that line as the only message of the pair's chat. Logging out after each test
 * keeps one login from carrying into the next.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice feed: the clips other users published, liked from their card, and a preset
 * line sent to their owner from the card's chat.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceFeedTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void theFeedShowsAPublishedVoiceAndALikeReachesTheServer() throws Exception {
        // The singer's account is made before the viewer logs in; from logInNew onwards the app
        // runs as uid, so the like and the chat below come from the viewer, not the singer.
        long singerUid = HomeScreens.bootLoggedIn();
        BackendState.Account singer = HomeScreens.server.state().account(singerUid);
        singer.profile.addProperty("sNick", "Singer");
        singer.profile.addProperty("iBirthday", 19990101);
        // The clip lives on the test server under /voices/ and the singer's uid, with a length of
        // five seconds.
        singer.voiceUrl = HomeScreens.server.baseUrl() + "/voices/" + singerUid + ".mp3";
        singer.voiceSeconds = 5;
        long uid = HomeScreens.logInNew();
        HomePageActivity home = HomeScreens.startHome().get();
        View screen = home.getWindow().getDecorView();

        assertTrue(AppBoot.shownText(screen, home.getString(R.string.home_tab_voice)).performClick());
        View feed = voiceFeed(home).getView();
        HomeScreens.waitFor("the singer's voice", () -> AppBoot.shownText(feed, "Singer") != null);
        // Clicks the like icon in the row that shows "Singer".
        HomeScreens.clickInRow(feed, "Singer", R.id.voice_like_img);

        HomeScreens.waitFor("the like on the server", () -> singer.voiceLikers.contains(uid));

        VoiceListFragment page = voiceFeed(home);
        HomeScreens.clickInRow(feed, "Singer", R.id.voice_chat);
        // chatDialog is a field of the fragment that the chat click fills in; the wait also needs
        // its view, because the preset lines are looked up inside that view.
        HomeScreens.waitFor("the preset lines", () -> page.chatDialog != null && page.chatDialog.getView() != null);
        View lines = page.chatDialog.getView();
        assertTrue(AppBoot.shownText(lines, home.getString(R.string.lbl_voice_msg2)).performClick());
        assertTrue(lines.findViewById(R.id.voice_tab_send).performClick());
        HomeScreens.waitFor("the chat screen", () -> shadowOf(HomeScreens.app).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class, AppBoot.next(HomeScreens.app).getClass());
        // The chat id puts the smaller uid first, so uids 7 and 3 give "3_7" whichever of the two
        // started the chat.
        String gid = Math.min(uid, singerUid) + "_" + Math.max(uid, singerUid);
        // Waits for exactly one message, so a doubled send would also fail here.
        HomeScreens.waitFor("the picked line on the server", () -> HomeScreens.server.state().chatMessages(gid).size() == 1);
        assertEquals(home.getString(R.string.lbl_voice_msg2),
                HomeScreens.server.state().chatMessages(gid).get(0).get("content").getAsString());
    }

    /**
     * Searches the child fragments of the page that tabPage finds under "HomeFragment2" and
     * returns the first VoiceListFragment; if none is attached, it fails the test with an
     * AssertionError.
     */
    private static VoiceListFragment voiceFeed(HomePageActivity home) {
        for (Fragment page : HomeScreens.tabPage(home, "HomeFragment2").getChildFragmentManager().getFragments()) {
            if (page instanceof VoiceListFragment) {
                return (VoiceListFragment) page;
            }
        }
        throw new AssertionError("no voice feed");
    }
}
