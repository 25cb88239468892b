/*
 * One walk through the gift panel in a fresh account with a balance of 500 and two backpack stars.
 * It covers the first-entry opening with its guide, closing by the top area, and reopening by the
 * room's gift button. On the reopened panel it visits each tab, picks the recipient from a popup
 * and picks a count from another popup. Popups are reached through the latest shown PopupWindow,
 * so each one is read right after the click that opens it.
 */
package com.melnotia.maimai.module.gifs;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.melnotia.maimai.module.gifs.GiftRoom.assertShown;
import static com.melnotia.maimai.module.gifs.GiftRoom.click;
import static com.melnotia.maimai.AppBoot.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gift panel: opened by the first entry with its guide and by the room's gift button;
 * balance, the gift, backpack and aristocracy tabs, the recipient and the count.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SendGiftDialogTest {

    @After
    public void tearDown() {
        GiftRoom.logOut();
    }

    @Test
    public void theRoomOpensThePanelWithBalanceTabsRecipientAndCount() throws Exception {
        VoiceChatActivity room = GiftRoom.enterRoom(500, false);
        // The backpack is filled before the panel appears, so its first load already holds the
        // stars.
        GiftRoom.server().state().account(UserInfoHelper.getUid2()).backpack.put(6, 2L);

        // The first entry opens the panel on the backpack tab, its guide over it.
        GiftRoom.waitFor("the gift guide", () -> GiftRoom.panelShown(room));
        SendGiftDialog panel = GiftRoom.panel(room);
        // The panel shows the server balance of 500 as text.
        GiftRoom.waitFor("the balance", () -> shownText(panel.getView(), "500") != null);
        click(panel.getView().findViewById(R.id.fl_gift_guide));
        assertFalse(panel.getView().findViewById(R.id.fl_gift_guide).isShown());
        // Tapping the guide away stores showGiftGuide as false; the true default would be returned
        // only if nothing were stored.
        assertFalse(SpUtils.getBoolean(Utils.getApp(), "showGiftGuide", true));
        // A tap on the top area dismisses the whole panel.
        click(panel.getView().findViewById(R.id.ll_top));
        assertFalse(GiftRoom.panelShown(room));

        // The gift button opens it again on the gift tab, for the owner.
        click(room.findViewById(R.id.emotion_gift));
        GiftRoom.waitFor("the gift panel", () -> GiftRoom.panelShown(room));
        // Looked up again by its tag after reopening, not reused from the first opening.
        SendGiftDialog gifts = GiftRoom.panel(room);
        GiftRoom.waitFor("the gifts", () -> shownText(gifts.getView(), "Lucky Bag") != null);
        assertShown(gifts.getView(), "Rose");
        assertShown(gifts.getView(), room.getString(R.string.room_owner));
        click(shownText(gifts.getView(), room.getString(R.string.gift_pack)));
        GiftRoom.waitFor("the backpack", () -> shownText(gifts.getView(), "Star x2") != null);
        click(shownText(gifts.getView(), room.getString(R.string.aristocracy)));
        GiftRoom.waitFor("the aristocracy gifts", () -> shownText(gifts.getView(), "Scepter") != null);
        // The aristocracy tab adds its tip text above its gifts.
        assertShown(gifts.getView(), room.getString(R.string.lbl_gift_aristocracy_tip));
        click(shownText(gifts.getView(), room.getString(R.string.gift_all)));

        // Recipient: all on the seats.
        click(gifts.getView().findViewById(R.id.dialog_gift_name_ll));
        PopupWindow users = GiftRoom.latestPopup();
        assertTrue(users.isShowing());
        // Choosing all in the recipient popup changes the recipient label to the all-guests text.
        click(users.getContentView().findViewById(R.id.gift_user_all));
        assertShown(gifts.getView(), room.getString(R.string.chatroom_all_guest));

        // Count: 10 roses; a lucky gift only 1.
        TextView count = gifts.getView().findViewById(R.id.dialog_gift_num);
        // The rose is picked first so that the count popup applies to it.
        GiftRoom.pickGift(gifts, "Rose");
        click(count);
        ListView numbers = GiftRoom.latestPopup().getContentView().findViewById(R.id.gift_num_list);
        // The popup's row 1, with position 1 and id 1, is expected to set the count to 10.
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        AppBoot.idle(100);
        assertEquals("10", count.getText().toString());
        // Picking a lucky gift resets the count to 1, even right after 10 was chosen.
        GiftRoom.pickGift(gifts, "Lucky Bag");
        assertEquals("1", count.getText().toString());
    }
}
