/*
 * Contract between BroadcastHelper and the views it drives. It also holds the broadcast-type,
 * jump-type and user-broadcast-type codes that RoomBroadcastView and BroadMsgProgressBar compare
 * items against.
 */
package com.melnotia.maimai.module.main.broadcast;

import com.melnotia.maimai.net.http.broadcat.BroadcastItem;

public interface BroadcastView {

    public static final int BROADCAST_TYPE_1 = 1;//系统通知
    public static final int BROADCAST_TYPE_2 = 2;//用户发布的广播消息
    public static final int BROADCAST_TYPE_3 = 3;
    public static final int BROADCAST_TYPE_4 = 4;
    public static final int BROADCAST_TYPE_5 = 5;
    public static final int BROADCAST_TYPE_6 = 6;
    public static final int BROADCAST_TYPE_7 = 7;
    public static final int BROADCAST_TYPE_8 = 8;


    public static final int JUMP_TYPE_NONE = 0;//无跳转
    public static final int JUMP_TYPE_1 = 1;//跳转房间
    public static final int JUMP_TYPE_2 = 2;//跳转h5
    public static final int JUMP_TYPE_3 = 3;//跳转个人主页
    public static final int JUMP_TYPE_4 = 4;//跳转  pk广场

    /**
     * Together with BROADCAST_TYPE_2, this is the pair that isUserBroadcast tests.
     */
    public static final int USER_BROADCAST_TYPE_2 = 2;
    public static final int USER_BROADCAST_TYPE_1 = 1;

    void setBroadcastItem(BroadcastItem broadcastItem);

    /**
     * BroadcastHelper calls this right after setBroadcastItem for the welcome item.
     */
    void hide();

    void dismiss();
}
