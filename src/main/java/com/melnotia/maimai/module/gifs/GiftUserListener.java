package com.melnotia.maimai.module.gifs;

import com.melnotia.maimai.net.model.RoomSeatUserInfo;

import java.util.List;

/**
 * Told which recipient was picked in the gift user popup: one seat user, or all of them.
 */
public interface GiftUserListener {

    void onUserSelected(RoomSeatUserInfo user);

    void onUsersSelected(List<RoomSeatUserInfo> users);
}
