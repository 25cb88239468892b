/*
 * Builds the circle-dialog items for the room menu. Each factory pairs a localized label with a
 * TYPE_ code that the selection handler can switch on. The clear-heart and exit items also pass a
 * third int argument to ItemParams. Each call returns a new item.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.ItemParams;
import com.melnotia.maimai.res.util.ResourceUtils;

public class RoomMenuFactory {

    /**
     * The codes 1 to 10 identify the chosen item; codes 4 and 7 have no factory in this class.
     */
    public static final int TYPE_EDIT_THEME = 1;

    public static final int TYPE_UNLOCK = 2;

    public static final int TYPE_LOCK = 3;

    public static final int TYPE_RESERVED_4 = 4;

    public static final int TYPE_EXIT = 5;

    public static final int TYPE_REPORT = 6;

    public static final int TYPE_RESERVED_7 = 7;

    public static final int TYPE_CLEAR_HEART = 8;

    public static final int TYPE_SUB_ROOM = 9;

    public static final int TYPE_ONE_KEY_CLEAR = 10;

    public static ItemParams oneKeyClearItem() {
        return new ItemParams(ResourceUtils.getString(R.string.one_key_clear), TYPE_ONE_KEY_CLEAR);
    }

    public static ItemParams clearHeartItem() {
        return new ItemParams(ResourceUtils.getString(R.string.room_clear_heart), TYPE_CLEAR_HEART, -576974);
    }

    public static ItemParams editThemeItem() {
        return new ItemParams(ResourceUtils.getString(R.string.edit_room_theme), TYPE_EDIT_THEME);
    }

    public static ItemParams exitItem() {
        return new ItemParams(ResourceUtils.getString(R.string.exit), TYPE_EXIT, -576974);
    }

    public static ItemParams lockItem() {
        return new ItemParams(ResourceUtils.getString(R.string.lock), TYPE_LOCK);
    }

    public static ItemParams reportItem() {
        return new ItemParams(ResourceUtils.getString(R.string.report), TYPE_REPORT);
    }

    public static ItemParams subRoomItem() {
        return new ItemParams(ResourceUtils.getString(R.string.sub_room), TYPE_SUB_ROOM);
    }

    public static ItemParams unlockItem() {
        return new ItemParams(ResourceUtils.getString(R.string.Unlock), TYPE_UNLOCK);
    }
}
