/*
 * Robolectric tests that open the friendship screen from the Me tab and check what its list shows.
 * Before each click, the backend state is arranged through SocialScreens. The first test builds
 * three kinds of account: one mutual follow, one that is only followed and one that only follows.
 * It then switches tabs and compares the visible names in order. The second test makes 21 fans and
 * checks that the list grows past its first page after a scroll. Both read the list's laid-out
 * rows through names and poll with SocialScreens.waitFor.
 */
package com.melnotia.maimai.module.friendship;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;

import static org.junit.Assert.assertEquals;

/**
 * Friend lists: the Me tab's friends row opens FriendShipActivity, whose tabs list
 * friends, follows and fans (a friend is among the follows and the fans, as the counts have him).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendShipTest {

    @Test
    public void theTabsListFriendsFollowsAndFans() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account friend = SocialScreens.user("Friend One");
        BackendState.Account followed = SocialScreens.user("Followed One");
        BackendState.Account fan = SocialScreens.user("Fan One");
        BackendState.Account me = SocialScreens.me();
        // Holds the server state's monitor while all four follow edges are added, so any code that
        // locks the same object sees all of them or none.
        synchronized (SocialScreens.server.state()) {
            // Me and friend follow each other, me follows followed only, and fan follows me only,
            // so only friend belongs on every tab.
            me.following.add(friend.uid);
            friend.following.add(me.uid);
            me.following.add(followed.uid);
            fan.following.add(me.uid);
        }
        SocialScreens.click(SocialScreens.meTab(home).getView().findViewById(R.id.mine_friend_ly));
        Activity lists = SocialScreens.next(home);
        assertEquals(FriendShipActivity.class, lists.getClass());

        // The screen opens on the friends tab, where only the mutual follow counts. Follows adds
        // the one-way followed account, and fans adds the one-way fan.
        shows(lists, "Friend One");
        SocialScreens.click(lists, R.id.friendship_tab_follow);
        shows(lists, "Friend One", "Followed One");
        SocialScreens.click(lists, R.id.friendship_tab_fans);
        shows(lists, "Friend One", "Fan One");
    }

    @Test
    public void aLongListLoadsItsNextPageAtTheEnd() throws Exception {
        Activity home = SocialScreens.home();
        // Twenty-one fans is one more than the first page of 20 awaited below, so the second page
        // must bring exactly one row.
        for (int i = 0; i < 21; i++) {
            SocialScreens.user("Fan " + i).following.add(SocialScreens.me().uid);
        }
        SocialScreens.click(SocialScreens.meTab(home).getView().findViewById(R.id.mine_fan_ry));
        Activity lists = SocialScreens.next(home);
        RecyclerView list = lists.findViewById(R.id.friendship_list);
        SocialScreens.waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Row 19 is the last of the first page, and the count must then reach 21 within the wait.
        list.scrollToPosition(19);
        SocialScreens.waitFor("the next page", () -> list.getAdapter().getItemCount() == 21);
    }

    private static void shows(Activity lists, String... names) throws Exception {
        // For example, shows(lists, "Friend One", "Followed One") waits for "Friend One, Followed
        // One alone". It passes only on exactly those two rows in that order; a missing, extra or
        // reordered row keeps it waiting until it times out.
        SocialScreens.waitFor(String.join(", ", names) + " alone", () -> names(lists).equals(Arrays.asList(names)));
    }

    private static List<String> names(Activity lists) {
        RecyclerView list = lists.findViewById(R.id.friendship_list);
        List<String> names = new ArrayList<>();
        // getChildCount counts laid-out child views, not adapter items, so this reads the rows
        // actually on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.friendship_name)).getText().toString());
        }
        return names;
    }
}
