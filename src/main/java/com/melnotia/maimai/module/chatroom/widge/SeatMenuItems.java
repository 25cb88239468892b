package com.melnotia.maimai.module.chatroom.widge;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.ItemParams;

/**
 * The items of a seat's menu (ChatSeatView.showMenuDialog acts on their ids).
 */
public class SeatMenuItems {
    public static final int ID_INFO = 1;
    public static final int ID_MANAGE = 2;
    public static final int ID_REPORT = 3;
    public static final int ID_TAKE_SEAT = 4;
    public static final int ID_LEAVE_SEAT = 5;

    /** Opens the profile of the seat's user. */
    public static ItemParams infoItem() {
        return new ItemParams(Utils.getApp().getString(R.string.seat_menu_info), ID_INFO);
    }

    /** Opens the room's role manager. */
    public static ItemParams manageItem() {
        return new ItemParams(Utils.getApp().getString(R.string.seat_menu_manage), ID_MANAGE);
    }

    /** Reports the seat's user; shown in red. */
    public static ItemParams reportItem() {
        return new ItemParams(Utils.getApp().getString(R.string.seat_menu_report), ID_REPORT, 0xFFF73232);
    }

    public static ItemParams takeSeatItem() {
        return new ItemParams(Utils.getApp().getString(R.string.seat_menu_take), ID_TAKE_SEAT);
    }

    public static ItemParams leaveSeatItem() {
        return new ItemParams(Utils.getApp().getString(R.string.seat_menu_leave), ID_LEAVE_SEAT);
    }
}
