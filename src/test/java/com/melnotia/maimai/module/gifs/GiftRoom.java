package com.melnotia.maimai.module.gifs;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.UserManager;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the gift tests share: an account of their own logged in through the backend replacement,
 * the home page, his own voice room entered from there (the first entry opens the gift panel with
 * its guide), the panel's views and a bounded wait.
 */
final class GiftRoom {

    private static final AtomicLong PHONES = new AtomicLong(503000000L + System.currentTimeMillis() % 900000L);

    private GiftRoom() {
    }

    static BackendServer server() throws Exception {
        return AppBoot.backend();
    }

    /**
     * A new account with this balance, logged in, from the splash to the home page and into his
     * own room (or the room of another new account, who is not in it), once the room has loaded.
     */
    static VoiceChatActivity enterRoom(long balance, boolean othersRoom) throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        if (othersRoom) {
            AppBoot.logIn(966, String.valueOf(PHONES.incrementAndGet()));
        }
        long owner = UserInfoHelper.getUid2();
        AppBoot.logIn(966, String.valueOf(PHONES.incrementAndGet()));
        long roomId = othersRoom ? owner : UserInfoHelper.getUid2();
        server.state().credit(UserInfoHelper.getUid2(), balance);
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity home = AppBoot.next(app);
        EnterRoomHelper.confirmEnterRoom((FragmentActivity) home, roomId);
        VoiceChatActivity room = (VoiceChatActivity) AppBoot.next(app);
        waitFor("the room", () -> RoomManagerUtils.getCurrentRoom() != null
                && server.state().room(roomId).members.contains(UserInfoHelper.getUid2()));
        return room;
    }

    /**
     * The test's session ends as a logout ends it (the IM connection and the room included), so
     * that the next test's account starts afresh in the same process.
     */
    static void logOut() {
        UserManager.getInstance().logout2(false);
        AppBoot.idle(200);
    }

    static SendGiftDialog panel(FragmentActivity room) {
        return (SendGiftDialog) room.getSupportFragmentManager().findFragmentByTag("SendGiftDialog");
    }

    static boolean panelShown(FragmentActivity room) {
        SendGiftDialog panel = panel(room);
        return panel != null && panel.getDialog() != null && panel.getDialog().isShowing();
    }

    /**
     * The panel the first entry opens, its guide tapped away.
     */
    static SendGiftDialog guidedPanel(FragmentActivity room) throws Exception {
        waitFor("the gift guide", () -> panelShown(room));
        SendGiftDialog panel = panel(room);
        click(panel.getView().findViewById(R.id.fl_gift_guide));
        return panel;
    }

    /**
     * Picks the gift on the tab, the count at this row of the count list (row -1: as it is), and
     * sends it.
     */
    static void send(SendGiftDialog panel, String tab, String gift, int countRow) throws Exception {
        click(text(panel.getView(), tab));
        waitFor(gift, () -> text(panel.getView(), gift) != null);
        pickGift(panel, gift);
        if (countRow >= 0) {
            click(panel.getView().findViewById(R.id.dialog_gift_num));
            ListView numbers = latestPopup().getContentView().findViewById(R.id.gift_num_list);
            numbers.performItemClick(numbers.getChildAt(countRow), countRow, countRow);
        }
        click(panel.getView().findViewById(R.id.dialog_gift_send));
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(View view) {
        assertTrue("clickable", view.performClick());
        AppBoot.idle(100);
    }

    /**
     * Taps the cell of the gift with this name on the panel's current page.
     */
    static void pickGift(SendGiftDialog panel, String name) {
        View cell = text(panel.getView(), name);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        click(cell);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static TextView text(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    static long balance() throws Exception {
        return AppBoot.backend().state().account(UserInfoHelper.getUid2()).balance;
    }

    static void assertShown(View root, String text) {
        assertEquals(text, text(root, text) == null ? null : text);
    }
}
