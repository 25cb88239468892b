/*
 * Covers SearchActivity as opened from the home page's search icon, with the accounts and rooms it
 * should find created on the test server through SocialScreens. The users test makes twelve
 * matching nicknames, searches "seeker", and scrolls to the last row of the first page so that a
 * second page loads. It then checks that all twelve reach resultList and that the keyword is
 * stored under the user history key only. The rooms test names a host's room, searches for it,
 * taps the only result, and expects a VoiceChatActivity intent carrying the host's uid.
 */
package com.melnotia.maimai.module.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.SocialScreens;
import com.melnotia.maimai.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/**
 * Search: the home page's search button opens SearchActivity; the users tab searches by
 * nickname page by page, the rooms tab by name; each keeps its keywords in its own history.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchTest {

    @Test
    public void theUsersTabFindsUsersPageByPageAndKeepsTheKeyword() throws Exception {
        Activity home = SocialScreens.home();
        // Twelve users are more than the ten rows the first wait needs, so reaching twelve proves
        // that a further page was loaded.
        for (int i = 0; i < 12; i++) {
            SocialScreens.user("Seeker " + i);
        }
        SocialScreens.click(home, R.id.iv_home_header_search);
        Activity search = SocialScreens.next(home);
        assertEquals(SearchActivity.class, search.getClass());
        SocialScreens.click(AppBoot.shownText(search.getWindow().getDecorView(), "Users"));
        SearchUserFragment users = usersTab(search);
        EditText edit = users.getView().findViewById(R.id.search_edt);
        edit.setText("seeker");
        // Fires the keyboard's search action; the lowercase "seeker" must still match the
        // nicknames that start with "Seeker".
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = users.getView().findViewById(R.id.search_result);
        SocialScreens.waitFor("the first page", () -> results.getAdapter().getItemCount() >= 10);
        // Scrolling to the last loaded row is what makes the list ask for its next page; without
        // it the count stays at the first page.
        results.smoothScrollToPosition(results.getAdapter().getItemCount() - 1);
        SocialScreens.waitFor("the second page", () -> results.getAdapter().getItemCount() >= 12);
        assertEquals(12, users.resultList.size());
        // The history is stored as a JSON array of keywords; the room history stays empty because
        // only the users tab has searched.
        assertEquals("[\"seeker\"]", SpUtils.getString(Utils.getApp(), SearchRoomFragment.USER_HISTORY_KEY, ""));
        assertEquals("", SpUtils.getString(Utils.getApp(), SearchRoomFragment.ROOM_HISTORY_KEY, ""));
    }

    @Test
    public void theRoomsTabFindsARoomAndAsksToEnterIt() throws Exception {
        Activity home = SocialScreens.home();
        backend.BackendState.Account host = SocialScreens.user("Lantern Host");
        // The room is looked up by the host's uid, and that same uid is what the roomId extra must
        // carry below.
        SocialScreens.server.state().room(host.uid).name = "Lantern Lounge";
        SocialScreens.click(home, R.id.iv_home_header_search);
        Activity search = SocialScreens.next(home);
        SearchRoomFragment rooms = null;
        // No tab is clicked first, so the rooms tab must already be among the activity's
        // fragments; it is matched by exact class, and the last match is kept.
        for (Fragment fragment : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == SearchRoomFragment.class) {
                rooms = (SearchRoomFragment) fragment;
            }
        }
        EditText edit = rooms.getView().findViewById(R.id.search_edt);
        edit.setText("lantern");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = rooms.getView().findViewById(R.id.search_result);
        // getChildCount counts the row views on screen, so exactly one room must match "lantern".
        SocialScreens.waitFor("the room", () -> results.getChildCount() == 1);
        SocialScreens.click(results.getChildAt(0));
        // getNextStartedActivity takes the intent off the queue of started activities, so each
        // started activity is read only once.
        android.content.Intent room = org.robolectric.Shadows.shadowOf(search.getApplication()).getNextStartedActivity();
        assertEquals(com.melnotia.maimai.module.chatroom.VoiceChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(host.uid, room.getLongExtra("roomId", 0));
        assertEquals("[\"lantern\"]", SpUtils.getString(Utils.getApp(), SearchRoomFragment.ROOM_HISTORY_KEY, ""));
    }

    /**
     * Returns the first SearchUserFragment that the activity holds; if there is none, it fails the
     * test with an AssertionError.
     */
    private static SearchUserFragment usersTab(Activity search) {
        for (Fragment fragment : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchUserFragment) {
                return (SearchUserFragment) fragment;
            }
        }
        throw new AssertionError("no users tab");
    }
}
