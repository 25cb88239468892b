/*
 * Lists the integer codes of room, message, gift, equipment, broadcast and game notifications. It
 * also has a lookup table: each constructed instance records its code and name there, and the two
 * convert methods search it.
 */
package com.melnotia.maimai.net.model.jce;

public final class  EURI {
    /**
     * The codes are plain ints and are not declared in value order; for example, 1104 comes after
     * 1105, so no lookup may assume sorted constants.
     */
    public static final int _EURI_ROOM_PMSN = 1100;// 房间权限列表
    public static final int _EURI_ROOM_MIC = 1101;// 麦上信息列表
    public static final int _EURI_ROOM_SAET = 1102;// 刷屏小气泡
    public static final int _EURI_ROOM_SAETUSER = 1103;// 房间公屏发言
    public static final int _EURI_ROOM_INFO = 1105;// 房间信息列表
    public static final int _EURI_ROOM_USERINFO = 1104;// 用户信息列表
    public static final int _EURI_ROOM_USR_ENTER = 1106;// 进入房间
    public static final int _EURI_ROOM_USR_EXIT = 1107;// 离开房间
    public static final int _EURI_ROOM_USR_KICK = 1108;// 踢出房间
    public static final int _EURI_ROOM_LOCK = 1109;// 房间是否加密
    public static final int _EURI_ROOM_SAET_ALL = 1111;// 全员小气泡广播
    public static final int _EURI_LIVE_EVENT = 1203;// 主播强关阻止的播放中事件
    public static final int _EURI_HOST_EVENT = 1130;// 审核消息通知
    public static final int _EURI_PK_UPDATE_EVENT = 120002;//pk打赏
    public static final int _EURI_PK_WIN_UPDATE_EVENT = 120003;//pk 胜利通知
    public static final int _EURI_SILENT = 10001;// 静默通知

    public static final int _EURI_MSG_USR = 2000;// 消息模块id
    public static final int _EURI_LAW_BAN = 3000;// 禁言模块id

    public static final int _EURI_ROOM_TYPE = 1110;// 房间类型
    public static final int _EURI_ROOM_SUB_STATE_CHANGE = 1113; //  子房间开关变化通知
    public static final int _EURI_ROOM_PARENT_NUM = 1112;//主房间标示
    public static final int _EURI_ROOM_MATCH = 1114;//  撮合房状态变化
    public static final int _EURI_ROOM_ASYNC_MATCH = 1115;//  异步开关变化
    public static final int _EURI_ROOM_MUSIC_TIMBRE = 1116;//  设置音乐音色
    public static final int _EURI_ROOM_USER_LEVEL_UPDATE = 1117; //用户等级变化

    public final static int _EURI_GAME_RANDONE = 1200;// 游戏房全服通知
    public final static int _EURI_CLEAR_CHATROOM = 1201;//清除房间聊天记录
    public static final int _EURI_FOCUS_ROOMOWNER = 100002;// 关注主播
    public static final int _EURI_BROADCAT = 2100;//全服飞屏广播
    public static final int _EURI_GET_REPORT = 6001;// 获取自己被举报信息

    public static final int _EURI_GIFT_SEND = 5000;// 送礼物通知
    public static final int _EURI_MULTI_GIFT_SEND = 5001;// 连续送礼通知
    public static final int _EURI_WHOLR_SERVER_GIFT_SEND = 5002;// 全服送礼通知
    public static final int _EURI_SEATLIGHTWAVE_UPDATE_EVENT = 120000;// 音浪通知

    /**
     * 5100 and 5101 share the same description but are distinct codes, which callers tell apart by
     * value alone.
     */
    public static final int _EURI_EQUIP_SEND = 5100;// 坐骑与头像更新
    public static final int _EURI_EQUIP_CHANGE = 5101;// 坐骑与头像更新

    public static  final int _EURI_BUBBLE_UPDATE_EVENT = 120001;// 聊天气泡更新

    public static final int _EURI_OTHER_LOGIN = 6000;
    public static final int _EURI_HOST_TASK = 120007;// 主播任务广播

    /**
     * convert reads each of the 28 slots and skips any slot that holds no instance.
     */
    private static EURI[] __values = new EURI[28];

    public int value() {
        return __value;
    }

    /**
     * Returns the first filled slot whose code equals val. With no match, including when no slot
     * is filled, the result is null.
     */
    public static EURI convert(int val) {
        for (int __i = 0; __i < __values.length; ++__i) {
            if (__values[__i] != null && __values[__i].value() == val) {
                return __values[__i];
            }
        }
        return null;
    }

    /**
     * Runs the same scan but compares names with equals, so the match is case-sensitive and a null
     * argument finds nothing.
     */
    public static EURI convert(final String val) {
        for (int __i = 0; __i < __values.length; ++__i) {
            if (__values[__i] != null && __values[__i].toString().equals(val)) {
                return __values[__i];
            }
        }
        return null;
    }

    public String toString() {
        return __T;
    }

    /**
     * index must lie between 0 and 27 because the table has 28 slots. A larger index throws
     * ArrayIndexOutOfBoundsException, and reusing an index replaces the earlier instance in the
     * lookup.
     */
    private EURI(int index, int val, String s) {
        __T = s;
        __value = val;
        __values[index] = this;
    }

    /**
     * The constructor replaces this with its name argument. toString returns it, and
     * convert(String) matches against it.
     */
    private String __T = new String();
    private int __value;
}
