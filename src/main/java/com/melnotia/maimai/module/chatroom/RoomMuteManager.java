/*
 * Mutes, on this device, users who speak without holding a seat, while the leave-mic setting is
 * on. OpenCallManager reports speaking uids through the ChatRoomCallback methods. Each unseated
 * speaker is muted remotely, recorded in muteUids and reported to the server.
 * checkRoomRemoteMuteStates later unmutes recorded users who now hold a seat. The singleton is
 * created lazily, and its constructor registers it with OpenCallManager. muteUids is a single list
 * for all rooms; the roomId parameters are used only in log output.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.log.Logger;
import com.melnotia.maimai.ChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import io.agora.openacall.OpenCallManager;

import java.util.ArrayList;
import java.util.List;

public class RoomMuteManager implements ChatRoomCallback {

    private static final String TAG = "RoomAgoraManager";

    /**
     * Holds each uid at most once, because addMuteUid checks before adding.
     */
    private List<Long> muteUids = new ArrayList<>();

    private static RoomMuteManager instance;

    /**
     * Synchronized so that concurrent first calls create and register only one instance.
     */
    public static synchronized RoomMuteManager getInstance() {
        if (instance == null) {
            instance = new RoomMuteManager();
        }
        return instance;
    }

    private RoomMuteManager() {
        registerAgoraCallback();
    }


    private void registerAgoraCallback() {
        initialize();
        OpenCallManager.getInstance().registerChatRoom(this);
    }


    private void initialize() {
    }


    public void onRoomIdChanged(long currentRoomId) {

    }


    public void removeMuteUid(long roomId, long uid) {
        // The primitive long is boxed to Long, so this removes by value through remove(Object),
        // not by index.
        muteUids.remove(uid);
        Logger.tag(TAG).d( "removeMuteUid handled");
    }

    /**
     * Skips uids of 0 or below, and every uid when no room is current. Only uids with no seat in
     * the current room are passed on to be muted.
     */
    private void handleSpeakingUids(final List<Long> uids) {
        if (uids != null && uids.size() > 0) {
            for (Long uid : uids) {
                if (uid <= 0) {
                    continue;
                }

                RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
                if (roomInfo == null) {
                    continue;
                }

                Logger.tag(TAG).info("handleUserSpeaking uid:%d..", uid);
                if (RoomManagerUtils.findSeatInfoByUid(roomInfo, uid) == null) { // not has seat mute

                    handleUserSpeaking(roomInfo, uid, true);
                }
            }
        }
    }

    @Override
    public void onUsersSpeaking(List<Long> uids) {
        Logger.tag(TAG).info("onUserSpeaking..");
        handleSpeakingUids(uids);
    }

    /**
     * The guards run in order: null room, room id of 0 or below, leave-mic setting off, room
     * owner. The whitelist exempts a user only from muting; unmuting always goes ahead.
     */
    public void handleUserSpeaking(RoomInfo roomInfo, long uid, boolean mute) {
        if (roomInfo == null) {
            return;
        }

        long roomId = roomInfo.lUid;
        if (roomId <= 0) {
            return;
        }

        if (!CacheUtils.isLeaveMicOpen()) {
            Logger.tag(TAG).info("handleUserSpeaking ids:(%d,%d)  return leavemicopen is false",
                    roomId, uid);
            return;
        }

        if (RoomManagerUtils.isOwnerUid(roomInfo, uid)) {
            Logger.tag(TAG).info("handleUserSpeaking ids:(%d,%d)  return isOwnerRoom",
                    roomId, uid);
            return;
        }

        if (mute) {
            // has whitlist
            if (CacheUtils.isInWhiteList(uid, roomId)) {
                Logger.tag(TAG).info("handleUserSpeaking ids:(%d,%d) not has seat mute, no set is in whitList",
                        roomId, uid);
                return;
            }

            // The uid is recorded before the audio is muted, so isUidRemoteMuted already reports
            // it.
            addMuteUid(roomId, uid);
            OpenCallManager.getInstance().muteRemoteAudioStream(uid, true);

            Logger.tag(TAG).d("handleUserSpeaking ids:(%d,%d) not has seat mute has set",
                    roomId, uid);
            MaiMaiAgent.uploadLeaveMicInfo(roomId, uid);

        } else {
            removeMuteUid(roomId, uid);
            OpenCallManager.getInstance().muteRemoteAudioStream(uid, false);
            Logger.tag(TAG).d("handleUserSpeaking ids:(%d,%d) not has seat not mute.",
                    roomId, uid);
        }
    }


    /**
     * roomId is used by neither the check nor the log; the result is true only if the uid was
     * recorded by addMuteUid.
     */
    public boolean isUidRemoteMuted(long roomId, long uid) {
        boolean isMuted = muteUids.contains(uid);
        if (isMuted) {
            Logger.tag(TAG).d( "checkUidRemoteMute is true");
        }
        return isMuted;
    }

    /**
     * Returns early when the leave-mic setting is off or the room has no valid id or seats. Each
     * seated user who is in muteUids is unmuted and removed, which covers a speaker who was muted
     * and later took a seat.
     */
    public void checkRoomRemoteMuteStates(RoomInfo roomInfo) {
        if (!CacheUtils.isLeaveMicOpen()) {
            Logger.tag(TAG).info("checkRoomRemoteMuteStats return,  leavemicopen is false");
            return;
        }

        if (roomInfo == null) {
            return;
        }

        if (roomInfo.lUid <= 0) {
            return;
        }

        if (roomInfo.mSeatUserInfos == null || roomInfo.mSeatUserInfos.size() <= 0) {
            return;
        }

        long roomId = roomInfo.lUid;

        for (RoomUserInfo userInfo : roomInfo.mSeatUserInfos.values()) {
            if (userInfo == null) {
                continue;
            }

            long uid = userInfo.lUid;
            if (uid <= 0) {
                continue;
            }

            if (isUidRemoteMuted(roomId, uid)) {
                handleUserSpeaking(roomInfo, uid, false);
            }
        }
    }


    public void addMuteUid(long roomId, long uid) {
        // A uid that is already in the list is neither added again nor logged.
        if (!muteUids.contains(uid)) {
            muteUids.add(Long.valueOf(uid));
            Logger.tag(TAG).d( "addMuteUid (%d, %d)", roomId, uid);
        }
    }

    @Override
    public void onMixAudioStateChanged(MixAudioState mixAudioState) {
    }

}
