/*
 * Result banner for the winner: the same layout as the loser's, titled with the winner's name,
 * with the prize pack listed when the winner has gifts.
 */
package com.melnotia.maimai.tarot.dialog;

import android.os.Bundle;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;

/**
 * Shows the winner of a tarot game and the prize pack it won.
 */
public class TarotWinnerDialog extends TarotResultDialog {

    public static TarotWinnerDialog create(TarotUserInfo winner) {
        TarotWinnerDialog dialog = new TarotWinnerDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER, winner);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle(TarotUserInfo info) {
        // A null user gives an empty name in the title rather than a crash.
        return ResourceUtils.getFormattedString(R.string.room_roulette_game_who_win, info == null ? "" : info.getNickname());
    }

    @Override
    protected boolean showGifts() {
        return true;
    }
}
