package com.melnotia.maimai.utils.roomManager;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Roles, seats, room kinds and settings read from (and written to) a RoomInfo.
 * <p>
 * Roles are kept in RoomInfo.mPermissions (uid to role): 1 top admin, 2 top receptionist,
 * 3 sub admin, 4 sub receptionist. The owner has no entry there. Sound quality is the room's
 * musicTimbre (0 standard, 1 data saver, 10 high quality).
 */
public class RoomPermissions {

    private static final int ROLE_TOP_ADMIN = 1;
    private static final int ROLE_TOP_RECEPTIONIST = 2;
    private static final int ROLE_SUB_ADMIN = 3;
    private static final int ROLE_SUB_RECEPTIONIST = 4;

    /** The room whose gift button was last used, and the user who used it. */
    private static long giftRoomId;
    private static long giftSenderUid;

    private static int roleOf(RoomInfo room, long uid) {
        if (room == null || room.mPermissions == null) {
            return 0;
        }
        Integer role = room.mPermissions.get(uid);
        return role == null ? 0 : role;
    }

    public static boolean isTopAdmin(RoomInfo room, long uid) {
        return roleOf(room, uid) == ROLE_TOP_ADMIN;
    }

    public static boolean isSubAdmin(RoomInfo room, long uid) {
        return roleOf(room, uid) == ROLE_SUB_ADMIN;
    }

    public static boolean isTopReceptionist(RoomInfo room, long uid) {
        return roleOf(room, uid) == ROLE_TOP_RECEPTIONIST;
    }

    public static boolean isSubReceptionist(RoomInfo room, long uid) {
        return roleOf(room, uid) == ROLE_SUB_RECEPTIONIST;
    }

    /**
     * Top or sub admin.
     */
    public static boolean isRoomAdmin(RoomInfo room, long uid) {
        int role = roleOf(room, uid);
        return role == ROLE_TOP_ADMIN || role == ROLE_SUB_ADMIN;
    }

    /**
     * Top or sub receptionist.
     */
    public static boolean isReceptionistUid(RoomInfo room, long uid) {
        int role = roleOf(room, uid);
        return role == ROLE_TOP_RECEPTIONIST || role == ROLE_SUB_RECEPTIONIST;
    }

    /**
     * Whether the current user owns or administers the room.
     */
    public static boolean isHostOrAdmin(RoomInfo room) {
        long uid = UserInfoHelper.getUid2();
        return RoomManagerUtils.isOwnerUid(room, uid) || isRoomAdmin(room, uid);
    }

    /**
     * Whether the current user may open the member management page: owner or admin.
     */
    public static boolean canManageUsers(RoomInfo room) {
        return isHostOrAdmin(room);
    }

    public static void addTopAdmin(RoomInfo room, long uid) {
        setRole(room, uid, ROLE_TOP_ADMIN);
    }

    public static void addTopReceptionist(RoomInfo room, long uid) {
        setRole(room, uid, ROLE_TOP_RECEPTIONIST);
    }

    public static void addSubAdmin(RoomInfo room, long uid) {
        setRole(room, uid, ROLE_SUB_ADMIN);
    }

    public static void addSubReceptionist(RoomInfo room, long uid) {
        setRole(room, uid, ROLE_SUB_RECEPTIONIST);
    }

    public static void removeTopAdmin(RoomInfo room, long uid) {
        removeRole(room, uid, ROLE_TOP_ADMIN);
    }

    public static void removeTopReceptionist(RoomInfo room, long uid) {
        removeRole(room, uid, ROLE_TOP_RECEPTIONIST);
    }

    public static void removeSubAdmin(RoomInfo room, long uid) {
        removeRole(room, uid, ROLE_SUB_ADMIN);
    }

    public static void removeSubReceptionist(RoomInfo room, long uid) {
        removeRole(room, uid, ROLE_SUB_RECEPTIONIST);
    }

    private static void setRole(RoomInfo room, long uid, int role) {
        if (room == null || room.mPermissions == null) {
            return;
        }
        room.mPermissions.put(uid, role);
    }

    /**
     * Removes the entry only while it still holds that role.
     */
    private static void removeRole(RoomInfo room, long uid, int role) {
        if (roleOf(room, uid) == role) {
            room.mPermissions.remove(uid);
        }
    }

    /**
     * A sub room: it has a parent room (prid).
     */
    public static boolean isSpecialRoom(RoomInfo room) {
        return room != null && room.prid > 0;
    }

