/*
 * Drives the task centre opened from the me tab through MeScreens, acting on the backend state
 * directly and on views found by their title text. The row helper finds a shown TextView with an
 * exact title and walks up to the RecyclerView item holding it. It returns null when no such text
 * is shown, which the first test uses to see a claimed task leave the list. Fixed idle waits, not
 * polling, separate each click from its checks.
 */
package com.melnotia.maimai.module.task;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.mine.MeScreens;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.utils.DeepLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;


import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The task centre from the me tab: a done task's reward is claimed, a task to do opens where it
 * is done, and the daily sign-in with its days.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserTaskTest {

    /**
     * The search is depth first and returns the first match in child order; text that is not shown
     * is skipped even if it matches.
     */
    private static View row(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString()) && view.isShown()) {
            View row = view;
            // Climbs from the matched text until its parent is the RecyclerView, so the whole item
            // view is returned and task_go can be found in it.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDoneTaskIsClaimedOnceForItsCoins() throws Exception {
        Application app = MeScreens.boot("501230051");
        BackendState.Account me = MeScreens.server.state().account(MeScreens.uid("501230051"));
        // The account is given one followed uid, one below its own, before the task list loads.
        me.following.add(me.uid - 1);
        Activity tasks = MeScreens.open(MeScreens.home(app), R.id.mine_user_task);
        AppBoot.idle(800);
        // The balance is read after the list has loaded, so the expected gain of 20 is measured
        // from this point.
        long balance = me.balance;

        View follow = row(tasks.getWindow().getDecorView(), "Follow a user");
        assertNotNull(follow);
        follow.findViewById(R.id.task_go).performClick();
        AppBoot.idle(800);

        assertEquals(balance + 20, me.balance);
        AppBoot.idle(300);
        // After the claim and a further idle, the row must be gone, so a second claim cannot be
        // made from the list.
        assertEquals(null, row(tasks.getWindow().getDecorView(), "Follow a user"));
    }

    @Test
    public void aTaskToDoOpensTheBusiestRoom() throws Exception {
        Application app = MeScreens.boot("501230054");
        long host = MeScreens.uid("501230054");
        // The room keyed by the first account's uid is given that account as a member before a
        // second number logs in.
        MeScreens.server.state().room(host).members.add(host);
        AppBoot.logIn(966, "501230053");
        Activity tasks = MeScreens.open(MeScreens.home(app), R.id.mine_user_task);
        AppBoot.idle(800);

        row(tasks.getWindow().getDecorView(), "Chat in a room").findViewById(R.id.task_go).performClick();
        AppBoot.idle(300);
        Intent home = MeScreens.nextIntent(app);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // The task's button does not open the room directly; it starts HomePageActivity with a url
        // extra of ROOM_PREFIX followed by that room's uid.
        assertEquals(DeepLinkUtil.ROOM_PREFIX + host, home.getStringExtra("url"));
    }

    @Test
    public void signingInShowsTheDaysRewardOncePerDay() throws Exception {
        Application app = MeScreens.boot("501230052");
        BackendState.Account me = MeScreens.server.state().account(MeScreens.uid("501230052"));
        FragmentActivity tasks = (FragmentActivity) MeScreens.open(MeScreens.home(app), R.id.mine_user_task);
        tasks.findViewById(R.id.task_sign_in).performClick();
        AppBoot.idle(800);
        DialogFragment sign = (DialogFragment) tasks.getSupportFragmentManager().findFragmentByTag("SignTaskDialog");
        assertNotNull(sign);
        // Opening the sign-in dialog alone records no day; only the confirm below adds one.
        assertTrue(me.signDays.isEmpty());
        ImageView day = sign.getView().findViewById(R.id.task_daily_order);
        // A BitmapDrawable holding a non-null bitmap shows that the day's image was set on the
        // view.
        assertNotNull(((BitmapDrawable) day.getDrawable()).getBitmap());

        sign.getView().findViewById(R.id.task_daily_confirm).performClick();
        AppBoot.idle(800);
        assertEquals(1, me.signDays.size());
        assertNotNull(tasks.getSupportFragmentManager().findFragmentByTag("SignTaskRewardDialog"));
        // After confirming, the sign dialog is removed and the reward dialog is found by its own
        // tag.
        assertFalse(sign.isAdded());
    }
}
