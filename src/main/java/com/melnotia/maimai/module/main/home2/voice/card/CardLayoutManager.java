/*
 * Lays out adapter items as a centered stack of cards, with the first item on top at full size and
 * opacity. Up to VISIBLE_CARD_COUNT cards lie beneath it, each shrunk and lifted by two dp-offsets
 * per level and faded out. These are the resting values that CardItemTouchHelperCallback
 * interpolates from during a swipe. That callback enables swiping only while this manager is
 * installed.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class CardLayoutManager extends RecyclerView.LayoutManager {

    private RecyclerView recyclerView;
    /**
     * 每一张View偏移的px
     */
    private float itemOffset;

    public CardLayoutManager(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Converted once from dp with the RecyclerView's display metrics, so it matches the offset
        // the swipe callback computes.
        itemOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CardLayoutConstants.CARD_OFFSET_DP, recyclerView.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //在布局之前，将所有的子View先Detach掉，放入到Scrap缓存中
        detachAndScrapAttachedViews(recycler);
        //开始布局
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return;
        }
        //需要布局的child数
        int needLayoutCount = itemCount - 1;
        // Positions 0 up to min(itemCount - 1, VISIBLE_CARD_COUNT) are laid out: one item lays out
        // only position 0, ten items lay out 3 down to 0, so at most four views exist.
        if (needLayoutCount > CardLayoutConstants.VISIBLE_CARD_COUNT) {
            needLayoutCount = CardLayoutConstants.VISIBLE_CARD_COUNT;
        }
        // Added from the deepest card up to position 0, so the top card is added last and draws
        // above the rest.
        for (int position = needLayoutCount; position >= 0; position--) {
            View child = recycler.getViewForPosition(position);
            if (child == null) {
                continue;
            }
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int usedWidth = getWidth() - width;
            int usedHeight = getHeight() - height;
            //水平居中
            int left = usedWidth / 2;
            //垂直居中
            int top = usedHeight / 2;
            int right = left + width;
            int bottom = top + height;
            // Every card gets the same centered frame; the stacked look comes only from the scale
            // and translation set below.
            layoutDecoratedWithMargins(child, left, top, right, bottom);
            //动画缩放View
            int scaleIndex = position;
            // The deepest card (position 3) takes position 2's scale and lift and hides right
            // behind it; with width 300 px and offset 30 px both get scale (300 - 120) / 300 = 0.6
            // and translation -120 px.
            if (position == CardLayoutConstants.VISIBLE_CARD_COUNT) {
                scaleIndex = position - 1;
            }
            if (scaleIndex > 0) {
                float scaleX = (width - scaleIndex * itemOffset * 2) / width;
                child.setScaleX(scaleX);
                float scaleY = (height - scaleIndex * itemOffset * 2) / height;
                child.setScaleY(scaleY);
                //向下偏移的y
                float translationY = -scaleIndex * itemOffset * 2;
                child.setTranslationY(translationY);
            }
            //设置透明度
            switch (position) {
                case 0: {
                    child.setAlpha(1f);
                    break;
                }
                case 1: {
                    child.setAlpha(0.5f);
                    break;
                }
                case 2: {
                    child.setAlpha(0.3f);
                    break;
                }
                default: {
                    child.setAlpha(0f);
                    break;
                }
            }
        }
    }

}
