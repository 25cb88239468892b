/*
 * Binds each Gift to a row of the tarot_item_giftpack layout: the image is loaded from the gift
 * URL, and the name and the formatted price are shown.
 */
package com.melnotia.maimai.tarot.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.bean.Gift;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.CountFormatter;

import java.util.List;

public class TarotGiftpackAdapter extends PTBaseAdapter<Gift, BaseViewHolder> {

    /**
     * The given list is passed to the base adapter, which owns it as the row data.
     */
    public TarotGiftpackAdapter(List<Gift> data) {
        super(R.layout.tarot_item_giftpack, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Gift item) {
        ImageView ivPhoto = helper.getView(R.id.iv_item_giftpack_photo);
        TextView tvName = helper.getView(R.id.tv_item_giftpack_name);
        TextView tvMoney = helper.getView(R.id.tv_item_giftpack_money);
        ImageLoader2.load(mContext, ivPhoto, item.getUrl());
        tvName.setText(item.getGiftName());
        // The price goes through CountFormatter rather than being shown raw.
        tvMoney.setText(CountFormatter.format(item.getPrice()));
    }
}
