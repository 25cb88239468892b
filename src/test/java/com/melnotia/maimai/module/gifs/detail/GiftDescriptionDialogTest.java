/*
 * Checks the description of a lucky gift in a fresh account with balance 0; nothing is sent, so no
 * balance is needed. The first tap on the Lucky Bag only picks it. The second tap on the picked
 * cell opens GiftDescriptionDialog as a child fragment of the panel. That dialog in turn places
 * LuckyGiftFragment in fl_gift_description. The test waits at each level because every fragment
 * appears only after the looper runs. It then checks the name, the price and the three gifts
 * listed from the server's config.
 */
package com.melnotia.maimai.module.gifs.detail;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.gifs.GiftRoom;
import com.melnotia.maimai.module.gifs.SendGiftDialog;
import com.melnotia.maimai.module.gifs.lucky.LuckyGiftFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.melnotia.maimai.AppBoot.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Tapping the picked lucky gift again opens its description, the lucky gift and the gifts
 * it can give (LuckyGiftFragment), from the server's lucky-dip config.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftDescriptionDialogTest {

    @After
    public void tearDown() {
        GiftRoom.logOut();
    }

    @Test
    public void thePickedLuckyGiftTappedAgainShowsWhatItCanGive() throws Exception {
        VoiceChatActivity room = GiftRoom.enterRoom(0, false);
        SendGiftDialog panel = GiftRoom.guidedPanel(room);
        // The Lucky Bag is on the all-gifts tab, which this selects.
        GiftRoom.click(shownText(panel.getView(), room.getString(R.string.gift_all)));
        GiftRoom.waitFor("the lucky bag", () -> shownText(panel.getView(), "Lucky Bag") != null);

        GiftRoom.pickGift(panel, "Lucky Bag");
        // After the first tap the gift is only picked: no description exists yet.
        assertNull(panel.getChildFragmentManager().findFragmentByTag("GiftDescriptionDialog"));
        // The second tap comes after 600 ms of idle main looper, so it lands on a cell that is
        // already picked.
        AppBoot.idle(600);
        GiftRoom.pickGift(panel, "Lucky Bag");

        GiftRoom.waitFor("the description", () -> panel.getChildFragmentManager().findFragmentByTag("GiftDescriptionDialog") != null);
        GiftDescriptionDialog dialog = (GiftDescriptionDialog) panel.getChildFragmentManager().findFragmentByTag("GiftDescriptionDialog");
        GiftRoom.waitFor("the lucky gift", () -> dialog.getChildFragmentManager().findFragmentById(R.id.fl_gift_description) != null);
        Fragment lucky = dialog.getChildFragmentManager().findFragmentById(R.id.fl_gift_description);
        assertEquals(LuckyGiftFragment.class, lucky.getClass());
        assertNotNull(shownText(lucky.getView().findViewById(R.id.tv_lucky_dip_name), "Lucky Bag"));
        // The listed price of 10 matches the 10 that GiftAnimationTest sees debited for a Lucky
        // Bag.
        assertNotNull(shownText(lucky.getView().findViewById(R.id.tv_lucky_dip_money), "10"));
        RecyclerView gifts = lucky.getView().findViewById(R.id.rcv_luckygift_gifts);
        // getChildCount counts laid-out rows, so this waits until all three rows are on screen.
        GiftRoom.waitFor("its gifts", () -> gifts.getChildCount() == 3);
        for (String name : new String[]{"Rose", "Heart", "Crown"}) {
            assertNotNull(name, shownText(gifts, name));
        }
    }
}
