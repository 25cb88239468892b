/*
 * Base of the winner and loser banners. Subclasses put a TarotUserInfo into the arguments under
 * KEY_USER and choose the title and whether to list gifts. onCreate reads the user back, and
 * onViewCreated draws the avatar, title and gift row from it, coping with a missing user.
 */
package com.melnotia.maimai.tarot.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.adapter.TarotGiftpackAdapter;
import com.melnotia.maimai.tarot.bean.Gift;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner of a tarot round's outcome: the player's avatar, a line of text and, for the winner,
 * the prize pack.
 */
abstract class TarotResultDialog extends BaseDialogFragment {
    /**
     * Argument key shared by the subclasses' create methods and onCreate here.
     */
    static final String KEY_USER = "TAROT_USER";

    protected TarotUserInfo userInfo;

    protected abstract String getTitle(TarotUserInfo info);

    protected abstract boolean showGifts();

    @Override
    protected boolean bindMessages() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when there are no arguments or no user under the key; getTitle must then
            // accept null, as both subclasses do.
            userInfo = (TarotUserInfo) getArguments().getSerializable(KEY_USER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tarot_dialog_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView avatar = view.findViewById(R.id.tarot_result_avatar);
        TextView title = view.findViewById(R.id.tarot_result_title);
        RecyclerView giftList = view.findViewById(R.id.tarot_result_gifts);
        if (userInfo != null) {
            // Without a user, the avatar view keeps whatever the layout shows.
            ImageLoader2.load(getContext(), avatar, userInfo.getAvatar());
        }
        title.setText(getTitle(userInfo));
        // A null user or a null gift list both become an empty list, so the check below needs no
        // null test.
        List<Gift> gifts = userInfo == null || userInfo.getGifts() == null ? new ArrayList<Gift>() : userInfo.getGifts();
        // The row shows only when the subclass asks for gifts and there are some. Example: a
        // winner with no gifts, or any loser, gets the row hidden. The list is copied before it
        // goes to the adapter.
        if (showGifts() && !gifts.isEmpty()) {
            giftList.setVisibility(View.VISIBLE);
            giftList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            giftList.setAdapter(new TarotGiftpackAdapter(new ArrayList<>(gifts)));
        } else {
            giftList.setVisibility(View.GONE);
        }
    }
}
