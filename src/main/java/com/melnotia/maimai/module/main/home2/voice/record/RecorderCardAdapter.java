/*
 * Binds VoiceCard items into equal-height cards colored from the item's hex strings, with fixed
 * fallbacks. Only the card at adapter position 0 can start an ItemTouchHelper swipe, and it does
 * so when its CardScrollLayout reports a direction change. setTouchHelper must be called first, or
 * the swipe request is ignored. CardSwipeListener holds the position-0 holder in a SoftReference
 * and is reassigned on each bind.
 */
package com.melnotia.maimai.module.main.home2.voice.record;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.module.main.home2.voice.card.CardScrollLayout;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.res.util.ResourceUtils;

import java.lang.ref.SoftReference;
import com.melnotia.maimai.ui.KeyboardUtils2;

/**
 * 文件描述：设置卡记录adapter
 */

public class RecorderCardAdapter extends PTBaseAdapter<VoiceCard, BaseViewHolder> {
    private static final String TAG = "RecorderCardAdapter";
    private ItemTouchHelper touchHelper;
    /**
     * Computed on the first bind and reused while it stays positive.
     */
    private int itemHeight;

    private CardSwipeListener scrollListener = new CardSwipeListener();

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public RecorderCardAdapter() {
        super(R.layout.item_voicerecorder_card);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceCard item) {
        if (itemHeight <= 0) {
            // Screen height minus 450dp, capped at 201dp. At density 3 with a 1920px screen: 1920
            // − 1350 = 570px, below the 603px cap. A 2340px screen gives 990px, which is capped to
            // 603px. A screen shorter than 450dp leaves the value non-positive, so it is
            // recomputed on every bind.
            itemHeight = KeyboardUtils2.getScreenHeight(mContext) -
                    ResourceUtils.dp2px(mContext, 450);
            int maxHeight = ResourceUtils.dp2px(mContext, 201);
            if (itemHeight > maxHeight) {
                itemHeight = maxHeight;
            }
        }
        // Set on every bind because recycled views may carry an older height.
        helper.itemView.getLayoutParams().height = itemHeight;

        int adapterPosition = helper.getAdapterPosition();
        CardScrollLayout cardScrollLayout = helper.getView(R.id.fl_voicecard_layout);
        TextView title = helper.getView(R.id.tv_voicecard_title);
        TextView content = helper.getView(R.id.tv_voicecard_content);

        // The top and bottom gradient colors fall back separately, so one bad value doesn't
        // discard the other.
        int[] colors = new int[]{parseColorOrDefault(item.upBgColor, "#9E6EFF"),
                parseColorOrDefault(item.downBgColor, "#75CEFF")};
        cardScrollLayout.setBgGradientColor2(colors, false);

        int fontColor = parseColorOrDefault(item.fontColor, "#ffffff");
        title.setText(item.title);
        title.setTextColor(fontColor);

        content.setText(item.content);
        content.setTextColor(fontColor);

        // One listener instance is shared; the stored holder is cleared only when it is rebound elsewhere.
        if (adapterPosition == 0) {
            scrollListener.setHolder(helper);
            cardScrollLayout.setOnScrollDirectionListener(scrollListener);
        } else {
            // Clears the stored holder only if this recycled holder is the one stored, so the card
            // now at position 0 keeps its reference.
            if (scrollListener.holderRef != null && scrollListener.holderRef.get() == helper) {
                scrollListener.setHolder(null);
            }
            cardScrollLayout.setOnScrollDirectionListener(null);
        }
    }

    /**
     * 解析颜色 解析失败返回默认的
     */
    private int parseColorOrDefault(String item, String defStr) {
        // The default is parsed up front. Any exception from parsing the item's string, such as a
        // malformed value, returns it instead.
        int defColor = Color.parseColor(defStr);
        //解析颜色失败后使用默认值
        try {
            return Color.parseColor(item);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defColor;
        }
    }

    private class CardSwipeListener implements CardScrollLayout.OnScrollDirectionListener {

        /**
         * A soft reference, so the listener does not keep a holder alive once the list lets go of
         * it.
         */
        private SoftReference<RecyclerView.ViewHolder> holderRef;

        public void setHolder(RecyclerView.ViewHolder holder) {
            if (holder != null) {
                holderRef = new SoftReference<RecyclerView.ViewHolder>(holder);
            } else {
                holderRef = null;
            }
        }

        @Override
        public boolean onDirectionChanged(int dir) {
            //让当前卡片开始滑动
            if (touchHelper != null && holderRef != null && holderRef.get() != null) {
                touchHelper.startSwipe(holderRef.get());
            }
            return true;
        }
    }
}
