package com.melnotia.maimai.module.gifs;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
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
public final class GiftRoom {

    private static final AtomicLong PHONES = new AtomicLong(503000000L + System.currentTimeMillis() % 900000L);

    /**
     * The nickname of the test's account, as the profile set-up after the first login would give.
     */
    public static final String NICK = "Ana";

    private GiftRoom() {
    }

    public static BackendServer server() throws Exception {
        return AppBoot.backend();
    }

    /**
     * A new account with this balance and a nickname, logged in, from the splash to the home page and into his
     * own room (or the room of another new account, who is not in it), once the room has loaded.
     */
    public static VoiceChatActivity enterRoom(long balance, boolean othersRoom) throws Exception {
        return enterRoom(balance, othersRoom, null);
    }

    /**
     * The same, the account's mount equipped with this entry effect.
     */
    public static VoiceChatActivity enterRoom(long balance, boolean othersRoom, String mountEffect) throws Exception {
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
        server.state().account(UserInfoHelper.getUid2()).profile.addProperty("sNick", NICK);
        if (mountEffect != null) {
            JsonObject mount = new JsonObject();
            mount.addProperty("id", 1);
            mount.addProperty("name", "Horse");
            mount.addProperty("hUrl", mountEffect);
            server.state().account(UserInfoHelper.getUid2()).horse = mount;
        }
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
    public static void logOut() {
        UserManager.getInstance().logout2(false);
        AppBoot.idle(200);
    }

    public static SendGiftDialog panel(FragmentActivity room) {
        return (SendGiftDialog) room.getSupportFragmentManager().findFragmentByTag("SendGiftDialog");
    }

    public static boolean panelShown(FragmentActivity room) {
        SendGiftDialog panel = panel(room);
        return panel != null && panel.getDialog() != null && panel.getDialog().isShowing();
    }

    /**
     * The panel the first entry opens, its guide tapped away.
     */
    public static SendGiftDialog guidedPanel(FragmentActivity room) throws Exception {
        waitFor("the gift guide", () -> panelShown(room));
        SendGiftDialog panel = panel(room);
        click(panel.getView().findViewById(R.id.fl_gift_guide));
        return panel;
    }

    /**
     * Picks the gift on the tab, the count at this row of the count list (row -1: as it is), and
     * sends it.
     */
    public static void send(SendGiftDialog panel, String tab, String gift, int countRow) throws Exception {
        click(AppBoot.shownText(panel.getView(), tab));
        waitFor(gift, () -> AppBoot.shownText(panel.getView(), gift) != null);
        pickGift(panel, gift);
        if (countRow >= 0) {
            click(panel.getView().findViewById(R.id.dialog_gift_num));
            ListView numbers = latestPopup().getContentView().findViewById(R.id.gift_num_list);
            numbers.performItemClick(numbers.getChildAt(countRow), countRow, countRow);
        }
        click(panel.getView().findViewById(R.id.dialog_gift_send));
    }

    /**
     * The views the layer shows from now on, as they come in (an effect or a banner may come and
     * go between two looks at the screen).
     */
    public static List<View> playedIn(ViewGroup layer) {
        List<View> played = new ArrayList<>();
        layer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                played.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return played;
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void click(View view) {
        assertTrue("clickable", view.performClick());
        AppBoot.idle(100);
    }

    /**
     * Taps the cell of the gift with this name on the panel's current page.
     */
    public static void pickGift(SendGiftDialog panel, String name) {
        View cell = AppBoot.shownText(panel.getView(), name);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        click(cell);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    public static long balance() throws Exception {
        return AppBoot.backend().state().account(UserInfoHelper.getUid2()).balance;
    }

    public static void assertShown(View root, String text) {
        assertEquals(text, AppBoot.shownText(root, text) == null ? null : text);
    }
}
