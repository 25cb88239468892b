package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomRsp;

/**
 * Events of the voice room, posted on the EventBus (EventMessages) or handed between the room's
 * helpers. A request's result carries either its response or its error.
 */
public class ChatRoomEvents {

    /** The room info was loaded (GET room info, the password entry, a room info push). */
    public static class RoomEvent {
        public GetRoomInfoRsp response;
        public BaseException error;

        public RoomEvent(GetRoomInfoRsp response, BaseException error) {
            this.response = response;
            this.error = error;
        }

        @Override
        public String toString() {
            return "RoomEvent{response=" + response + ", error=" + error + "}";
        }
    }

    /** The room's member list was loaded. */
    public static class RoomUsersEvent {
        public GetRoomUsersRsp response;
        public Throwable error;

        public RoomUsersEvent(GetRoomUsersRsp response, Throwable error) {
            this.response = response;
            this.error = error;
        }
    }

    /**
     * The room's name, notice or cover was edited. from names the edited field (3 is the notice),
     * so a blocked-words reply (124) can say which field was refused.
     */
    public static class EditRoomDescEvent {
        public EditRoomDescRsp response;
        public Throwable error;
        public int from;

        public EditRoomDescEvent(EditRoomDescRsp response, Throwable error, int from) {
            this.response = response;
            this.error = error;
            this.from = from;
        }
    }

    /** A sub-room was created; rsp.iCode holds the server's code. */
    public static class CreateRoomEvent {
        public CreateRoomRsp rsp;

        public CreateRoomEvent(CreateRoomRsp rsp) {
            this.rsp = rsp;
        }
    }

    /** The sub-room list was loaded. */
    public static class SubRoomListEvent {
        public GetSubRoomListRsp rsp;
        public Throwable error;

        public SubRoomListEvent(GetSubRoomListRsp rsp, Throwable error) {
            this.rsp = rsp;
            this.error = error;
        }
    }

    /** The sub-room switch of the more menu was answered. */
    public static class SubRoomResult {
        public SwitchSubRoomRsp rsp;
        public Throwable error;

        public SubRoomResult(SwitchSubRoomRsp rsp, Throwable error) {
            this.rsp = rsp;
            this.error = error;
        }
    }

    /** The room lock was switched. */
    public static class SwitchRoomLockEvent {
        public SwitchRoomLockRsp rsp;
        public Throwable error;

        public SwitchRoomLockEvent(SwitchRoomLockRsp rsp, Throwable error) {
            this.rsp = rsp;
            this.error = error;
        }
    }

    /** A room link in the chat was confirmed: go to room roomId. */
    public static class JoinRoomEvent {
        public long roomId;

        public JoinRoomEvent(long roomId) {
            this.roomId = roomId;
        }
    }

    public static class RoomSwitchEvent {
    }

    /** A user left a seat (seatInfo may be null). */
    public static class SeatChangeEvent {
        public RoomSeatInfo seatInfo;
        public long uid;

        public SeatChangeEvent(RoomSeatInfo seatInfo, long uid) {
            this.seatInfo = seatInfo;
            this.uid = uid;
        }
    }

    /** A user entered the room: a normal enter banner. */
    public static class UserEnterEvent {
        public String nick;
        public int level;
        public int effectId;

        public UserEnterEvent(String nick, int level, int effectId) {
            this.nick = nick;
            this.level = level;
            this.effectId = effectId;
        }
    }

    /** A user with an enter effect entered the room: a special enter banner. */
    public static class SpecialUserEnterEvent {
        public String nick;
        public int level;
        public int effectId;
        public String effectName;

        public SpecialUserEnterEvent(String nick, int level, EquipInfo effect, int gender) {
            this.nick = nick;
            this.level = level;
            this.effectId = (int) effect.id;
            this.effectName = effect.name;
        }
    }

    public static class UserExitEvent {
        public String nick;
        public int level;

        public UserExitEvent(String nick, int level) {
            this.nick = nick;
            this.level = level;
        }
    }

    public static class SpecialUserExitEvent {
        public String nick;
        public int level;

        public SpecialUserExitEvent(String nick, int level) {
            this.nick = nick;
            this.level = level;
        }
    }

    /** The local user's room permission changed (WS 1100). */
    public static class PermissionChangedEvent {
    }

    /** Open the room's role manager. */
    public static class GoUserManagerEvent {
    }

    public static class RefreshUserNumEvent {
    }

    /** Show the head wear of a seat's user. */
    public static class ShowSeatHeadWareDialogEvent {
        public RoomSeatUserInfo seatUserInfo;

        public ShowSeatHeadWareDialogEvent(RoomSeatUserInfo seatUserInfo) {
            this.seatUserInfo = seatUserInfo;
        }
    }

    public static class StartEnterAnimEvent {
    }

    /** The local user's seat mic state changed; the seat's mic icon is drawn again. */
    public static class MicStateChangedEvent {
    }

    /** The local user pressed the mic button of the room. */
    public static class LocalAudioMicClickedEvent {
    }

    public static class MixAudioPlayEvent {
    }

    public static class MixAudioResumeEvent {
    }

    /** The user asked to play music in the room (the music button). */
    public static class MixRequestEvent {
    }

    /**
     * The room stopped the local music. code is 1 when the user left the seats and 2 for the other
     * reasons (RoomInfoModule).
     */
    public static class StopMixByCodeEvent {
        public int code;

        public StopMixByCodeEvent(int code) {
            this.code = code;
        }
    }

    /** Close the room screen. */
    public static class ExitChatRoomActivityEvent {
    }

    /** The user's own sub-room was closed. */
    public static class RoomClosedEvent {
    }

    /** The result of adding a photo to the user's album. */
    public static class PhotoEditResultEvent {
        public EditPhotoListRsp rsp;
        public Throwable error;

        public PhotoEditResultEvent(EditPhotoListRsp rsp, Throwable error) {
            this.rsp = rsp;
            this.error = error;
        }
    }

    /** Match push was switched on: show the notification guide once. */
    public static class GuideNotifyEvent {
        public boolean show = true;
    }
}
