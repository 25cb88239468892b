package com.melnotia.maimai.module.main.home2.voice.card;

import android.support.v7.widget.RecyclerView;

/**
 * These callbacks come from CardItemTouchHelperCallback and are made only if a listener was passed
 * in. onSwiped receives the item after it has already been moved to the end of the adapter data.
 */
public interface CardSwipeListener<T> {
    /**
     * 卡片在滑动中
     *
     * @param viewHolder Card item view holder
     * @param ratio      滑动方向比例 获取值范围[-1.0,1.0]，
     *                   < 0向左滑动，=0未滑动，>0向右滑动
     * @param direction  滑动方向 {@link CardLayoutConstants#DIRECTION_LEFT},
     *                   {@link CardLayoutConstants#DIRECTION_RIGHT},
     *                   {@link CardLayoutConstants#STATE_DRAG}三种
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * 卡片滑动结束
     *
     * @param viewHolder Card item view holder
     * @param t          Card item de data type
     * @param direction  滑动方向 {@link CardLayoutConstants#STATE_DRAG}，
     *                   {@link CardLayoutConstants#DIRECTION_DOWN}两种
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    /**
     * 无卡片可滑动了
     */
    void onAllSwiped();
}
