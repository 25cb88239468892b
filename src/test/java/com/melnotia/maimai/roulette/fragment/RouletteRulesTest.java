/*
 * Plays the roulette as a member of another user's room. The owner's account creates the room's
 * game through the API, and the user enters the room and opens the game panel. A first Join, with
 * neither tickets nor coins, is answered by two dialogs in turn and adds no player. After a credit
 * of 10 the join goes through and spends all of it. The player then cancels out, and the owner's
 * close, made through the API, reaches the panel as a notice that closes it.
 */
package com.melnotia.maimai.roulette.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * The rules the roulette rests on, for a player in another's room: joining without tickets
 * (10008) offers to buy them, without the coins (10009) a recharge; bought, the join goes
 * through; a player may leave the open game; the owner's close reaches the room by push.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RouletteRulesTest {

    /**
     * Returns the game's players as the info API gives them for this token and room.
     */
    private static JsonArray players(String token, long roomId) throws Exception {
        return GameScreens.call(token, "GET", "/room/game/roulette/info?roomId=" + roomId, "")
                .getAsJsonObject("data").getAsJsonArray("players");
    }

    @Test
    public void ticketsCoinsJoinLeaveAndTheOwnersClose() throws Exception {
        Activity home = GameScreens.bootToHome();
        BackendServer server = AppBoot.backend();
        long uid = UserInfoHelper.getUid2();
        String owner = GameScreens.otherUser();
        // The owner's room has his uid as its id.
        long roomId = GameScreens.uid(owner);
        // The owner is added to his own room's members while holding the state's monitor.
        synchronized (server.state()) {
            server.state().room(roomId).members.add(roomId);
        }
        long gameId = GameScreens.call(owner, "POST", "/room/game/roulette/create",
                "{\"uid\":\"" + roomId + "\",\"roomId\":\"" + roomId + "\"}").getAsJsonObject("data").get("gameId").getAsLong();
        final FragmentActivity room = GameScreens.enterRoom(home, roomId);
        GameScreens.openGame(room, com.dallevex.keke.R.id.btn_room_roulette);
        GameScreens.waitFor("the open game", () -> RouletteTest.roulette(room) != null
                && RouletteTest.roulette(room).getView() != null && AppBoot.shownText(RouletteTest.roulette(room).getView(), "Join") != null);

        GameScreens.clickText(RouletteTest.roulette(room).getView(), "Join");
        // Ok on the ticket offer leads, with no coins to pay, to the recharge dialog; dismissing
        // it leaves the game without players.
        GameScreens.tapInDialog("Ok");
        GameScreens.tapInDialog("Recharge");
        assertEquals(0, players(owner, roomId).size());

        // A credit of 10 is all the ticket and the join take together, so the balance ends at 0.
        server.state().credit(uid, 10);
        GameScreens.clickText(RouletteTest.roulette(room).getView(), "Join");
        GameScreens.tapInDialog("Ok");
        GameScreens.waitFor("the join", () -> "You joined the game".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uid, players(owner, roomId).get(0).getAsJsonObject().get("uid").getAsLong());
        assertEquals(0, server.state().account(uid).balance);

        // Cancel is shown only once the panel knows the user has joined, so the test waits for it.
        GameScreens.waitFor("the player's own cancel", () -> AppBoot.shownText(RouletteTest.roulette(room).getView(), "Cancel") != null);
        GameScreens.clickText(RouletteTest.roulette(room).getView(), "Cancel");
        GameScreens.tapInDialog("Ok");
        GameScreens.waitFor("the exit", () -> "You left the game".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, players(owner, roomId).size());

        GameScreens.call(owner, "POST", "/room/game/roulette/close",
                "{\"uid\":\"" + roomId + "\",\"roomId\":\"" + roomId + "\",\"gameId\":\"" + gameId + "\"}");
        // The close arrives by push as a dialog. Tapping Close on it removes the roulette
        // fragment, so roulette() returns null.
        GameScreens.waitFor("the closed notice", () -> AppBoot.shownText(GameScreens.latestDialog(), "The game has been closed") != null);
        GameScreens.tapInDialog("Close");
        GameScreens.waitFor("the panel to close", () -> RouletteTest.roulette(room) == null);
    }
}
