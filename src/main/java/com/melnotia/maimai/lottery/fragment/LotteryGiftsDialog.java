/*
 * Shows the prize list handed to create as a four-column grid. Each cell shows the prize picture,
 * loaded through ImageLoader2, and its count. A close button dismisses the dialog. create copies
 * the list into the dialog's own field, so later changes to the caller's list do not reach the
 * grid.
 */
package com.melnotia.maimai.lottery.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The prize pool of the frenzy egg: each prize's picture and count, fixed rewards included.
 */
public class LotteryGiftsDialog extends BaseDialogFragment {

    /**
     * Filled once by create and handed to the adapter in onViewCreated. A null list passed to
     * create leaves the grid empty.
     */
    private final List<GiftsItem> gifts = new ArrayList<>();

    public static LotteryGiftsDialog create(List<GiftsItem> gifts) {
        LotteryGiftsDialog dialog = new LotteryGiftsDialog();
        if (gifts != null) {
            dialog.gifts.addAll(gifts);
        }
        return dialog;
    }

    @Override
    protected boolean bindMessages() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lottery_dialog_gifts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.lottery_gifts_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(new PTBaseAdapter<GiftsItem, BaseViewHolder>(R.layout.lottery_item_gift, gifts) {
            @Override
            protected void convert(BaseViewHolder helper, GiftsItem item) {
                // lottery_ic_gift is passed to loadWithPlaceholder as the placeholder for the
                // prize picture.
                ImageLoader2.loadWithPlaceholder(mContext, (android.widget.ImageView) helper.getView(R.id.lottery_gift_image),
                        item.getGiftImg(), R.drawable.lottery_ic_gift);
                // The count is shown with an x in front: a prize with num 3 reads "x3".
                helper.setText(R.id.lottery_gift_num, "x" + item.getNum());
            }
        });
        view.findViewById(R.id.lottery_gifts_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing this way still closes the dialog after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
    }
}
