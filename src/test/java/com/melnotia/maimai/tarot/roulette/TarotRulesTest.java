/*
 * Checks the tarot seat rules from a visitor's side in another user's room. The visitor acts only
 * through taps on the tarot panel, while the owner and a second player act through direct HTTP
 * calls made with their own tokens. Results are read from the panel's seat counter, from toasts
 * and dialogs, and from the server's player list. The panel helpers come from TarotTest.
 */
package com.melnotia.maimai.tarot.roulette;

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
import static org.junit.Assert.assertFalse;

/**
 * The rules the tarot game rests on, for a player in another's room: he takes a seat and leaves
 * his own after confirming; seats are locked while the game runs; the owner's end reaches the
 * room by push; a game that is over is not open to him and shows him no Start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TarotRulesTest {

    /**
     * Asks the server, as the holder of the given token, for the room's game info and returns its
     * players array, so the seat count can be checked on the server rather than on screen.
     */
    private static JsonArray players(String token, long roomId) throws Exception {
        return GameScreens.call(token, "GET", "/room/game/tarot/info?roomId=" + roomId, "")
                .getAsJsonObject("data").getAsJsonArray("players");
    }

    @Test
    public void seatsTakenLeftLockedAndTheOwnersEnd() throws Exception {
        Activity home = GameScreens.bootToHome();
        BackendServer server = AppBoot.backend();
        long uid = UserInfoHelper.getUid2();
        String owner = GameScreens.otherUser();
        // The room id is the owner's uid, so the same number fills both the uid and roomId fields
        // below.
        long roomId = GameScreens.uid(owner);
        // The backend answers requests on its own threads, so the state object is locked while the
        // owner is added to his room's members.
        synchronized (server.state()) {
            server.state().room(roomId).members.add(roomId);
        }
        // Builds an unclosed JSON prefix holding the game created by the owner, with uid, roomId
        // and gameId all as strings. Later calls close it, either with "}" or with a seat field
        // and "}". For example, with room R and game G, it becomes
        // {"uid":"R","roomId":"R","gameId":"G"}.
        String game = "{\"uid\":\"" + roomId + "\",\"roomId\":\"" + roomId + "\",\"gameId\":\"" + GameScreens.call(owner,
                "POST", "/room/game/tarot/create", "{\"uid\":\"" + roomId + "\",\"roomId\":\"" + roomId + "\",\"type\":\"0\"}")
                .getAsJsonObject("data").get("gameId").getAsLong() + "\"";
        final FragmentActivity room = GameScreens.enterRoom(home, roomId);
        GameScreens.openGame(room, com.dallevex.keke.R.id.btn_room_tarot);
        // The panel opens asynchronously, so this waits for the fragment to exist and for its
        // counter to read 0 of 8 before any seat is tapped.
        GameScreens.waitFor("the open seats", () -> TarotTest.tarot(room) != null && "0/8".equals(TarotTest.people(room)));

        GameScreens.click(TarotTest.seat(room, 2));
        GameScreens.waitFor("his seat", () -> "1/8".equals(TarotTest.people(room)));
        // A second tap on his own seat asks for confirmation; only after Ok does the counter fall
        // back to 0/8, with the success toast.
        GameScreens.click(TarotTest.seat(room, 2));
        GameScreens.tapInDialog("Ok");
        GameScreens.waitFor("his seat left", () -> "0/8".equals(TarotTest.people(room)));
        assertEquals("Succeed", ShadowToast.getTextOfLatestToast());

        GameScreens.click(TarotTest.seat(room, 2));
        GameScreens.waitFor("his seat again", () -> "1/8".equals(TarotTest.people(room)));
        // Eve takes seat 5 by HTTP, so two players are seated when the owner starts the game.
        GameScreens.call(GameScreens.otherUserInRoom("Eve", roomId), "POST", "/room/game/tarot/seat/join", game + ",\"seat\":\"5\"}");
        GameScreens.call(owner, "POST", "/room/game/tarot/start", game + "}");
        // Seat 4 is free, but the game has started, so the tap must only bring the locked toast;
        // the server still lists just the 2 players.
        GameScreens.click(TarotTest.seat(room, 4));
        GameScreens.waitFor("the locked seats", () -> ShadowToast.showedToast("The seats are locked"));
        assertEquals(2, players(owner, roomId).size());

        GameScreens.call(owner, "POST", "/room/game/tarot/end", game + "}");
        // The owner's end comes only by push, so the test waits for a dialog showing the closed
        // text before tapping Close.
        GameScreens.waitFor("the closed notice", () -> GameScreens.latestDialog() != null
                && AppBoot.shownText(GameScreens.latestDialog(), "The game has been closed") != null);
        GameScreens.tapInDialog("Close");
        GameScreens.waitFor("the panel to close", () -> TarotTest.tarot(room) == null);

        // Opening the game again after its end must bring the no-game toast, and the Start button
        // must stay hidden for him.
        GameScreens.openGame(room, com.dallevex.keke.R.id.btn_room_tarot);
        GameScreens.waitFor("the game is over", () -> ShadowToast.showedToast("No game has been created"));
        assertFalse(TarotTest.tarot(room).getView().findViewById(com.dallevex.keke.R.id.btn_tarot_begin_game).isShown());
    }
}
