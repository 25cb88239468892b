/*
 * Boots one account to be the blocked user, then logs in as a second account whose blocked set on
 * the server holds the first, and opens the blacklist from settings. The row must show the blocked
 * user's nickname. Tapping it opens a sheet whose first option removes the entry, after which the
 * server's set is empty and the name is gone from the screen.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.mine.MeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The blacklist from settings: the blocked users from the server, and one taken off the list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BlackListTest {

    @Test
    public void blockedUsersAreListedAndOneIsRemoved() throws Exception {
        Application app = MeScreens.boot("501230021");
        // The uid of the first account, the one about to be blocked; the nickname is set on the
        // server so the row can be found by its text.
        long blocked = MeScreens.uid("501230021");
        MeScreens.server.state().account(blocked).profile.addProperty("sNick", "Blocked user");
        AppBoot.logIn(966, "501230022");
        BackendState.Account me = MeScreens.server.state().accountByPhone(966, "501230022");
        // The block is recorded on me, the logged-in account, so the list comes from that
        // account's set.
        me.blocked.add(blocked);

        Activity settings = MeScreens.open(MeScreens.home(app), R.id.mine_setting);
        Activity list = MeScreens.open(settings, R.id.setting_black);
        AppBoot.idle(800);
        assertTrue(AppBoot.visibleTexts(list).contains("Blocked user"));

        RecyclerView rows = list.findViewById(R.id.black_list);
        rows.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's content holds one root layout, and its first child is the option to tap,
        // found by position since it has no id here.
        ViewGroup root = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        AppBoot.idle(800);

        // Set equality makes any empty set pass, whatever class the server uses for it.
        assertEquals(Collections.emptySet(), me.blocked);
        assertTrue(!AppBoot.visibleTexts(list).contains("Blocked user"));
    }
}
