package com.melnotia.maimai.module.gifs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.widge.GiftAnimationView;
import com.melnotia.maimai.module.gifs.widget.SvgaGiftWidget;
import com.melnotia.maimai.module.gifs.widget.luckybag.LuckyBagGiftView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static com.melnotia.maimai.module.gifs.GiftRoom.click;
import static com.melnotia.maimai.AppBoot.shownText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gift pushes in the room: the banner, the big SVGA gift (after the entry horse, whose
 * missing effect must not stall the queue), the like value on the seat, the chat line, the lucky
 * bag and the whole-server gift from another room, whose banner leads there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftAnimationTest {

    @After
    public void tearDown() {
        GiftRoom.logOut();
    }

    @Test
    public void aGiftShowsItsBannerEffectLikeValueAndChatLine() throws Exception {
        VoiceChatActivity room = GiftRoom.enterRoom(2000, false);
        SendGiftDialog panel = GiftRoom.guidedPanel(room);
        List<View> banners = GiftRoom.playedIn(room.findViewById(R.id.room_gift_rewardlayout));
        List<View> effects = GiftRoom.playedIn(room.findViewById(R.id.room_gift_biganim));
        RecyclerView chat = room.findViewById(R.id.barrage_chat_list);

        GiftRoom.send(panel, room.getString(R.string.gift_all), "Crown", -1);
        GiftRoom.waitFor("the banner", () -> banners.stream().anyMatch(view ->
                GiftRoom.NICK.equals(((TextView) view.findViewById(R.id.tv_itemgift_sender_name)).getText().toString())));
        ViewGroup like = room.findViewById(R.id.likevalue_owner);
        GiftRoom.waitFor("the like value", () -> "100".equals(((TextView) like.getChildAt(1)).getText().toString()));
        // The chat list's line (the list gets no height on the test screen, so its rows are
        // read from its adapter).
        GiftRoom.waitFor("the chat line", () -> ((ChatAdapter) chat.getAdapter()).getData().stream().anyMatch(line ->
                line.getType() == 4116 && "Crown".equals(line.getGiftName()) && GiftRoom.NICK.equals(line.getFromUser())));
        GiftRoom.waitFor("the big effect", () -> effects.stream().anyMatch(view -> view.getTag() instanceof SvgaGiftWidget));
    }

    @Test
    public void aLuckyBagAndAWholeServerGiftPlay() throws Exception {
        VoiceChatActivity room = GiftRoom.enterRoom(2000, false);
        SendGiftDialog panel = GiftRoom.guidedPanel(room);
        List<View> bags = GiftRoom.playedIn(room.findViewById(R.id.room_gift_luckybag));

        GiftRoom.send(panel, room.getString(R.string.gift_all), "Lucky Bag", -1);
        GiftRoom.waitFor("the lucky bag", () -> bags.stream().anyMatch(view -> view.getTag() instanceof LuckyBagGiftView));

        assertEquals(2000 - 10, GiftRoom.balance());

        // Bo sends a castle in another room: its banner crosses this one, and a tap leads there.
        List<View> wholeServer = GiftRoom.playedIn(room.findViewById(R.id.chatroom_maincontent));
        long elsewhere = GameScreens.uid(GameScreens.otherUser());
        String bo = GameScreens.otherUserInRoom("Bo", elsewhere);
        GiftRoom.server().state().credit(GameScreens.uid(bo), 1000);
        GameScreens.call(bo, "POST", "/room/member/gift", "{\"roomId\":" + elsewhere + ",\"giftId\":4,\"giftNum\":1,\"tids\":["
                + GameScreens.uid(bo) + "]}");
        GiftRoom.waitFor("the whole-server banner", () -> wholeServer.stream().anyMatch(view -> view instanceof GiftAnimationView
                && "Bo sent Castle to Bo".equals(((TextView) view).getText().toString())));
        click(wholeServer.stream().filter(view -> view instanceof GiftAnimationView).findFirst().get());
        assertEquals(elsewhere, shadowOf(room).getNextStartedActivity().getLongExtra("roomId", 0));
    }
}
