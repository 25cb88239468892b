/*
 * Result banner for an eliminated player: it reuses the base layout, titles it with the player's
 * name and never lists gifts.
 */
package com.melnotia.maimai.tarot.dialog;

import android.os.Bundle;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;

/**
 * Shows the player a tarot round eliminated.
 */
public class TarotLoserDialog extends TarotResultDialog {

    public static TarotLoserDialog create(TarotUserInfo loser) {
        TarotLoserDialog dialog = new TarotLoserDialog();
        Bundle args = new Bundle();
        // Stored under the base's key, where its onCreate reads it back; the arguments also
        // survive the fragment being recreated.
        args.putSerializable(KEY_USER, loser);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle(TarotUserInfo info) {
        return ResourceUtils.getFormattedString(R.string.tarot_player_eliminated, info == null ? "" : info.getNickname());
    }

    @Override
    protected boolean showGifts() {
        return false;
    }
}
