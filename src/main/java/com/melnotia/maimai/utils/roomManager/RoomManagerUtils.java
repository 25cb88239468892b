/*
 * Static helpers that read and change the room held in AppState, plus a per-room map of
 * RoomStateBean entries keyed by room id. Most queries go through getCurrentRoom, which returns
 * AppState.roomInfo, so their answers follow whichever room is current at the moment of the call.
 * Seat data sits in two maps on RoomInfo: mSeatUserInfos maps seat index to occupant, and
 * mSeatInfos maps seat index to seat settings such as mic and music. Lookups by user id walk the
 * first map and then index the second. The state map and roomMode are plain static fields with no
 * locking.
 */
package com.melnotia.maimai.utils.roomManager;

import android.support.annotation.NonNull;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.common.codes.ErrorCodes;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoomManagerUtils {
    private static final String LOG_TAG = "RoomManagerUtils";
    /**
     * Maps room id to the local user's state in that room. Entries are added by addRoomState or
     * lazily by getRoomState, and dropped by removeRoomState.
     */
    private static Map<Long, RoomStateBean> roomStates = new HashMap<>();
    /**
     * Mode reported to users who don't own the current room; owners always get 2, and
     * clearRoomState resets this to 2.
     */
    private static int roomMode = 2;

    public static void addRoomState(@NonNull RoomInfo roomInfo) {
        RoomStateBean roomStateBean = new RoomStateBean();
        roomStateBean.setUid(UserInfoHelper.getUid2());
        // Only an untracked room gets a new bean and a first refresh; an existing entry stays as
        // it is.
        if (!roomStates.containsKey(roomInfo.lUid)) {
            roomStates.put(roomInfo.lUid, roomStateBean);
            refreshRoomState(roomInfo.lUid);
        }
    }

    /**
     * Looks up the seat settings of the seat the given uid occupies in the current room, or null.
     */
    public static RoomSeatInfo getSeatInfoOfUser(long uid) {
        return findSeatInfoByUid(getCurrentRoom(), uid);
    }

    public static RoomStateBean getRoomState(long roomId) {
        // A missing entry is created with the current uid and stored, so this never returns null.
        RoomStateBean roomStateBean = roomStates.get(roomId);
        if (roomStateBean == null) {
            roomStateBean = new RoomStateBean();
            roomStateBean.setUid(UserInfoHelper.getUid2());
            roomStates.put(roomId, roomStateBean);
        }
        return roomStateBean;
    }

    public static Map<Integer, RoomUserInfo> getSeatUserInfos(RoomInfo currentRoomInfo) {
        if (currentRoomInfo != null) {
            return currentRoomInfo.mSeatUserInfos;
        }
        return null;
    }

    public static boolean isUserOnSeat(RoomInfo roomInfo) {
        if(roomInfo==null) return false;
        // Returns false when the seat map is missing or empty, when the user is logged out, or
        // when the uid is 0 or negative.
        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {

            if (!UserInfoHelper.isLoggedIn()) {
                return false;
            }
            long uid = UserInfoHelper.getUid2();
            if (uid <= 0) {
                return false;
            }

            for (RoomUserInfo roomUserInfo : roomInfo.mSeatUserInfos.values()) {
                if (roomUserInfo != null) {
                    if (roomUserInfo.lUid == uid) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public static int getRoomMode() {
        // An owner of the current room always gets mode 2, whatever setRoomMode stored.
        if (isCurrentRoomOwner()) {
            return 2;
        } else {
            return roomMode;
        }
    }

    /**
     * Acts only when roomId is the current room; other rooms keep their state. For the owner, the
     * state is 1 when AppState.micEnabled and 2 otherwise. For anyone else it is 0 when not
     * seated, 2 when seated with eMIC 1, and 1 for any other eMIC. getSeatMicState later turns the
     * owner's state 1 into mic value 0.
     */
    public static void refreshRoomState(long roomId) {
        RoomStateBean roomState = RoomManagerUtils.getRoomState(roomId);
        if (roomState == null) return;
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo != null && roomInfo.lUid == roomId) {
            if (isOwnerUid(roomInfo, UserInfoHelper.getUid2())) {
                if (AppState.micEnabled) {
                    roomState.setState(1);
                } else {
                    roomState.setState(2);
                }
            } else {
                // Finds the user's seat through mSeatUserInfos and reads its settings from
                // mSeatInfos.
                RoomSeatInfo roomSeatInfo = getSeatInfoOfUser(UserInfoHelper.getUid2());
                if (roomSeatInfo != null) {
                    if (roomSeatInfo.eMIC == 1) {
                        roomState.setState(2);
                    } else {
                        roomState.setState(1);
                    }
                } else {
                    roomState.setState(0);
                }
            }
        }
    }

    public static void removeRoomState(long roomId) {
        roomStates.remove(roomId);
    }

    public static int getUserNum() {
        if (getCurrentRoom() == null) {
            return 0;
        }
        return getCurrentRoom().iUsrNum;
    }

    public static Map<Integer, RoomUserInfo> getCurrentSeatUserInfos() {
        return RoomManagerUtils.getSeatUserInfos(RoomManagerUtils.getCurrentRoom());
    }

    /**
     * Returns false without a current room, so isUserOnSeat never sees null from here.
     */
    public static boolean isCurrentUserOnSeat() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null) return false;
        return RoomManagerUtils.isUserOnSeat(roomInfo);
    }

    public static boolean isCurrentRoomSpecial() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null) {
            return false;
        }
        return RoomPermissions.isSpecialRoom(roomInfo);
    }

    public static boolean isCurrentRoomGameCommunication() {
        // Uses AppState.currentRoomId, which may differ from the loaded RoomInfo's lUid;
        // isGameCommunicationRoom decides differently in each case.
        return isGameCommunicationRoom (AppState.currentRoomId);
    }

    public static boolean isCurrentRoomOwnerIn() {
        return RoomManagerUtils.isOwnerIn(RoomManagerUtils.getCurrentRoom());
    }

    public static boolean isCurrentRoomOwner() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null) {
            return false;
        }
        return RoomManagerUtils.isOwner(roomInfo);
    }

    public static boolean isCurrentRoomOpen() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        return RoomPermissions.isOpenRoom(roomInfo);
    }

    public static void clearRoomState() {
        // Drops the state entry for the current room id and resets the non-owner mode to 2.
        removeRoomState(AppState.currentRoomId);
        RoomManagerUtils.setRoomMode(2);
    }

    public static RoomUserInfo getCurrentOwnerInfo() {
        return getOwnerInfo(getCurrentRoom());
    }

    /**
     * Returns null without a current room or seat map, or when nobody sits at seatId.
     */
    public static RoomUserInfo getSeatUserInfo(int seatId) {
        Map<Integer, RoomUserInfo> seatUserInfos = RoomManagerUtils.getCurrentSeatUserInfos();
        if (seatUserInfos != null) {
            return seatUserInfos.get(seatId);
        }
        return null;
    }

    public static void setCurrentRoomType(int type) {
        RoomManagerUtils.setRoomType(RoomManagerUtils.getCurrentRoom(), type);
    }

    public static RoomUserInfo getOwnerInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            // With no room, returns an empty RoomUserInfo rather than null; a room without owner
            // info still yields null.
            return new RoomUserInfo();
        }
        return roomInfo.tOwnerInfo;
    }

    public static void setRoomMode(int roomMode) {
        RoomManagerUtils.roomMode = roomMode;
    }

    public static boolean isOwner(RoomInfo roomInfo) {
        // Compares the owner with AppState.userInfo, whereas isOwnerUid callers here pass
        // UserInfoHelper.getUid2.
        if (AppState.userInfo.get() == null || roomInfo == null || roomInfo.tOwnerInfo == null) return false;
        if (roomInfo.tOwnerInfo.lUid == AppState.userInfo.get().lUid) {
            return true;
        }
        return false;
    }

    public static void setRoomType(RoomInfo roomInfo, int type) {
        if (roomInfo != null)
            roomInfo.eType = type;
    }

    /**
     * Returns the uid with the single highest positive likeValue, or 0 on a tie or when nobody has
     * likes. The owner is a candidate only when the current room, not necessarily roomInfo,
     * reports the owner as present. For example, an owner with 5 likes and seats with 3 and 7
     * gives the 7-like seat, while owner 5 and a seat with 5 gives 0. A tie keeps mostLikes, so
     * only a strictly higher later value picks a new winner. roomInfo and every seat value must be
     * non-null.
     */
    public static long getMostLikedUid(RoomInfo roomInfo) {
        long targetUid = 0;
        long mostLikes = 0;
        if (RoomManagerUtils.isOwnerIn(RoomManagerUtils.getCurrentRoom())
                && roomInfo.tOwnerInfo != null && roomInfo.tOwnerInfo.likeValue > 0) {
            targetUid = roomInfo.tOwnerInfo.lUid;
            mostLikes = roomInfo.tOwnerInfo.likeValue;
        }
        if (roomInfo.mSeatUserInfos != null) {
            for (Map.Entry<Integer, RoomUserInfo> entry : roomInfo.mSeatUserInfos.entrySet()) {
                if (entry.getValue().likeValue > mostLikes) {
                    mostLikes = entry.getValue().likeValue;
                    targetUid = entry.getValue().lUid;
                } else if (entry.getValue().likeValue == mostLikes) {
                    targetUid = 0;
                }
            }
        }
        return targetUid;
    }

    public static void putSeatInfo(@NonNull RoomSeatInfo roomSeatInfo) {
        if (getCurrentRoom() != null && getCurrentRoom().mSeatInfos != null) {
            // Keyed by the seat's own iId, so it replaces any earlier settings for that seat; does
            // nothing without a room or seat map.
            getCurrentRoom().mSeatInfos.put(roomSeatInfo.iId, roomSeatInfo);
        }
    }

    /**
     * Delegates to getSeatMicState for the current room and logs the result.
     */
    public static int getSeatMicByPosition(int position) {
        int mic = RoomManagerUtils.getSeatMicState(RoomManagerUtils.getCurrentRoom(), position);
        Logger.tag(LOG_TAG).d("getSeatMicByPosition  " + mic);
        return mic;
    }

    /**
     * Checks the owner first, then the seated users, and returns null if neither matches. A
     * current room must exist, because it is dereferenced without a check.
     */
    public static RoomUserInfo getUserInfoByUid(long uid) {

        RoomInfo currentRoomInfo = RoomManagerUtils.getCurrentRoom();
        if (currentRoomInfo.tOwnerInfo != null) {
            if (currentRoomInfo.tOwnerInfo.lUid == uid) {
                return currentRoomInfo.tOwnerInfo;
            }
        }

        Map<Integer, RoomUserInfo> seatUserInfoMap = currentRoomInfo.mSeatUserInfos;
        if (seatUserInfoMap == null) {
            return null;
        }
        for (Map.Entry<Integer, RoomUserInfo> entry : seatUserInfoMap.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue().lUid == uid) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static int getRoomType() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        // Type 0 stands for having no current room.
        if (roomInfo == null) return 0;
        return roomInfo.eType;
    }

    public static long getCurrentRoomId() {
        // Special rooms are identified by prid, others by lUid. A current room must exist, since
        // both branches dereference it.
        return RoomManagerUtils.isCurrentRoomSpecial() ? RoomManagerUtils.getCurrentRoom().prid : RoomManagerUtils.getCurrentRoom().lUid;
    }

    public static void setRoomState(long roomId, int state) {
        // getRoomState creates the entry if it is missing, so this also works for rooms not
        // tracked yet.
        RoomStateBean roomState = RoomManagerUtils.getRoomState(roomId);
        if (roomState == null) return;
        roomState.setState(state);
    }

    public static RoomUserInfo getCurrentSeatUserInfo(int position) {
        return RoomManagerUtils.getSeatUserInfo(RoomManagerUtils.getCurrentRoom(), position);
    }

    /**
     * Returns ErrorCodes.NO_ROOM without a room, and otherwise starts from 1. When the local uid
     * equals the room's lUid, the tracked state decides the result: state 1 gives 0, and seatIndex
     * is ignored. Otherwise the result is 0 only when that seat exists with eMIC 0; for example,
     * another user's seat with eMIC 1 gives 1.
     */
    public static int getSeatMicState(RoomInfo currentRoom, int seatIndex) {
        if (currentRoom == null) {
            return ErrorCodes.NO_ROOM;
        }
        int iMic = 1;
        if (UserInfoHelper.getUid2() == currentRoom.lUid) {
            if (roomStates.get(currentRoom.lUid) != null
                    && roomStates.get(currentRoom.lUid).getState() == 1) {
                iMic = 0;
            }
        } else if (currentRoom.mSeatInfos != null
                && currentRoom.mSeatInfos.get(seatIndex) != null
                && currentRoom.mSeatInfos.get(seatIndex).eMIC == 0) {
            iMic = 0;
        }
        return iMic;

    }

    /**
     * When prevRoomId is the loaded room, RoomPermissions decides from that room's data; otherwise
     * the id is just compared with AppState.matchRoomId.
     */
    public static boolean isGameCommunicationRoom(long prevRoomId) {
        RoomInfo roomInfo = getCurrentRoom();
        long matchRoomId = AppState.matchRoomId;
        if (roomInfo != null && roomInfo.lUid == prevRoomId) {
            Logger.tag(LOG_TAG).log("isGameCommunicationRoom roomId:%d, matchRoomId:%d, roomInfoRoomId:%d",
                    prevRoomId, AppState.matchRoomId, roomInfo.lUid);
            return RoomPermissions.isGameCommunicationRoom(roomInfo);
        }
        Logger.tag(LOG_TAG).log("isGameCommunicationRoom roomId:%d, matchRoomId:%d",
                prevRoomId, AppState.matchRoomId);
        return prevRoomId == matchRoomId;
    }

    public static RoomUserInfo getSeatUserInfo(RoomInfo roomInfo, int seatId) {
        if (roomInfo != null && roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.containsKey(seatId)) {
            return roomInfo.mSeatUserInfos.get(seatId);
        }
        return null;
    }

    public static RoomSeatInfo findSeatInfoByUid(RoomInfo roomInfo, long uid) {
        if (roomInfo != null && roomInfo.mSeatInfos != null && roomInfo.mSeatUserInfos != null) {
            try {
                // Copies the occupants before searching. A ConcurrentModificationException raised
                // while copying or looping is caught, and the method falls through to null.
                ConcurrentHashMap<Integer, RoomUserInfo> map = new ConcurrentHashMap<>();
                map.putAll(roomInfo.mSeatUserInfos);

                for (Map.Entry entry : map.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        RoomUserInfo roomUserInfo = (RoomUserInfo) entry.getValue();
                        if (roomUserInfo != null && roomUserInfo.lUid == uid) {
                            // If the occupant is found but the seat has no settings entry, the
                            // loop keeps going and normally ends with null.
                            if (roomInfo.mSeatInfos.containsKey(entry.getKey())) {
                                return roomInfo.mSeatInfos.get(entry.getKey());
                            }
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isOwnerUid(RoomInfo roomInfo, long uid) {
        if (roomInfo == null) return false;
        // Without loaded owner info, the room's lUid counts as the owner's uid; for example, uid
        // 42 owns a room with lUid 42 and no tOwnerInfo.
        return roomInfo.tOwnerInfo == null ? roomInfo.lUid == uid :
                roomInfo.tOwnerInfo.lUid == uid;
    }

    public static int findEmptySeat() {
        if (RoomManagerUtils.getCurrentRoom().mSeatUserInfos != null) {
            // Scans seats 0 to 7 and returns the lowest free index, or -1 when all eight are taken
            // or there is no seat map. A current room must exist.
            for (int i = 0; i < 8; i++) {
                if (RoomManagerUtils.getCurrentRoom().mSeatUserInfos.get(i) == null) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * True only when the current room has settings for seatId with eMusic 1.
     */
    public static boolean isSeatMusicPlaying(int seatId) {
        return isMusicSeat(getSeatInfo(seatId));
    }

    public static boolean isOwnerIn(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return false;
        }
        return roomInfo.bOwnerIn;
    }

    public static long getRoomId() {
        return AppState.currentRoomId;
    }

    public static RoomInfo getCurrentRoom() {
        return AppState.roomInfo;
    }

    /**
     * No current room, or it has been closed.
     */
    public static boolean isRoomClosed() {
        return !RoomPermissions.isRoomValid(getCurrentRoom());
    }

    public static String getRoomNoString(RoomInfo roomInfo) {
        // Uses the first available number: lNo when positive, then lUid if the current room is
        // special, then the owner's iMMId. Returns "0" for a null room or when none of these
        // applies. The special check looks at the current room, not at roomInfo.
        String roomNoText = "0";
        if (roomInfo == null) {
            return roomNoText;
        }
        if (roomInfo.lNo > 0) {
            roomNoText = "" + roomInfo.lNo;
        } else if (RoomManagerUtils.isCurrentRoomSpecial()) {
            roomNoText = "" + roomInfo.lUid;
        } else if (roomInfo.tOwnerInfo != null) {
            roomNoText = "" + roomInfo.tOwnerInfo.iMMId;
        }
        return roomNoText;
    }

    public static boolean isCurrentOwnerUid(long uid) {
        return isOwnerUid(RoomManagerUtils.getCurrentRoom(), uid);
    }

    public static void setSubState(int state){
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        // Without a current room the sub-state is silently not stored.
        if (roomInfo == null) return;
        roomInfo.subState = state;
    }

    public static RoomSeatInfo getSeatInfo(int seatId) {
        return getSeatInfo(getCurrentRoom(), seatId);
    }

    public static RoomSeatInfo getSeatInfo(RoomInfo roomInfo, int seatId) {
        if (roomInfo != null && roomInfo.mSeatInfos != null) {
            return roomInfo.mSeatInfos.get(seatId);
        }
        return null;
    }

    /**
     * The new seat record is stored only when a room with a seat map exists; otherwise it is
     * discarded.
     */
    public static void addSeatInfo(int iId, int eMIC, int eState, int iState, int eMusic) {
        RoomSeatInfo roomSeatInfo = new RoomSeatInfo();
        roomSeatInfo.iId = iId;
        roomSeatInfo.eMIC = eMIC;
        roomSeatInfo.eState = eState;
        roomSeatInfo.iState = iState;
        roomSeatInfo.eMusic = eMusic;
        if (getCurrentRoom() != null && getCurrentRoom().mSeatInfos != null) {
            getCurrentRoom().mSeatInfos.put(iId, roomSeatInfo);
        }
    }

    public static void setSeatUserInfo(int seatIndex, RoomUserInfo roomUserInfo) {
        if (getCurrentRoom() != null && getCurrentRoom().mSeatUserInfos != null) {
            // A null occupant clears the seat instead of storing null.
            if (roomUserInfo == null) {
                getCurrentRoom().mSeatUserInfos.remove(seatIndex);
            } else {
                getCurrentRoom().mSeatUserInfos.put(seatIndex, roomUserInfo);
            }
        }
    }

    public static boolean isInRoom() {
        // All three must hold: a positive current room id, a loaded room, and a positive lUid in
        // that room.
        return AppState.currentRoomId > 0 && getCurrentRoom()!=null && getCurrentRoom().lUid > 0;
    }

    public static boolean isMusicSeat(RoomSeatInfo seatInfo) {
        return seatInfo != null && seatInfo.eMusic == 1;
    }

    // 房主返回 -1，不在座位上返回 9
    public static int getSeatIndexByUid(long uid) {
        // The owner check comes first, so the owner gets -1 even if also listed in mSeatUserInfos;
        // without a room it fails and the result is 9.
        if (RoomManagerUtils.isCurrentOwnerUid(uid)) {
            return -1;
        }

        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null) return 9;
        if (roomInfo.mSeatUserInfos == null || roomInfo.mSeatUserInfos.size() == 0)
            return 9;
        // Returns the first matching seat key in the map's iteration order.
        for (Integer index : roomInfo.mSeatUserInfos.keySet()) {
            if (roomInfo.mSeatUserInfos.get(index) != null && roomInfo.mSeatUserInfos.get(index).lUid == uid) {
                return index;
            }
        }
        return 9;
    }


}
