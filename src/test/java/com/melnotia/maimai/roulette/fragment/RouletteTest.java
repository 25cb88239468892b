/*
 * Runs a roulette game as the room's owner. Opening the game from the room's banner creates the
 * game, read back through the info API. Two other users are each credited, buy a ticket and join
 * through the API, and the owner's panel is checked as pushes update it. Go then starts the
 * rounds, shortened to one second each, until a winner shows, and the test checks the balances and
 * the winner's tip. roulette() and text() are also used by the other tests in this package to
 * reach the panel.
 */
package com.melnotia.maimai.roulette.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.roulette.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.GameApi;

import static org.junit.Assert.assertEquals;

/**
 * The roulette, as the room's owner runs it: opened from the game banner it creates the
 * room's game, players who join show by push, Go starts it, the rounds come by push and the
 * last one left wins the tickets.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RouletteTest {

    /**
     * Returns null until the panel is added under this tag, and again after it is removed.
     */
    static RouletteFragment roulette(FragmentActivity room) {
        return (RouletteFragment) room.getSupportFragmentManager().findFragmentByTag("RouletteFragment");
    }

    static String text(FragmentActivity room, int id) {
        return ((TextView) roulette(room).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnerOpensAGamePlayersJoinAndTheLastOneLeftWins() throws Exception {
        Activity home = GameScreens.bootToHome();
        BackendServer server = AppBoot.backend();
        // The owner's room has his uid as its id.
        long roomId = UserInfoHelper.getUid2();
        final FragmentActivity room = GameScreens.enterOwnRoom(home);
        GameScreens.openGame(room, com.dallevex.keke.R.id.btn_room_roulette);
        GameScreens.waitFor("the new game", () -> roulette(room) != null && roulette(room).getView() != null
                && AppBoot.shownText(roulette(room).getView(), "Go") != null);

        long gameId = GameScreens.call(UserInfoHelper.getToken2(), "GET", "/room/game/roulette/info?roomId=" + roomId, "")
                .getAsJsonObject("data").get("gameId").getAsLong();
        // The same join body is sent for both players; only the token passed to call differs.
        String join = "{\"uid\":\"0\",\"roomId\":\"" + roomId + "\",\"gameId\":\"" + gameId + "\"}";
        Map<String, Long> players = new HashMap<>();
        for (String nick : new String[]{"Ann", "Bob"}) {
            String player = GameScreens.otherUserInRoom(nick, roomId);
            players.put(nick, GameScreens.uid(player));
            // Each player gets 10 coins and buys one ticket with them before joining.
            server.state().credit(GameScreens.uid(player), 10);
            GameScreens.call(player, "POST", "/room/game/roulette/ticket/buy", "{\"num\":\"1\"}");
            GameScreens.call(player, "POST", "/room/game/roulette/join", join);
        }
        // "2/8" means two players have joined, out of eight places.
        GameScreens.waitFor("the players by push", () -> "2/8".equals(text(room, R.id.tv_roulette_people)));
        // Each player's 10 coins went into the game, so the reward for two players is 2 × 10,
        // shown as "x20".
        assertEquals("x20", text(room, R.id.tv_roulette_reward));

        // Rounds are cut to one second only while the game runs and restored to 8 in finally, even
        // if the wait fails.
        GameApi.roundSeconds = 1;
        try {
            GameScreens.clickText(roulette(room).getView(), "Go");
            View winner = roulette(room).getView().findViewById(R.id.rl_roulette_winnerlayout);
            GameScreens.waitFor("the winner", winner::isShown);
        } finally {
            GameApi.roundSeconds = 8;
        }
        // The winner is picked by the game, so it is found by balance. Both players paid 10, so
        // the winner ends at 20 and the loser at 0.
        String won = server.state().account(players.get("Ann")).balance == 20 ? "Ann" : "Bob";
        String lost = won.equals("Ann") ? "Bob" : "Ann";
        assertEquals(20, server.state().account(players.get(won)).balance);
        assertEquals(0, server.state().account(players.get(lost)).balance);
        assertEquals(won + " won!", text(room, R.id.tv_roulette_winner_tip));

        // The owner ran the game without playing: no records of his; the rules are his to read.
        GameScreens.click(roulette(room).getView().findViewById(R.id.btn_roulette_record));
        // The owner ran the game without playing, so asking for records gives this toast.
        GameScreens.waitFor("the records' answer", () -> "No records yet".equals(ShadowToast.getTextOfLatestToast()));
        GameScreens.click(roulette(room).getView().findViewById(R.id.btn_roulette_question));
        GameScreens.waitFor("the rules", () -> GameScreens.latestDialog() != null
                && AppBoot.shownText(GameScreens.latestDialog(), room.getString(R.string.roulette_rules)) != null);
    }
}
