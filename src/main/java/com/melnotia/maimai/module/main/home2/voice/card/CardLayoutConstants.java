/*
 * Numbers shared by the card stack: how many cards below the top are laid out, the per-level
 * offset in dp, the maximum tilt in degrees, and the state and direction codes given to
 * CardSwipeListener.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

public final class CardLayoutConstants {

    /**
     * 一次显示的卡片张数
     */
    public static final int VISIBLE_CARD_COUNT = 3;
    /**
     * 叠加卡片偏移的dp值
     */
    public static final int CARD_OFFSET_DP = 10;
    /**
     * 卡片旋转的最大角度
     */
    public static final float MAX_ROTATION = 15.0f;

    public static final int STATE_SWIPE = 1;

    /**
     * 卡片滑动方向 左
     */
    public static final int DIRECTION_LEFT = 0x0004;
    /**
     * 卡片滑动方向 右
     */
    public static final int DIRECTION_RIGHT = 0x0008;

    public static final int STATE_DRAG = 1;

    public static final int DIRECTION_DOWN = 4;

}
