/*
 * Binds each merged gift entry to a square cell: it sets the size, picks the image, shows the
 * count label and can fade the cell in. The size and image depend only on whether the list holds
 * exactly one entry, which matches the sizing the grid layout manager measures with.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.animation.ObjectAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;

class GiftAdapter extends PTBaseAdapter<GiftCount2, BaseViewHolder> {

    private boolean animate;

    public GiftAdapter() {
        super(R.layout.item_luckybag_gift_anim);
    }

    public void setAnimate(boolean show) {
        animate = show;
    }

    @Override
    protected void convert(final BaseViewHolder holder, GiftCount2 item) {
        // A lone gift gets a 180dp cell and the getbUrl image; with two or more, each cell is 80dp
        // and uses getgUrl.
        boolean isLargeItem = getItemCount() == 1;
        int itemSize = ResourceUtils.dp2px(mContext, isLargeItem ? 180 : 80);
        holder.itemView.getLayoutParams().width = itemSize;
        holder.itemView.getLayoutParams().height = itemSize;

        ImageView imageView = holder.getView(R.id.item_image);
        TextView textView = holder.getView(R.id.item_num);

        if (item.gift != null) {
            ImageLoader2.loadWithPlaceholder(mContext, imageView, isLargeItem ? item.gift.getbUrl() : item.gift.getgUrl(), R.drawable.ic_gift_default);
        }
        // A count of one shows no label, and the text is cleared so a reused view does not keep an
        // old count.
        if (item.count > 1) {
            textView.setText("x" + item.count);
            if (isLargeItem) {
                textView.setTextSize(51);
            } else {
                textView.setTextSize(31);
            }
        } else {
            textView.setText("");
        }

        // When animating, cells start invisible and fade in over 500ms after a 1500ms wait;
        // otherwise alpha is reset to 1 in case a reused view was left faded.
        if (animate) {
            holder.itemView.setAlpha(0);
            holder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator.ofFloat(holder.itemView, "alpha", 0, 1).setDuration(500).start();
                }
            }, 1500);
        } else {
            holder.itemView.setAlpha(1);
        }
    }
}
