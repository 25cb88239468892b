package com.melnotia.maimai.pk;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.floatingview.pk.PKFloatingViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.GameApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A PK in a voice room: launched for the room only from the room's game banner through the
 * square, the box shows it waiting, then accepted in the room and running by push (120002) in the
 * float box the closed box leaves, a PK gift sent in the room counts for the side of its receiver,
 * and at the end the result comes by push (120003) with the win dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PkRoomTest {

    static PKBoxDialog box(FragmentActivity room) {
        return PkController.getInstance().roomFragment;
    }

    static String boxText(FragmentActivity room, int id) {
        return ((TextView) box(room).getView().findViewById(id)).getText().toString();
    }

    static boolean shown(FragmentActivity room, String tag) {
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    /**
     * Into his own room with this balance, a PK for the room only launched with the first gift from
     * the square the room's banner opens; returns the room once the box shows the PK waiting.
     */
    static FragmentActivity launchFromRoom(long balance) throws Exception {
        Activity home = GameScreens.bootToHome();
        AppBoot.backend().state().credit(UserInfoHelper.getUid2(), balance);
        final FragmentActivity room = GameScreens.enterOwnRoom(home);
        GameScreens.openGame(room, com.dallevex.keke.R.id.btn_room_pk);
        PKSquareActivity square = (PKSquareActivity) AppBoot.next(room.getApplication());
        GameScreens.click(square.findViewById(R.id.square_start_pk));
        PickGiftDialog pick = (PickGiftDialog) square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog");
        ViewPager pager = (ViewPager) pick.getView().findViewById(R.id.gift_container);
        GameScreens.waitFor("the gift pages", () -> pager.getChildCount() > 0);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
        GameScreens.click(pick.getView().findViewById(R.id.select_pk_only_room));
        GameScreens.click(pick.getView().findViewById(R.id.start_a_pk));
        GameScreens.waitFor("the square to close", square::isFinishing);
        GameScreens.waitFor("the box, waiting", () -> box(room) != null && box(room).getView() != null
                && box(room).getView().findViewById(R.id.pk_waiting).isShown());
        return room;
    }

    /**
     * Another user in the room accepts the room's PK; it runs pkSeconds. Returns his uid.
     */
    static long acceptedBy(String nick, long roomId) throws Exception {
        String other = GameScreens.otherUserInRoom(nick, roomId);
        BackendServer server = AppBoot.backend();
        server.state().credit(GameScreens.uid(other), 1);
        long gameId = GameScreens.call(other, "GET", "/room/game/pk/info?roomId=" + roomId, "")
                .getAsJsonObject("data").get("gameId").getAsLong();
        GameScreens.call(other, "POST", "/room/game/pk/accept", "{\"gameId\":\"" + gameId + "\"}");
        return GameScreens.uid(other);
    }

    @Test
    public void aPkLaunchedFromTheRoomRunsAndTheRoomsGiftWinsIt() throws Exception {
        final FragmentActivity room = launchFromRoom(10);
        long uid = UserInfoHelper.getUid2();
        // Closed while waiting, the box leaves the PK's float box on the room screen; it widens
        // for the accepter's side and stays inside the screen.
        GameScreens.click(box(room).getView().findViewById(R.id.close));
        View floating = PKFloatingViewManager.getInstance().getView();
        GameScreens.waitFor("the float box", floating::isShown);
        GameApi.pkSeconds = 10;
        long bob;
        try {
            bob = acceptedBy("Bob", uid);
        } finally {
            GameApi.pkSeconds = 180;
        }
        GameScreens.waitFor("the accepter in the float box", () -> floating.findViewById(R.id.right_avatar).isShown());
        AppBoot.idle(200);
        assertTrue(floating.getX() >= 0 && floating.getX() + floating.getWidth() <= ((View) floating.getParent()).getWidth());
        long now = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        GameScreens.waitFor("the running PK in the box", () -> box(room) != null && box(room).getView() != null
                && "Bob".equals(boxText(room, R.id.pking_right_name)));

        String fan = GameScreens.otherUserInRoom("Fan", uid);
        AppBoot.backend().state().credit(GameScreens.uid(fan), 3);
        GameScreens.call(fan, "POST", "/room/member/gift", "{\"roomId\":" + uid + ",\"giftId\":1,\"giftNum\":2,\"tids\":[" + uid + "]}");
        GameScreens.waitFor("the gift to him counted", () -> box(room) != null && "3".equals(boxText(room, R.id.gift_left_count)));
        GameScreens.call(fan, "POST", "/room/member/gift", "{\"roomId\":" + uid + ",\"giftId\":1,\"giftNum\":1,\"tids\":[" + bob + "]}");
        GameScreens.waitFor("the gift to Bob counted", () -> box(room) != null && "2".equals(boxText(room, R.id.gift_right_count)));
        assertEquals("3", boxText(room, R.id.gift_left_count));

        GameScreens.waitFor("the win", () -> shown(room, "PKingWinDialog"));
        // Everyone in the room sees it: the label names the winner's side, not the reader.
        DialogFragment win = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("PKingWinDialog");
        assertEquals("Winner", ((TextView) win.getDialog().findViewById(R.id.win_tips)).getText().toString());
        assertEquals(10 - 1 + 2, AppBoot.backend().state().account(uid).balance);
    }
}
