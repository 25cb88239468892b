/*
 * Opens the frenzy-egg board and reads what it shows. open boots to home, credits the new account
 * on the backend, enters the user's own room and opens the board from the game banner's egg entry.
 * It then waits until the board fragment has a view showing "x0" hammers. The other helpers read
 * the hammer and lucky-bag texts, the latest dialog's decor view, and the account's balance on the
 * backend.
 */
package com.melnotia.maimai.lottery.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.lottery.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the frenzy-egg tests share: the board opened in the user's own room from the game banner,
 * and what it shows.
 */
final class EggBoard {

    private EggBoard() {
    }

    /**
     * A new account with this balance, into his own room, the board opened from the game banner.
     */
    static FrenzyEggDialogFragment open(long balance) throws Exception {
        Activity home = GameScreens.bootToHome();
        // The credit goes straight to the backend before the room opens.
        AppBoot.backend().state().credit(UserInfoHelper.getUid2(), balance);
        final FragmentActivity room = GameScreens.enterOwnRoom(home);
        GameScreens.click(room.findViewById(com.dallevex.keke.R.id.btn_room_game));
        final View egg = room.findViewById(com.dallevex.keke.R.id.btn_room_egg);
        GameScreens.waitFor("the egg entry", egg::isShown);
        GameScreens.click(egg);
        // The wait needs "x0" as well as the view, so the counts have been loaded before tests
        // read them.
        GameScreens.waitFor("the board", () -> board(room) != null && board(room).getView() != null
                && "x0".equals(hammers(board(room))));
        return board(room);
    }

    private static FrenzyEggDialogFragment board(FragmentActivity room) {
        return (FrenzyEggDialogFragment) room.getSupportFragmentManager().findFragmentByTag("FrenzyEggDialogFragment");
    }

    static String hammers(FrenzyEggDialogFragment board) {
        return ((TextView) board.getView().findViewById(R.id.hummer)).getText().toString();
    }

    static String luckyBags(FrenzyEggDialogFragment board) {
        return ((TextView) board.getView().findViewById(R.id.mcion)).getText().toString();
    }

    static View latestDialog() {
        // Null when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static long balance() throws Exception {
        return AppBoot.backend().state().account(UserInfoHelper.getUid2()).balance;
    }
}
