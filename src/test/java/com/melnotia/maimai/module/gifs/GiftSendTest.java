/*
 * Tests for sending gifts through the panel, each in a fresh account made by GiftRoom.enterRoom
 * with a chosen balance. After the guide is tapped away, GiftRoom.send picks the tab, gift and
 * count and sends. The test then checks the server-side balance or backpack, together with what
 * the client shows: the closed panel, the resend button, a dialog, a toast or the next started
 * activity. The server state is read directly through GiftRoom, so payments are checked where they
 * are kept, not in the panel's display.
 */
package com.melnotia.maimai.module.gifs;

import android.app.Dialog;
import android.content.Intent;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.melnotia.maimai.module.gifs.GiftRoom.balance;
import static com.melnotia.maimai.module.gifs.GiftRoom.click;
import static com.melnotia.maimai.AppBoot.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending a gift: the server debits the balance and the barrage offers the same gift again;
 * the codes the server refuses with act as GiftSendManager reads them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftSendTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, passed or failed, so a failed test does not leave its
        // session behind for the next.
        GiftRoom.logOut();
    }

    @Test
    public void aSentGiftIsPaidFromTheBalanceAndTheBarrageResendsIt() throws Exception {
        // The balance of 500 covers two sends of 10 each.
        VoiceChatActivity room = GiftRoom.enterRoom(500, false);
        SendGiftDialog panel = GiftRoom.guidedPanel(room);

        // Count row 1 is 10, as SendGiftDialogTest checks, and the expected debit is exactly 10:
        // 500 becomes 490.
        GiftRoom.send(panel, room.getString(R.string.gift_all), "Rose", 1);
        // The panel closes as soon as the send is tapped, before the payment is seen.
        assertFalse(GiftRoom.panelShown(room));
        GiftRoom.waitFor("the payment", () -> balance() == 490);
        GiftRoom.waitFor("the resend button", () -> room.findViewById(R.id.chat_gift_container).isShown());

        // The resend charges the same 10 again, 490 becomes 480, so it repeats the first send's
        // gift and count.
        click(room.findViewById(R.id.chat_gift_container));
        GiftRoom.waitFor("the second payment", () -> balance() == 480);
    }

    /**
     * 11000: the recharge dialog; 302: a backpack short of a gift that is not sold; the server's
     * refusals leave the balance as it was.
     */
    @Test
    public void aShortBalanceOffersARechargeAndAShortBackpackSaysSo() throws Exception {
        // A balance of 5 is expected to be too short for the heart, since the balance still reads
        // 5 after the refusal.
        VoiceChatActivity room = GiftRoom.enterRoom(5, false);
        // Puts two of gift 6 in the server's backpack before the panel loads it; the panel shows
        // them as "Star x2".
        GiftRoom.server().state().account(UserInfoHelper.getUid2()).backpack.put(6, 2L);
        SendGiftDialog panel = GiftRoom.guidedPanel(room);

        GiftRoom.send(panel, room.getString(R.string.gift_all), "Heart", -1);
        GiftRoom.waitFor("the recharge dialog", () -> ShadowDialog.getLatestDialog() != null
                && shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.not_enough_pay)) != null);
        Dialog recharge = ShadowDialog.getLatestDialog();
        // The recharge button starts an activity whose class name contains "Recharge"; that name
        // is also the assertion message if it fails.
        click(shownText(recharge.getWindow().getDecorView(), room.getString(R.string.recharge)));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().contains("Recharge"));
        assertEquals(5, balance());

        click(room.findViewById(R.id.emotion_gift));
        GiftRoom.waitFor("the gift panel", () -> GiftRoom.panelShown(room));
        // Count row 1 asks for 10 from a backpack holding 2, so the send is refused and the
        // backpack keeps its 2.
        GiftRoom.send(GiftRoom.panel(room), room.getString(R.string.gift_pack), "Star x2", 1);
        GiftRoom.waitFor("the count toast", () -> room.getString(R.string.room_gift_insufficient).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2L, (long) GiftRoom.server().state().account(UserInfoHelper.getUid2()).backpack.get(6));
    }

    /**
     * 255: the owner of the room is not in it.
     */
    @Test
    public void aGiftToSomeoneNotInTheRoomFails() throws Exception {
        // With othersRoom true, the account enters the room of another new account who never joins
        // it.
        VoiceChatActivity room = GiftRoom.enterRoom(500, true);
        SendGiftDialog panel = GiftRoom.guidedPanel(room);

        GiftRoom.send(panel, room.getString(R.string.gift_all), "Rose", -1);
        GiftRoom.waitFor("the failure toast", () -> room.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused send debits nothing: the balance stays at 500.
        assertEquals(500, balance());
    }
}
