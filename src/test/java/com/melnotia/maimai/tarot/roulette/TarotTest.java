/*
 * Plays a tarot round as the room's owner: the owner taps through the panel, while a second player
 * joins by HTTP and the round runs on the backend with a shortened timer. The static helpers find
 * the panel fragment and its dialogs by tag and read its views. TarotRulesTest reuses these
 * helpers, so their tags and view ids bind both tests.
 */
package com.melnotia.maimai.tarot.roulette;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.tarot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.GameApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tarot seat game as the room's owner runs it: opened from the game banner he opens a
 * game, takes a seat, another player's seat shows by push, he begins, the round comes by push and
 * the winner's dialog shows the prize pack; his record holds the game.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TarotTest {

    /**
     * Gives null while the panel is not added, which is how TarotRulesTest detects that the panel
     * has closed.
     */
    static TarotRouletteFragment tarot(FragmentActivity room) {
        return (TarotRouletteFragment) room.getSupportFragmentManager().findFragmentByTag("TarotRouletteFragment");
    }

    /**
     * A seat is the child at that position in the seat row. getChildAt gives null for a position
     * with no child.
     */
    static View seat(FragmentActivity room, int index) {
        return ((ViewGroup) tarot(room).getView().findViewById(R.id.hlv_hamster)).getChildAt(index);
    }

    /**
     * The counter text reads as taken seats over capacity, for example "1/8" after one seat is
     * taken.
     */
    static String people(FragmentActivity room) {
        return ((TextView) tarot(room).getView().findViewById(R.id.tv_roulette_people)).getText().toString();
    }

    /**
     * True only when the fragment exists, its dialog has been created, and that dialog is showing,
     * so the check can be polled before the dialog appears and after it is dismissed.
     */
    static boolean shown(FragmentActivity room, String tag) {
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Test
    public void theOwnerOpensAGameSeatsFillTheRoundPicksTheWinner() throws Exception {
        Activity home = GameScreens.bootToHome();
        BackendServer server = AppBoot.backend();
        long roomId = UserInfoHelper.getUid2();
        // Gives the owner the nick Dan, so that one of the two accepted winner titles is "Dan
        // won!".
        server.state().account(roomId).profile.addProperty("sNick", "Dan");
        final FragmentActivity room = GameScreens.enterOwnRoom(home);
        GameScreens.openGame(room, com.dallevex.keke.R.id.btn_room_tarot);
        GameScreens.tapInDialog("Ok");
        GameScreens.waitFor("the open seats", () -> tarot(room).getView().findViewById(R.id.btn_tarot_begin_game).isShown());

        GameScreens.click(seat(room, 0));
        GameScreens.waitFor("his seat by push", () -> "1/8".equals(people(room)));
        String player = GameScreens.otherUserInRoom("Cleo", roomId);
        // The other player reads the open game's id from the info endpoint, since the owner
        // created it through the UI.
        long gameId = GameScreens.call(player, "GET", "/room/game/tarot/info?roomId=" + roomId, "")
                .getAsJsonObject("data").get("gameId").getAsLong();
        GameScreens.call(player, "POST", "/room/game/tarot/seat/join",
                "{\"uid\":\"0\",\"roomId\":\"" + roomId + "\",\"gameId\":\"" + gameId + "\",\"seat\":\"3\"}");
        GameScreens.waitFor("the other seat by push", () -> "2/8".equals(people(room)));

        // roundSeconds is static on GameApi, so a value of 1 makes the round end quickly. The
        // finally block puts back 8 even if a wait fails, so later tests in the same process are
        // not run with the short round.
        GameApi.roundSeconds = 1;
        try {
            GameScreens.click(tarot(room).getView().findViewById(R.id.btn_tarot_begin_game));
            GameScreens.tapInDialog("Ok");
            GameScreens.waitFor("the winner", () -> shown(room, "TarotWinnerDialog"));
        } finally {
            GameApi.roundSeconds = 8;
        }
        View winner = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("TarotWinnerDialog")).getView();
        String title = ((TextView) winner.findViewById(R.id.tarot_result_title)).getText().toString();
        // Either seated player can win, so both titles are accepted, and cleoWon chooses which
        // line the owner's record must show.
        boolean cleoWon = title.equals("Cleo won!");
        assertTrue(title, cleoWon || title.equals("Dan won!"));
        GameScreens.waitFor("the prize pack", () -> AppBoot.shownText(winner, "Crown") != null);

        GameScreens.click(tarot(room).getView().findViewById(R.id.btn_tarot_record));
        GameScreens.waitFor("his record", () -> shown(room, "TarotRecordLauncher") && AppBoot.shownText(
                ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("TarotRecordLauncher")).getView(),
                cleoWon ? "Knocked out in round 1" : "Won the tarot game") != null);
        // Read from the server's account, not from the screen.
        assertEquals(0, server.state().account(roomId).balance);
    }
}