    /**
     * The room's sub room is open (subState 1).
     */
    public static boolean isOpenRoom(RoomInfo room) {
        return room != null && room.subState == 1;
    }

    /**
     * The room of the current game match.
     */
    public static boolean isGameCommunicationRoom(RoomInfo room) {
        long matchRoomId = AppState.matchRoomId;
        return room != null && matchRoomId > 0 && (room.lUid == matchRoomId || room.prid == matchRoomId);
    }

    /**
     * A loaded room that has not been closed.
     */
    public static boolean isRoomValid(RoomInfo room) {
        return room != null && room.lUid > 0 && !room.subRoomClose;
    }

    /**
     * The owner is not in his room (also when there is no room).
     */
    public static boolean isOwnerAbsent(RoomInfo room) {
        return !RoomManagerUtils.isOwnerIn(room);
    }

    public static String getRoomNotice() {
        RoomInfo room = RoomManagerUtils.getCurrentRoom();
        return room == null ? "" : room.sNotice;
    }

    public static String getRoomDesc() {
        RoomInfo room = RoomManagerUtils.getCurrentRoom();
        return room == null ? "" : room.content;
    }

    /**
     * The current room's name, shown in the ongoing-room notification and on the gift panel.
     */
    public static String getNotifyText() {
        RoomInfo room = RoomManagerUtils.getCurrentRoom();
        return room == null || room.sName == null ? "" : room.sName;
    }

    /**
     * The room's h5 page.
     */
    public static String getRoomShareUrl(RoomInfo room) {
        return ServerConfig.UrlConstants.h5JumpRoomUrl + (room == null ? 0 : room.lUid);
    }

    /**
     * The type of that id from the stored room type list, or null.
     */
    public static RoomTypeInfo getRoomByType(int type) {
        List<RoomTypeInfo> types = AppState.roomTypeList.get();
        if (types == null) {
            return null;
        }
        for (RoomTypeInfo info : types) {
            if (info != null && info.typeId == type) {
                return info;
            }
        }
        return null;
    }

    public static String getRoomTypeName(int type) {
        RoomTypeInfo info = getRoomByType(type);
        return info == null || info.name == null ? "" : info.name;
    }

    public static int getRoomSoundQuality(RoomInfo room) {
        return room == null ? 0 : room.musicTimbre;
    }

    public static void setTimbreLevel(RoomInfo room, int level) {
        if (room != null) {
            room.musicTimbre = level;
        }
    }

    /**
     * uid owns the room or sits on a seat whose music right is on.
     */
    public static boolean isInRoomMix(RoomInfo room, long uid) {
        return RoomManagerUtils.isOwnerUid(room, uid)
                || RoomManagerUtils.isMusicSeat(RoomManagerUtils.findSeatInfoByUid(room, uid));
    }

    /**
     * Whether uid may use the music feature of the room at all: the owner, an admin, a
     * receptionist or a seated user of a valid room.
     */
    public static boolean canPlayMix(RoomInfo room, long uid) {
        if (!isRoomValid(room) || uid <= 0) {
            return false;
        }
        return RoomManagerUtils.isOwnerUid(room, uid) || roleOf(room, uid) != 0
                || RoomManagerUtils.findSeatInfoByUid(room, uid) != null;
    }

    /**
     * Whether the current user may play music now: the owner, admins and receptionists always;
     * seated users when their seat's music right is on.
     */
    public static EPermissionPlayMix getPlayMixPermission(RoomInfo room) {
        if (!isRoomValid(room)) {
            return EPermissionPlayMix.EPermission_PlayMix_No_Other;
        }
        long uid = UserInfoHelper.getUid2();
        if (RoomManagerUtils.isOwnerUid(room, uid) || roleOf(room, uid) != 0) {
            return EPermissionPlayMix.EPermission_Play_Mix_CanPlay;
        }
        RoomSeatInfo seat = RoomManagerUtils.findSeatInfoByUid(room, uid);
        if (seat == null) {
            return EPermissionPlayMix.EPermission_Play_Mix_No_NoSeat;
        }
        return RoomManagerUtils.isMusicSeat(seat) ? EPermissionPlayMix.EPermission_Play_Mix_CanPlay
                : EPermissionPlayMix.EPermission_Play_Mix_No_SeatMusic;
    }

