/*
 * Tests the PK square against the in-process backend. openSquare boots to home with a given
 * balance, opens the square through the component launcher and keeps the server and the user's uid
 * in fields for later assertions. The helpers find the square's list, the accept button of a
 * waiting PK, the listed PK of a given starter read from the list API, and the first gift in the
 * pick dialog. The tests cover a launch with a picked gift, accepting a PK another user started
 * and pushed in, and a PK abandoned after its wait together with a launch the balance can't pay.
 */
package com.melnotia.maimai.pk;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.component.ComponentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.GameApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The PK square: opened through the PK component (PkComponentHandler, PkController.openSquare),
 * its list, launching a PK with a picked gift, accepting a waiting one, the game pushes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PKSquareTest {

    /**
     * Set by openSquare, so each test has to call it before using server or uid.
     */
    private BackendServer server;
    private long uid;

    private PKSquareActivity openSquare(long balance) throws Exception {
        Activity home = GameScreens.bootToHome(balance);
        server = AppBoot.backend();
        uid = UserInfoHelper.getUid2();
        ComponentLauncher.openPkSquare(home);
        // The square is taken as the next activity started from the application; null means the
        // launcher started nothing.
        Activity square = AppBoot.next(RuntimeEnvironment.getApplication());
        assertNotNull(square);
        return (PKSquareActivity) square;
    }

    private static RecyclerView list(Activity square) {
        return (RecyclerView) square.findViewById(R.id.square_list);
    }

    /**
     * The row's accept button of the waiting PK shown by the list, null while there is none.
     */
    private static View acceptButton(Activity square) {
        RecyclerView list = list(square);
        // Only the list's current child rows are searched, and a row whose accept button is
        // missing or hidden is skipped; the first shown one is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View accept = list.getChildAt(i).findViewById(R.id.waiting_pk_accept);
            if (accept != null && accept.isShown()) {
                return accept;
            }
        }
        return null;
    }

    /**
     * The listed PK the user started.
     */
    private static JsonObject pkOf(long starter) throws Exception {
        // The list is read with the logged-in user's token. The first PK whose starter uid matches
        // is returned, and no match fails the test with the uid in the message.
        for (JsonElement game : GameScreens.call(UserInfoHelper.getToken2(), "GET", "/room/game/pk/list/v2", "")
                .getAsJsonObject("data").getAsJsonArray("pkList")) {
            if (game.getAsJsonObject().getAsJsonObject("starter").get("uid").getAsLong() == starter) {
                return game.getAsJsonObject();
            }
        }
        throw new AssertionError("no PK of " + starter);
    }

    private static PickGiftDialog pickFirstGift(PKSquareActivity square) throws Exception {
        GameScreens.click(square.findViewById(R.id.square_start_pk));
        // The click is expected to have added the dialog under this tag; if it hasn't, dialog is
        // null and the next line throws.
        final PickGiftDialog dialog = (PickGiftDialog) square.getSupportFragmentManager().findFragmentByTag("GiftPickDialog");
        final ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.gift_container);
        // The pages appear after the dialog, so the first one is waited for before a gift is
        // picked.
        GameScreens.waitFor("the gift pages", () -> pager.getChildCount() > 0);
        GridView grid = (GridView) pager.getChildAt(0);
        // A click at position 0 of the first page picks the first gift; no item view or id is
        // needed.
        grid.performItemClick(null, 0, 0);
        return dialog;
    }

    @Test
    public void launchingAPkWithAPickedGiftPaysTheGiftAndClosesTheSquare() throws Exception {
        PKSquareActivity square = openSquare(5);
        GameScreens.waitFor("the list", () -> list(square).isShown());

        PickGiftDialog dialog = pickFirstGift(square);
        // The dialog shows the user's balance, 5 here.
        assertEquals("5", ((TextView) dialog.getView().findViewById(R.id.pk_gold)).getText().toString());
        GameScreens.click(dialog.getView().findViewById(R.id.start_a_pk));

        GameScreens.waitFor("the square to close", square::isFinishing);
        JsonObject game = pkOf(uid);
        // A PK that was launched and not yet accepted is listed with status 2, with the picked
        // gift 1.
        assertEquals(2, game.get("status").getAsInt());
        assertEquals(1, game.get("giftId").getAsInt());
        // The launch took 1 from the balance: 5 becomes 4.
        assertEquals(4, server.state().account(uid).balance);
    }

    @Test
    public void aPkLaunchedElsewhereComesByPushAndIsAccepted() throws Exception {
        PKSquareActivity square = openSquare(5);
        GameScreens.waitFor("the list", () -> list(square).isShown());
        String other = GameScreens.otherUser();
        // The other user gets 1 coin so his own launch can be paid.
        server.state().credit(GameScreens.uid(other), 1);
        GameScreens.call(other, "POST", "/room/game/pk/start", "{\"giftId\":\"1\",\"type\":\"1\"}");

        // The other user's PK reaches the square only by push, so the test waits for its row.
        GameScreens.waitFor("the pushed PK's row", () -> acceptButton(square) != null);
        GameScreens.click(acceptButton(square));

        GameScreens.waitFor("the square to close", square::isFinishing);
        JsonObject game = pkOf(GameScreens.uid(other));
        // After the accept the PK has status 4 and names the user as accepter.
        assertEquals(4, game.get("status").getAsInt());
        assertEquals(uid, game.getAsJsonObject("accepter").get("uid").getAsLong());
        // Accepting cost the user 1 as well, so 5 becomes 4.
        assertEquals(4, server.state().account(uid).balance);
    }

    /**
     * The rules the square rests on: a PK nobody accepts in time is abandoned, refunded and leaves
     * the list by push; a launch the balance can't pay (11000) offers a recharge.
     */
    @Test
    public void anAbandonedPkLeavesTheListAndAShortBalanceOffersARecharge() throws Exception {
        PKSquareActivity square = openSquare(0);
        GameScreens.waitFor("the list", () -> list(square).isShown());
        String other = GameScreens.otherUser();
        server.state().credit(GameScreens.uid(other), 1);
        // The short wait is set only around the start call and restored in finally, so later code
        // gets 300 again even if the call throws.
        GameApi.pkWaitSeconds = 15;
        try {
            GameScreens.call(other, "POST", "/room/game/pk/start", "{\"giftId\":\"1\",\"type\":\"1\"}");
        } finally {
            GameApi.pkWaitSeconds = 300;
        }
        GameScreens.waitFor("the pushed PK's row", () -> acceptButton(square) != null);
        long starter = GameScreens.uid(other);
        // The starter was credited 1 and paid 1 at the start, so a balance of 1 again means the
        // stake came back.
        GameScreens.waitFor("the refund", () -> server.state().account(starter).balance == 1);
        GameScreens.waitFor("the abandoned PK's row to go", () -> acceptButton(square) == null);

        PickGiftDialog dialog = pickFirstGift(square);
        // At balance 0 the launch can't be paid, so a recharge dialog shows instead. The square
        // stays open and the balance stays 0.
        GameScreens.click(dialog.getView().findViewById(R.id.start_a_pk));
        GameScreens.waitFor("the recharge offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(square.isFinishing());
        assertEquals(0, server.state().account(uid).balance);
    }
}
