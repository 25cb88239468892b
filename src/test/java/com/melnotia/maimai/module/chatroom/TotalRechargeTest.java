/*
 * Credits the viewer 1500 before entering a room, opens the recharge reward dialog from the room's
 * icon and reads its tier rows through a RecyclerView. It then draws the first tier and checks the
 * server's account and the launch of the recharge page. Row lookups use getChildAt, which covers
 * only laid-out children, so the test scrolls back to the top before it reaches for the first
 * tier.
 */
package com.melnotia.maimai.module.chatroom;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.chatroom.dialog.TotalRechargeDialog;
import com.melnotia.maimai.wallet.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cumulative recharge: in a room, the recharge icon opens the reward tiers with
 * the user's progress; a reached tier is drawn once (its coins go to the wallet), "go recharge"
 * opens the recharge page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TotalRechargeTest {

    @Test
    public void aReachedTierIsDrawnOnceAndGoRechargeOpensTheWallet() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Lena");
        server.state().room(ownerUid).name = "Gold Hall";
        FragmentActivity home = RoomScreens.home(server, "Omar");
        long uid = UserInfoHelper.getUid2();
        // With 1500 credited, the first tier reads 100/100 (reached, with progress capped at its
        // target) and the last reads 1500/10000.
        server.state().credit(uid, 1500);
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Gold Hall");

        View icon = voice.findViewById(R.id.iv_bottom_first_recharge);
        RoomScreens.waitFor("the recharge icon", icon::isShown);
        assertTrue(icon.performClick());
        // The dialog fragment is looked up by tag only after idling, because showing a
        // DialogFragment commits a fragment transaction that runs on a later pass of the main
        // looper.
        AppBoot.idle(200);
        TotalRechargeDialog dialog = (TotalRechargeDialog) voice.getSupportFragmentManager()
                .findFragmentByTag("TotalRechargeDialog");
        RecyclerView tiers = dialog.getView().findViewById(R.id.recycler_view);
        // The item count alone is not enough: rows must also be laid out for getChildAt(0) to
        // exist.
        RoomScreens.waitFor("the tiers", () -> tiers.getAdapter().getItemCount() == 3 && tiers.getChildCount() > 0);
        assertTrue(texts(tiers.getChildAt(0)).containsAll(Arrays.asList("100/100", voice.getString(R.string.tasks_get))));
        tiers.scrollToPosition(2);
        // texts(tiers) walks every laid-out row, so this passes once the scrolled-to last row is
        // bound.
        RoomScreens.waitFor("the last tier", () -> texts(tiers).contains("1500/10000"));
        // Scrolled back so that child 0 is the first tier again before its status is clicked.
        tiers.scrollToPosition(0);
        AppBoot.idle(100);

        // The first tier is reached: drawing it credits its 5 coins, and it reads as drawn.
        assertTrue(tiers.getChildAt(0).findViewById(R.id.status).performClick());
        // 1L is a boxed Long; an int literal would box to Integer, which never equals a Long.
        RoomScreens.waitFor("the draw", () -> server.state().account(uid).drawnRechargeTiers.contains(1L));
        // The 1500 credited plus the first tier's 5 coins.
        assertEquals(1505, server.state().account(uid).balance);
        RoomScreens.waitFor("the drawn tier", () -> voice.getString(R.string.tasks_got).contentEquals(
                ((TextView) tiers.getChildAt(0).findViewById(R.id.status)).getText()));
        assertEquals(voice.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());

        assertTrue(dialog.getView().findViewById(R.id.goto_recharge).performClick());
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(voice.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects texts depth first: a view's own text if it is a TextView, then its children's texts
     * in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