    /**
     * The current room's owner (position -1; his seat shows while he is away too) and seated users (their seat
     * index), for picking a gift receiver.
     */
    public static List<RoomSeatUserInfo> getSeatUsers() {
        List<RoomSeatUserInfo> users = new ArrayList<>();
        RoomInfo room = RoomManagerUtils.getCurrentRoom();
        if (room == null) {
            return users;
        }
        if (room.tOwnerInfo != null && room.tOwnerInfo.lUid > 0) {
            users.add(new RoomSeatUserInfo(room.tOwnerInfo, -1));
        }
        if (room.mSeatUserInfos != null) {
            List<Integer> seats = new ArrayList<>(room.mSeatUserInfos.keySet());
            java.util.Collections.sort(seats);
            for (Integer seat : seats) {
                RoomUserInfo user = room.mSeatUserInfos.get(seat);
                if (user != null && user.lUid > 0) {
                    users.add(new RoomSeatUserInfo(user, seat));
                }
            }
        }
        return users;
    }

    /**
     * Puts the user on seatId, clearing any other seat the user held.
     */
    public static void setSeatUser(RoomInfo room, int seatId, RoomUserInfo user) {
        if (room == null || room.mSeatUserInfos == null || user == null) {
            return;
        }
        removeSeatUser(room, user.lUid);
        room.mSeatUserInfos.put(seatId, user);
    }

    public static void removeSeatUser(RoomInfo room, long uid) {
        if (room == null || room.mSeatUserInfos == null) {
            return;
        }
        Iterator<Map.Entry<Integer, RoomUserInfo>> it = room.mSeatUserInfos.entrySet().iterator();
        while (it.hasNext()) {
            RoomUserInfo user = it.next().getValue();
            if (user != null && user.lUid == uid) {
                it.remove();
            }
        }
    }

    public static void setOwnerHead(RoomInfo room, EquipInfo head) {
        if (room != null && room.tOwnerInfo != null) {
            room.tOwnerInfo.head = head;
        }
    }

    /**
     * Updates the seat light of uid, owner or seated, in the current room.
     */
    public static void setSeatLightWave(long uid, SeatLightWave wave) {
        for (RoomUserInfo user : usersOf(RoomManagerUtils.getCurrentRoom(), uid, true)) {
            user.seatLightWave = wave;
        }
    }

    /**
     * Copies the head frame and mount of info onto uid, owner or seated, in the current room.
     */
    public static void setUserEquip(long uid, RoomUserInfo info) {
        if (info == null) {
            return;
        }
        for (RoomUserInfo user : usersOf(RoomManagerUtils.getCurrentRoom(), uid, true)) {
            user.head = info.head;
            user.horse = info.horse;
        }
    }

    /**
     * Copies rich, charm and aristocracy levels of the listed users onto the room's seated users
     * (and the owner when includeOwner). Returns whether any stored value changed.
     */
    public static boolean updateUserLevels(RoomInfo room, List<RoomUserInfo> updates, boolean includeOwner) {
        if (room == null || updates == null) {
            return false;
        }
        boolean changed = false;
        for (RoomUserInfo update : updates) {
            if (update == null) {
                continue;
            }
            for (RoomUserInfo user : usersOf(room, update.lUid, includeOwner)) {
                if (user.iRichLevel != update.iRichLevel || user.iCharmLevel != update.iCharmLevel
                        || user.aristocracyLevel != update.aristocracyLevel) {
                    user.iRichLevel = update.iRichLevel;
                    user.iCharmLevel = update.iCharmLevel;
                    user.aristocracyLevel = update.aristocracyLevel;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Remembers that the current user opened the gift panel from the room's bottom bar.
     */
    public static void setGiftTarget(RoomInfo room, long uid) {
        giftRoomId = room == null ? 0 : room.lUid;
        giftSenderUid = uid;
    }

    private static List<RoomUserInfo> usersOf(RoomInfo room, long uid, boolean includeOwner) {
        List<RoomUserInfo> users = new ArrayList<>();
        if (room == null) {
            return users;
        }
        if (includeOwner && room.tOwnerInfo != null && room.tOwnerInfo.lUid == uid) {
            users.add(room.tOwnerInfo);
        }
        if (room.mSeatUserInfos != null) {
            for (RoomUserInfo user : room.mSeatUserInfos.values()) {
                if (user != null && user.lUid == uid && !users.contains(user)) {
                    users.add(user);
                }
            }
        }
        return users;
    }
}
