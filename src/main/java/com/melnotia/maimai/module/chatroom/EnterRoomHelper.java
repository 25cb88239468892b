/*
 * Static helpers for the voice chat room: entering and leaving rooms and seats, reading the
 * current room cached by RoomManagerUtils, and sending room edits through MaiMaiAgent. Network
 * methods return nothing. Each one subscribes an HttpObserver and reports through EventMessages,
 * usually with a ChatRoomEvents event that carries either a response or an error, so screens must
 * listen for those events. State is shared through AppState fields such as currentRoomId, roomInfo
 * and showMixPlay. enterRoom sets currentRoomId first, and both setCurrentRoomInfo and
 * changeRoomType's follow-up request read it.
 */
package com.melnotia.maimai.module.chatroom;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.common.codes.ErrorCodes;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.holder.SwitchEvent;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.EnterRoomConfig;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeReq;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeRsp;
import com.melnotia.maimai.net.model.jce.CreateRoomReq;
import com.melnotia.maimai.net.model.jce.CreateRoomRsp;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescReq;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetSubRoomListReq;
import com.melnotia.maimai.net.model.jce.GetSubRoomListRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockReq;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import io.agora.openacall.OpenCallManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EnterRoomHelper {
    public static final String TAG = "EnterRoom";

    /**
     * Entry point for joining a room. When a single chat is active it asks first, because entering
     * ends that chat: the dialog's OK closes the single chat before enterRoom runs, and Cancel
     * leaves both untouched. Otherwise it enters at once.
     */
    public static void confirmEnterRoom(final FragmentActivity activity, final long roomId) {
        if (ComponentLauncher.isSingleChatting()) {
            DialogBuilder.create(activity).setMessage(ResourceUtils.getString(R.string.sure_enter_room_will_disconnect_chat))
                    .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ComponentLauncher.closeSingleChat();

                            enterRoom(activity, roomId);
                        }
                    }).configDialog(DialogBuilder.DEFAULT_STYLE)
                    .setNegativeButton(ResourceUtils.getString(R.string.cancel), null).show();
        } else {
            enterRoom(activity, roomId);
        }
    }

    private static void enterRoom(FragmentActivity activity, long roomId) {
        Logger.tag(TAG).d("enterRoom roomId=%s", roomId);
        // Set before the screen opens so that setCurrentRoomInfo accepts room info for this id
        // when it arrives.
        AppState.currentRoomId = roomId;
        ActivityLauncher.openVoiceChat(activity, roomId);

        Bundle bundle = new Bundle();
        // Analytics flag is 1 for a new user and 0 otherwise.
        bundle.putInt("isNewUser", AppState.newUser ? 1 : 0);
        AnalyticsTracker.getInstance().logEventWithParams("EnterRoom_Start1", bundle);
    }

    /**
     * Disables mixing before RoomEnterManager leaves the room, then clears the mix-button flag so
     * isShowMixPlay starts from false next time. roomId is only logged.
     */
    public static void leaveRoom(long roomId) {
        Logger.tag(TAG).d("leaveRoom roomId=%s", roomId);
        MixManager.getInstance().setEnabled(false);
        //退出房间
        RoomEnterManager.getInstance().leaveRoom();

        AppState.showMixPlay = false;


    }

    /**
     * Sends a seat update for the user's own uid in roomId with both seat arguments 0. It reports
     * the outcome through toasts, an optional SwitchEvent and a SeatChangeEvent for the user's own
     * uid.
     */
    public static void leaveSeat(long roomId) {
        MaiMaiAgent.roomSeatMemberUpdate(UserInfoHolder.getUserId().lUid, roomId, 0, 0)
                .subscribe(new HttpObserver<HttpResponse<OnRoomSeatRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        // Error 120 shows the logged-out-of-room text and 400 shows the server's
                        // message; the + "" turns a null message into the text "null". Any other
                        // code is mapped through ErrorMessages.getSeatErrorMessage.
                        if (e.getmErrCode() == 120) {
                            ToastUtils.showToast(R.string.room_user_have_logged_out_room);
                        } else if (e.getmErrCode() == 400) {
                            ToastUtils.showToast(e.getMessage() + "");
                        } else {
                            ToastUtils.showToast(ErrorMessages.getSeatErrorMessage(e.getmErrCode()));
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/seat/member/update off %s", response);
                        // SwitchEvent(false) is posted only when roomId equals the value from
                        // getUid2().
                        if (roomId == UserInfoHelper.getUid2()) {

                            SwitchEvent.post(false);
                        }
                        EventMessages.post(new ChatRoomEvents.SeatChangeEvent(null, UserInfoHolder.getUserId().lUid));//使用自己
                    }
                });
        // Runs right after subscribing and does not wait for the server, so voice is closed even
        // if the request later fails. When roomId is 0 or equals getUid2(), MIC_OFF closes voice;
        // only the second case also sets the current room's state to 0.
        if (roomId == 0 || UserInfoHelper.getUid2() == roomId) {
            EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_OFF);
            if (UserInfoHelper.getUid2() == roomId) {
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
            }
        }

    }

    /**
     * Delegates to RoomPermissions with the current room and the id from getUid2. canManageRoom
     * checks this first.
     */
    public static boolean isSelfInRoomMix() {
        return RoomPermissions.isInRoomMix(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2());
    }

    /**
     * Returns head.hUrl only when info and head exist, head.id is positive and head.gUrl is
     * non-empty. Every other case returns "".
     */
    public static String getHeadUrl(RoomUserInfo info) {
        if (info != null && info.head != null && info.head.id > 0 && !StringUtils.isEmpty(info.head.gUrl)) {
            return info.head.hUrl;
        }
        return "";
    }

    /**
     * Replaces AppState.roomInfo only when the room's lUid matches currentRoomId, so a late
     * response for another room does not overwrite the current one. Null is ignored.
     */
    public static void setCurrentRoomInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        if (roomInfo.lUid == AppState.currentRoomId) {
            AppState.roomInfo = roomInfo;
        }
    }

    /**
     * Returns "" when there is no current room; otherwise returns sCoverUrl as stored.
     */
    public static String getCoverUrl() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        return roomInfo != null ? roomInfo.sCoverUrl : "";
    }

    /**
     * True only if the logged-in user's positive uid matches a non-null entry in the current
     * room's seat map. No room, an empty seat map, a logged-out user or a uid <= 0 all give false.
     */
    public static boolean isSelfOnSeat() {
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null) {
            return false;
        }
        if (roomInfo.mSeatUserInfos != null && roomInfo.mSeatUserInfos.size() > 0) {
            if (!UserInfoHelper.isLoggedIn()) {
                return false;
            }
            long uId = UserInfoHelper.getUid2();
            if (uId <= 0) {
                return false;
            }
            for (RoomUserInfo info : roomInfo.mSeatUserInfos.values()) {
                if (info == null) {
                    continue;
                }
                if (info.lUid == uId) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Each handled state first posts RoomStateChangedEvent so listeners refresh. Then MIC_ON opens
     * voice, while MIC_BANNED and MIC_OFF close it; any other state does nothing.
     */
    public static void onVoiceStateChanged(int state) {
        if (state == ErrorCodes.MIC_ON) {  //上麦
            EventMessages.post(new RoomEvents.RoomStateChangedEvent());
            OpenCallManager.getInstance().openVoice();
        } else if (state == ErrorCodes.MIC_BANNED) { //禁麦
            EventMessages.post(new RoomEvents.RoomStateChangedEvent());
            OpenCallManager.getInstance().closeVoice();
        } else if (state == ErrorCodes.MIC_OFF) {//下麦
            EventMessages.post(new RoomEvents.RoomStateChangedEvent());
            OpenCallManager.getInstance().closeVoice();
        }
    }

    /**
     * Replaces AppState.roomTypeList only when response.success is true. A failure or an
     * unsuccessful answer keeps the previous list.
     */
    public static void fetchRoomTypes() {
        MaiMaiAgent.getRoomType().subscribe(new HttpObserver<HttpResponse<List<RoomTypeInfo>>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            protected void onSuccess(HttpResponse<List<RoomTypeInfo>> response) {
                Logger.tag("MaiMaiAgent").info("/home/getRoomType %s", response);
                if (response.success) {
                    AppState.roomTypeList.set(response.data);
                }
            }
        });
    }


    /**
     * Never turns showMixPlay on: it either returns the stored flag or forces it to false. With no
     * current room, an invalid room, or an ownId that differs from the room's lUid, the flag is
     * cleared and false is returned. When ownId matches, the stored value is returned only if the
     * user is in the room mix, is an admin or the owner, or passes canPlayMix.
     */
    public static boolean isShowMixPlay(long ownId) {

        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null) {
            AppState.showMixPlay = false;
            return false;
        }
        //房间挂了
        if (roomInfo != null && !RoomPermissions.isRoomValid(roomInfo)) {
            AppState.showMixPlay = false;
            return false;
        }


        //非房主自己
        if (roomInfo.lUid != ownId) {
            AppState.showMixPlay = false;
            return false;
        }

        //房主，麦上，管理员，混播用户,　显示混播按钮
        if (RoomPermissions.isInRoomMix(roomInfo, UserInfoHelper.getUid2())
                || RoomPermissions.isRoomAdmin(roomInfo, UserInfoHelper.getUid2()) ||
                RoomManagerUtils.isOwnerUid(roomInfo, UserInfoHelper.getUid2())) {
            Logger.tag(TAG).d("isShowMixPlay is true");
            return AppState.showMixPlay;
        }//点播权限

        else if (RoomPermissions.canPlayMix(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2())) {
            Logger.tag(TAG).d("isShowMixPlay is true");
            return AppState.showMixPlay;
        }

        AppState.showMixPlay = false;

        return false;
    }

    /**
     * Failures are dropped silently. On success the room info is cached only if it belongs to
     * currentRoomId. A RoomEvent is posted even when data is null, so listeners must handle a null
     * payload.
     */
    public static void fetchRoomInfo(long lRoomId) {

        MaiMaiAgent.getRoomInfo(UserInfoHelper.getUid2(), lRoomId).subscribe(
                new HttpObserver<HttpResponse<GetRoomInfoRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {

                    }

                    @Override
                    protected void onSuccess(HttpResponse<GetRoomInfoRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/base/info/getRoomInfo %s", response);
                        if (response.data != null) {
                            setCurrentRoomInfo(response.data.tRoomInfo);
                        }
                        EventMessages.post(new ChatRoomEvents.RoomEvent(response.data, null));
                    }
                }
        );


    }

    /**
     * Copies the server's effectiveEnter into AppState. A failure leaves the previous value.
     */
    public static void fetchEnterRoomConfig() {
        MaiMaiAgent.getEnterRoomConfig().subscribe(new HttpObserver<HttpResponse<EnterRoomConfig>>() {
            @Override
            protected void onSuccess(HttpResponse<EnterRoomConfig> response) {
                AppState.effectiveEnter = response.data.effectiveEnter;
            }

            @Override
            protected void onFailure(BaseException e) {
            }
        });
    }

    /**
     * Every outcome posts one EditRoomDescEvent tagged with from: data on success, the exception
     * on failure, and both null when the server answers without success.
     */
    public static void updateRoomDesc(EditRoomDescReq req, int from) {
        MaiMaiAgent.roomInfoUpdate(req.tId.lUid, req.sNotice, req.sName, req.sCoverUrl, req.lRoomId, req.content)
                .subscribe(new HttpObserver<HttpResponse<EditRoomDescRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        EventMessages.post(new ChatRoomEvents.EditRoomDescEvent(null, e, from));
                    }

                    @Override
                    protected void onSuccess(HttpResponse<EditRoomDescRsp> response) {
                        if (response.success) {
                            if (response.data != null) {
                                // Copies the HTTP code into the payload so listeners can read it
                                // from eCode.
                                response.data.eCode = response.code;
                            }
                            // Updates the cached current room in place so screens show the new
                            // name and content without refetching.
                            RoomManagerUtils.getCurrentRoom().sName = req.sName;
                            RoomManagerUtils.getCurrentRoom().content = req.content;
                            EventMessages.post(new ChatRoomEvents.EditRoomDescEvent(response.data, null, from));
                        } else {
                            EventMessages.post(new ChatRoomEvents.EditRoomDescEvent(null, null, from));
                        }
                    }
                });
    }

    /**
     * Changes the room type. When preview or coverUrl is non-empty, it then chains updateRoomDesc
     * with that name and cover for currentRoomId, and the chain runs after a failure too. Every
     * path ends in an EditRoomDescEvent tagged 1. A failure with no follow-up carries the error,
     * and a success with no follow-up carries a built response with eCode 200.
     */
    public static void changeRoomType(ChangeRoomTypeReq req, final String preview, final String coverUrl) {
        MaiMaiAgent.roomTypeUpdate(req.tId.lUid, req.lRoomId, req.eType)
                .subscribe(new HttpObserver<HttpResponse<ChangeRoomTypeRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").error(e, "/room/type/update %s");
                        if (TextUtils.isEmpty(preview) && TextUtils.isEmpty(coverUrl)) {
                            EventMessages.post(new ChatRoomEvents.EditRoomDescEvent(null, e, 1));
                        } else {
                            EditRoomDescReq req = new EditRoomDescReq();
                            req.tId = UserInfoHolder.getUserId();
                            req.sName = preview;
                            req.sCoverUrl = coverUrl;
                            req.lRoomId = AppState.currentRoomId;
                            updateRoomDesc(req, 1);
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<ChangeRoomTypeRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/type/update %s", response);
                        // Reads the parameter req. The req declared below shadows it only inside
                        // the else branch.
                        RoomManagerUtils.getCurrentRoom().eType = req.eType;
                        if (TextUtils.isEmpty(preview) && TextUtils.isEmpty(coverUrl)) {
                            EditRoomDescRsp rsp = new EditRoomDescRsp();
                            rsp.eCode = 200;
                            EventMessages.post(new ChatRoomEvents.EditRoomDescEvent(rsp, null, 1));
                        } else {
                            EditRoomDescReq req = new EditRoomDescReq();
                            req.tId = UserInfoHolder.getUserId();
                            req.sName = preview;
                            req.sCoverUrl = coverUrl;
                            req.lRoomId = AppState.currentRoomId;
                            updateRoomDesc(req, 1);
                        }
                    }
                });
    }

    /**
     * On success it builds a new response that holds only the HTTP code and discards
     * response.data. An unsuccessful answer posts an event with both fields null, and a failure
     * posts the exception.
     */
    public static void switchRoomLock(SwitchRoomLockReq req) {
        MaiMaiAgent.roomLockUpdate(req.tId.lUid, req.roomId, req.iPassWord)
                .subscribe(new HttpObserver<HttpResponse<SwitchRoomLockRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        EventMessages.post(new ChatRoomEvents.SwitchRoomLockEvent(null, e));
                        Logger.tag("MaiMaiAgent").error(e, "POST /room/info/update error %s");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<SwitchRoomLockRsp> response) {
                        Logger.tag("MaiMaiAgent").info("POST /room/info/update %s", response);
                        if (response.success) {
                            SwitchRoomLockRsp switchRoomLockRsp = new SwitchRoomLockRsp();
                            switchRoomLockRsp.eCode = response.code;

                            EventMessages.post(new ChatRoomEvents.SwitchRoomLockEvent(switchRoomLockRsp, null));
                        } else {
                            EventMessages.post(new ChatRoomEvents.SwitchRoomLockEvent(null, null));
                        }
                    }
                });

    }


    /**
     * A failure only shows a toast, the generic one when showServerMsg returns false. A success
     * copies the HTTP code into the payload and posts CreateRoomEvent.
     */
    public static void createSubRoom(CreateRoomReq req) {
        MaiMaiAgent.roomSubCreate(req.tId.lUid, req.sName, req.eType)
                .subscribe(new HttpObserver<HttpResponse<CreateRoomRsp>>() {
                    @Override
                    protected void onFailure(BaseException error) {
                        Logger.tag("MaiMaiAgent").error(error, "/room/sub/create");
                        if (!error.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<CreateRoomRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/sub/create %s", response);
                        CreateRoomRsp rsp = response.data;
                        rsp.iCode = response.code;
                        EventMessages.post(new ChatRoomEvents.CreateRoomEvent(rsp));
                    }
                });
    }


    /**
     * Listeners always get one SubRoomListEvent with either data or an error. A success with null
     * data becomes an IOException with the message "data null".
     */
    public static void fetchSubRoomList(GetSubRoomListReq req) {
        MaiMaiAgent.roomSubRooms(req.lUid, req.lroomId, req.iPos, req.iLen)
                .subscribe(new HttpObserver<HttpResponse<GetSubRoomListRsp>>() {

                    @Override
                    protected void onFailure(BaseException error) {
                        Logger.tag("MaiMaiAgent").error(error, "/room/sub/rooms error");
                        EventMessages.post(new ChatRoomEvents.SubRoomListEvent(null, error));
                    }

                    @Override
                    protected void onSuccess(HttpResponse<GetSubRoomListRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/sub/rooms %s", response);
                        if (response.data != null) {
                            response.data.iCode = response.code;
                            EventMessages.post(new ChatRoomEvents.SubRoomListEvent(response.data, null));
                        } else {
                            EventMessages.post(new ChatRoomEvents.SubRoomListEvent(null, new IOException("data null")));
                        }
                    }
                });
    }


    //返回麦位,返回9，表示找不到，返回-１，表示房主
    public static int findSeatIndex(long uid) {
        if (RoomManagerUtils.isCurrentOwnerUid(uid)) {
            return -1;
        }
        RoomInfo roomInfo = RoomManagerUtils.getCurrentRoom();
        if (roomInfo == null || roomInfo.mSeatUserInfos == null || roomInfo.mSeatUserInfos.size() == 0) {
            return 9;
        }

        // Returns the first seat key whose non-null user has this uid, in the map's key iteration
        // order. For example, with seats {2: uid 7, 5: uid 9}, uid 9 returns 5 and uid 8 returns
        // 9.
        for (Integer seat : roomInfo.mSeatUserInfos.keySet()) {
            if (roomInfo.mSeatUserInfos.get(seat) != null && roomInfo.mSeatUserInfos.get(seat).lUid == uid) {
                return seat;
            }
        }
        return 9;
    }


    /**
     * Follows or unfollows one uid by putting it in the matching list and leaving the other list
     * empty. The 3 is passed through as is.
     */
    public static void updateUserRelation(final long uid, final boolean isAttention) {
        ArrayList<Long> attenUidList = new ArrayList<>();
        ArrayList<Long> needUnsubUidList = new ArrayList<>();
        if (isAttention) {
            attenUidList.add(uid);
        } else {
            needUnsubUidList.add(uid);
        }
        MaiMaiAgent.userRelationUpdate(UserInfoHolder.getUserId().lUid, 3, attenUidList, needUnsubUidList)
                .subscribe(new HttpObserver<HttpResponse<EditRelaListRsp>>() {
                    @Override
                    public boolean isOk(int respCode) {
                        if (respCode == 204 || respCode == 205) {
                            //204黑名单，不弹错误
                            return true;
                        }
                        return super.isOk(respCode);
                    }

                    @Override
                    protected void onFailure(BaseException error) {
                        Logger.tag("MaiMaiAgent").error(error, "/user/relation/update %s");
                        if (!error.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<EditRelaListRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/user/relation/update %s", response);

                        EditRelaListRsp data = response.data;
                        if (data != null) {
                            data.eCode = response.code;
                        }

                        // A code that HttpResponse.isOk accepts shows success and posts
                        // LongFlagHolder(uid, true). Otherwise 204 and 205 map to the blacklist
                        // and privacy-setting toasts, and other codes show nothing.
                        if (data != null && HttpResponse.isOk(data.eCode)) {
                            ToastUtils.showToast(R.string.succeed);
                            EventMessages.post(new ChatRoomModels.LongFlagHolder(uid, true));
                        } else if (data != null) {
                            int code = data.eCode;
                            if (code == 204) {
                                ToastUtils.showToast(R.string.you_are_in_black);
                            } else if (code == 205) {
                                ToastUtils.showToast(R.string.private_setting);
                            }
                        }
                    }
                });
    }


    /**
     * Maps a permission result to user feedback. A null activity or CanPlay shows nothing.
     * No_SeatMusic gives a no-permission toast, No_NoSeat opens a dialog with the take-mic-first
     * text, PlayMix_No_Other gives a not-supported toast, and any other value shows nothing.
     */
    public static void showPlayMixPermissionTip(EPermissionPlayMix result, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (result == EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            return;
        } else if (result == EPermissionPlayMix.EPermission_Play_Mix_No_SeatMusic) {
            ToastUtils.showToast(R.string.no_permission);
        } else if (result == EPermissionPlayMix.EPermission_Play_Mix_No_NoSeat) {
            DialogBuilder.create(activity).setMessage(ResourceUtils.getString(R.string.take_mic_first)).setPositiveButton(BaseApplication.getAppString(R.string.confirm), null).show();
        } else if (result == EPermissionPlayMix.EPermission_PlayMix_No_Other) {
            ToastUtils.showToast(R.string.not_support_this_function);
        }
    }

    /**
     * 调整顶部边距
     * @param view
     */
    public static void adjustTopMargin(View view){
        // From API 19 on, sets the top margin to the status bar height; older versions leave the
        // layout unchanged. The cast requires RelativeLayout.LayoutParams, or a ClassCastException
        // is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = StatusBarUtils.getStatusBarHeight(AppContext.get());
            view.setLayoutParams(params);
        }
    }



    /**
     * True when the user is in the room mix, or, when AppState.userInfo is set, is an admin or the
     * owner of the current room. With no user info, only the mix check counts.
     */
    public static boolean canManageRoom() {

        if (EnterRoomHelper.isSelfInRoomMix()) {
            return true;
        }

        RoomInfo room = RoomManagerUtils.getCurrentRoom();

        if (AppState.userInfo.get() != null) {

            if (RoomPermissions.isRoomAdmin(room, AppState.userInfo.get().lUid)) {
                return true;
            }

            if (RoomManagerUtils.isOwnerUid(room, AppState.userInfo.get().lUid)) {
                return true;
            }

        }
        return false;
    }
}
