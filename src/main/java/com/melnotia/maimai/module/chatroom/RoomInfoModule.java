/*
 * Keeps the current room's in-memory RoomInfo in step with server notifications for seats, users,
 * locks, sub-rooms, permissions, timbre and levels, and tells a weakly held RoomUserCallback what
 * to redraw. Each handler runs on the main thread. It changes the shared room object from
 * RoomManagerUtils or AppState, then calls notifySeatChanged, refreshSeatView or refreshUserView,
 * and may post follow-up events. When the local user's seat or mic changes, the handlers set a
 * room state code (0, 1 or 2), open or close voice through OpenCallManager and stop the music mix.
 * setup binds the subscriber, and UI callbacks fire only after setView.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.view.View;

import com.dallevex.keke.R;
import com.dallevex.keke.room.RoomLockDispatcher;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.holder.TimbreChangedEvent;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.module.opencall.BaseChatActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.headwear.HeadWearItemInfo;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.MusicTimbreNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.SendMultiEquipReq;
import com.melnotia.maimai.net.model.jce.SendMultiEquipRsp;
import com.melnotia.maimai.net.model.jce.SenderInfo;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomNotify;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.TUnsubRsp;
import com.melnotia.maimai.net.model.jce.UpdateBubbleNotify;
import com.melnotia.maimai.net.model.jce.UpdateSeatLightWaveNotify;
import com.melnotia.maimai.net.model.jce.UserEquipChangeNotify;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UserLevelUpdateNotify;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.event.EventSubscriber;
import com.melnotia.maimai.common.codes.ErrorCodes;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.melnotia.maimai.chat.message.RoomMessageBus;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.res.util.ResourceUtils;

import io.agora.openacall.OpenCallManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomInfoModule extends EventSubscriber {

    /**
     * Held weakly because the static singleton lives as long as the process and must not keep a
     * screen alive. It is null until setView and is reset by clearView, so every use checks both
     * the reference and its referent.
     */
    private WeakReference<RoomUserCallback> view;

    String logTag = "chat.RoomInfoModule";

    private static RoomInfoModule instance = null;

    /**
     * Created lazily on first call. The second null check inside the lock stops a thread that
     * waited on the lock from building a second instance.
     */
    public static RoomInfoModule getInstance() {
        if(instance == null) {
            synchronized (RoomInfoModule.class) {
                if (instance == null) {
                    instance = new RoomInfoModule();
                }
            }
        }
        return instance;
    }

    /**
     * Other handlers compare this value with user ids: RoomInfo.lUid in onRoomInfoNotify and the
     * local uid in UpdateUserAvatarSuccessed. So the code treats a room id and its owner's uid as
     * the same number.
     */
    private long getRoomId() {
        return AppState.currentRoomId;
    }

    /**
     * Does nothing when no view is set or the view has been collected. The same applies to
     * refreshUserView and notifySeatChanged.
     */
    private void refreshSeatView() {
        if(this.view != null && this.view.get() != null) {
            this.view.get().onRefreshAllSeat();
        }
    }

    private void refreshUserView() {
        if(this.view != null && this.view.get() != null) {
            this.view.get().onRefreshNumber();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomLockNotify(final RoomLockNotify notify) {
        if (notify != null) {
            Logger.tag(logTag).d("RoomLockNotify -- " + notify);
            if (RoomManagerUtils.isCurrentOwnerUid(notify.tOPerator.lUid)) {
                RoomManagerUtils.getCurrentRoom().bLocked = notify.isLocked;
                RoomLockDispatcher.dispatch(notify);
                notifySeatChanged(-1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomSeatAllNotify(RoomSeatAllNotify notify) {
        final RoomInfo info = RoomManagerUtils.getCurrentRoom();
        if (notify != null && notify.mSeatInfo != null && info != null) {
            Logger.tag(logTag).d("RoomSeatAllNotify " + notify);
            info.mSeatInfos = notify.mSeatInfo;
            refreshSeatView();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomSeatNotify(final RoomSeatNotify notify) {
        if (notify != null) {
            Logger.tag(logTag).d("RoomSeatNotify -- " + notify);
            if (notify.tSeatInfo != null) {
                // The old seat entry is read before the put below overwrites it. The eMusic
                // comparison needs the value from before this notify.
                RoomSeatInfo tempSeatInfo = RoomManagerUtils.getCurrentRoom().mSeatInfos.get(notify.tSeatInfo.iId);
                RoomManagerUtils.getCurrentRoom().mSeatInfos.put(notify.tSeatInfo.iId, notify.tSeatInfo);
                // Toasts appear only when someone other than the local user flips eMusic on the
                // local user's own seat. Example: eMusic goes 1 to 0 by an admin, so the user sees
                // permission_denied and the mix may stop.
                if (tempSeatInfo.eMusic != notify.tSeatInfo.eMusic && notify.tOPerator.lUid != UserInfoHelper.getUid2()) {
                    //他人操作时
                    if (notify.tSeatInfo.iId == EnterRoomHelper.findSeatIndex(UserInfoHelper.getUid2())) {
                        //操作的是自己的麦位时
                        if (notify.tSeatInfo.eMusic == 1) {
                            ToastUtils.showToast(R.string.permission_activated);
                        } else {
                            ToastUtils.showToast(R.string.permission_denied);
                            // This runs after the seat map was updated above. The mix stops only
                            // when the room's play-mix permission is no longer CanPlay.
                            if (RoomPermissions.getPlayMixPermission(RoomManagerUtils.getCurrentRoom()) != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
                                stopMix(2);
                            }
                        }
                    }
                }
                // Runs for every seat notify, not only music changes. eMIC 1 means banned and
                // gives state 2 with MIC_BANNED. Otherwise the state is 1 with MIC_ON if
                // AppState.micEnabled, or 2 with a RoomStateChangedEvent if not.
                RoomUserInfo currentUidInfo = RoomManagerUtils.getCurrentSeatUserInfo(notify.tSeatInfo.iId);
                if (currentUidInfo != null && currentUidInfo.lUid == UserInfoHelper.getUid2()) {
                    if (notify.tSeatInfo.eMIC == 1) {
                        RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                        EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_BANNED);
                    } else {
                        if (AppState.micEnabled) {
                            RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                            EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_ON);
                        } else {
                            RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                            sendMessage(new RoomEvents.RoomStateChangedEvent());
                        }
                    }
                }
                notifySeatChanged(notify.tSeatInfo.iId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SwitchSubRoomNotify(SwitchSubRoomNotify notify) {
        if (notify != null) {
            Logger.tag(logTag).d("SwitchSubRoomNotify " + notify);
            if(!isCurrentRoom(notify.roomId)) {
                return;
            }

            if (RoomManagerUtils.getCurrentRoom() == null) {
                return;
            }
            // The first switch from 0 to 2 is only recorded. Example: subState 0 and eSubState 2
            // set subState to 2 and return, with no subRoomClose flag, dialog or redraw.
            if (RoomManagerUtils.getCurrentRoom().subState == 0 && notify.eSubState == 2) {
                RoomManagerUtils.getCurrentRoom().subState = 2;
                return;
            }
            // For a special room, states 0 and 2 both mark the sub-room as closed. Only state 0
            // shows the dialog below.
            if(RoomManagerUtils.getCurrentRoom() != null && RoomManagerUtils.isCurrentRoomSpecial()) {
                if (notify.eSubState == 0 || notify.eSubState == 2) {
                    RoomManagerUtils.getCurrentRoom().subRoomClose = true;
                }
            }

            RoomManagerUtils.getCurrentRoom().subState = notify.eSubState;
            if (notify.eSubState == 0 && RoomManagerUtils.isCurrentRoomSpecial()) {
                //分房关闭，通知弹框
                if (view!= null && view.get() instanceof BaseChatActivity) {
                    DialogBuilder.create((BaseChatActivity) view.get()).setMessage((CharSequence) ResourceUtils.getString(R.string.room_subroom_havebeen_close_please_contact))
                            .setPositiveButton(ResourceUtils.getString(R.string.i_know), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.get().onUserKicked(RoomManagerUtils.getCurrentRoomId());
                                }
                            }).setCancelable(false).show();
                }
            } else {
                refreshSeatView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdateEvent event) {
        if (event != null) {
            if (getRoomId() == UserInfoHelper.getUid2()) {
                RoomManagerUtils.getCurrentRoom().tOwnerInfo.sAvatar = AppState.userInfo.get().sAvatar;
                RoomManagerUtils.getCurrentRoom().sCoverUrl = AppState.userInfo.get().sAvatar;
                notifySeatChanged(-1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterRoomUsrNotify(final EnterRoomUsrNotify notify) {
        // Returns early unless a room is open and the notify carries user info. The user and total
        // counts are copied from the notify before any event is posted.
        if (RoomManagerUtils.getRoomId() <= 0) return;
        if (notify == null) return;
        if (notify.tInfo == null) return;
        Logger.tag(logTag).d("EnterRoomUsrNotify -- " + notify);
        final RoomInfo info = RoomManagerUtils.getCurrentRoom();
        if (info == null) {
            return;
        }
        info.iUsrNum = notify.iUsrNum;
        info.totalNum = notify.totalNum;
        Logger.tag("EnterRoom").d(notify.tInfo.sNickName);
        // A user with horse set always gets a SpecialUserEnterEvent, even the local user. The
        // AccepterEvent is delayed 500 ms for the local user and posted at once for others.
        // Without horse, only other users produce a plain UserEnterEvent.
        if (notify.tInfo.horse != null) {
            EventMessages.postSticky(new ChatRoomEvents.SpecialUserEnterEvent(notify.tInfo.sNickName, notify.tInfo.iRichLevel, notify.tInfo.horse, notify.gender));
            if (notify.tInfo.lUid == UserInfoHelper.getUid2()) {
                ThreadUtils2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventMessages.postSticky(new GiftEvents.AccepterEvent(notify.tInfo));
                    }
                }, 500);
            } else {
                EventMessages.postSticky(new GiftEvents.AccepterEvent(notify.tInfo));
            }
        } else {
            if (notify.tInfo.lUid != UserInfoHelper.getUid2()) {
                EventMessages.postSticky(new ChatRoomEvents.UserEnterEvent(notify.tInfo.sNickName, notify.tInfo.iRichLevel, notify.gender));
            }
        }
        // When the owner enters, the owner head and bOwnerIn are set before the count view and
        // seats redraw.
        if (RoomManagerUtils.isOwnerUid(info, notify.tInfo.lUid)) {
            RoomPermissions.setOwnerHead(info, notify.tInfo.head);
            RoomManagerUtils.getCurrentRoom().bOwnerIn = true;
        }
        refreshUserView();
        notifySeatChanged(-1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitRoomUsrNotify(ExitRoomUsrNotify notify) {
        // Counts are updated before the loop, even if every entry turns out to be null. Views
        // refresh only if at least one non-null user was in the list, and bOwnerIn is cleared when
        // the owner is among them.
        if (RoomManagerUtils.getRoomId() <= 0) return;
        if (notify == null) return;
        if (notify.vInfos == null || notify.vInfos.size() <= 0) return;
        Logger.tag(logTag).d("onExitRoomUsrNotify -- " + notify);

        boolean result = false;
        final RoomInfo info = RoomManagerUtils.getCurrentRoom();
        if (info == null) {
            return;
        }
        info.iUsrNum = notify.iUsrNum;
        info.totalNum = notify.totalNum;

        for (RoomUserInfo outInfo : notify.vInfos) {
            if (outInfo == null) continue;
            if (RoomManagerUtils.isOwnerUid(info, outInfo.lUid)) {
                info.bOwnerIn = false;
            }
            result = true;
        }
        if (result) {
            refreshUserView();
            notifySeatChanged(-1);
        }
    }

    /**
     * A chat line of the room (notify 2000) goes to the room screen's barrage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNotice(MessageNotice notice) {
        sendMessage(new RoomMessageBus.RoomMessageEvent(notice));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameRoomSeatComplete(ChatRoomModels.BooleanHolder holder) {
        if (holder == null) return;
        if (holder.flag) {
            MessageNotice notice = new MessageNotice();
            notice.tUserInfo = new SenderInfo();
            notice.tUserInfo.lUid = 0;
            notice.tUserInfo.sNickName = "";
            notice.lRoomId = RoomManagerUtils.getRoomId();
            notice.eType = 0;
            notice.sContent = ResourceUtils.getString(R.string.room_you_in_the_seat_have_a_happy_time);
            sendMessage(new RoomMessageBus.RoomMessageEvent(notice));

            Logger.tag(logTag).d("onGameRoomSeatComplete openVoice.");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicTimbreNotify(final MusicTimbreNotify notify) {
        if (notify == null) return;
        Logger.tag(logTag).d("onMusicTimbreNotify " + notify);
        long roomId = notify.roomId;
        int level = notify.timbreLevel;
        if (roomId != RoomManagerUtils.getRoomId()) return;
        final RoomInfo info = RoomManagerUtils.getCurrentRoom();
        if (info != null) {
            RoomPermissions.setTimbreLevel(info, level);
            sendMessage(new TimbreChangedEvent());
        }
        // Only levels 0, 1 and 10 produce a notice, each with its own string; for example, 10
        // gives hq_opened. Any other level updates permissions silently.
        switch (level) {
            case 0:
                MessageNotice notice = new MessageNotice();
                notice.tUserInfo = new SenderInfo();
                notice.tUserInfo.lUid = 0;
                notice.tUserInfo.sNickName = "";
                notice.lRoomId = RoomManagerUtils.getRoomId();
                notice.eType = 0;
                notice.sContent = ResourceUtils.getString(R.string.standard_opened);
                sendMessage(new RoomMessageBus.RoomMessageEvent(notice));
                break;
            case 1:
                MessageNotice notice1 = new MessageNotice();
                notice1.tUserInfo = new SenderInfo();
                notice1.tUserInfo.lUid = 0;
                notice1.tUserInfo.sNickName = "";
                notice1.lRoomId = RoomManagerUtils.getRoomId();
                notice1.eType = 0;
                notice1.sContent = ResourceUtils.getString(R.string.ds_opened);
                sendMessage(new RoomMessageBus.RoomMessageEvent(notice1));
                break;
            case 10:
                MessageNotice notice2 = new MessageNotice();
                notice2.tUserInfo = new SenderInfo();
                notice2.tUserInfo.lUid = 0;
                notice2.tUserInfo.sNickName = "";
                notice2.lRoomId = RoomManagerUtils.getRoomId();
                notice2.eType = 0;
                notice2.sContent = ResourceUtils.getString(R.string.hq_opened);
                sendMessage(new RoomMessageBus.RoomMessageEvent(notice2));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomInfoNotify(final RoomInfoNotify notify) {
        if (notify == null || notify.tRoomInfo == null) {
            Logger.tag(logTag).d("RoomInfoNotify -- null");
            return;
        }
        Logger.tag(logTag).d("RoomInfoNotify -- " + notify);
        RoomInfo tRoomInfo = notify.tRoomInfo;
        if (tRoomInfo.lUid == getRoomId()) {
            EnterRoomHelper.setCurrentRoomInfo(tRoomInfo);
            sendMessage(new ChatRoomEvents.RoomEvent(new GetRoomInfoRsp(0, tRoomInfo, 0, false, false), null));
        }

        // The mute and mic checks run for any room info that arrives, even when the block above
        // skipped it.
        RoomMuteManager.getInstance().checkRoomRemoteMuteStates(tRoomInfo);
        checkMicState(tRoomInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomModuleSeatUserNotify(final RoomSeatUserNotify notify) {
        if (notify == null) {
            Logger.tag(logTag).d("RoomSeatUserNotify notify null");
            return;
        }
        if (notify.tInfo == null) {
            Logger.tag(logTag).d("RoomSeatUserNotify notify tInfo null");
            return;
        }
        final RoomInfo info = RoomManagerUtils.getCurrentRoom();
        Logger.tag(logTag).d("RoomSeatUserNotify " + notify.iNewSeatId + "   " + notify.iOldSeatId);
        if (info == null || info.mSeatUserInfos == null) {
            return;
        }
        Logger.tag(logTag).d("roomid: " + getRoomId() + " ; RoomSeatUserNotify -- " + notify);
        if (notify.iNewSeatId != -1) {
            RoomPermissions.setSeatUser(info, notify.iNewSeatId, notify.tInfo);
            RoomMuteManager.getInstance().checkRoomRemoteMuteStates(info);
        } else {
            RoomPermissions.removeSeatUser(info, notify.tInfo.lUid);
        }
        // Both seats redraw when they are not -1. Example: moving from seat 3 to seat 5 redraws 5,
        // then 3; sitting down from off-seat (old -1) redraws only the new seat.
        if (notify.iNewSeatId != -1) {
            notifySeatChanged(notify.iNewSeatId);
        }
        if (notify.iOldSeatId != -1) {
            notifySeatChanged(notify.iOldSeatId);
        }
        // Voice and mix changes follow only when the moved user is the local user.
        if (notify.tInfo != null && notify.tInfo.lUid == UserInfoHelper.getUid2()) {
            handleSeatUser(notify, info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomSubscribe(final TSubRsp rsp) {
        RoomUserCallback rspView = null;
        if (view != null && view.get() instanceof BaseChatActivity) {
            rspView = view.get();
        }
        if (getRoomId() != 0 && rsp.code == 5) {
            EnterRoomHelper.leaveRoom(getRoomId());

            sendMessage(new RoomFloatMessages.RoomExitMessage());
            if(rspView != null) {
                rspView.onEmpty();
            }
            ToastUtils.showToast(R.string.changed_the_password);
        } else {

            if(rspView != null) {
                rspView.onSubscribed(rsp);
            }
        }
    }

    /**
     * Receives unsubscribe responses and does nothing with them. It has no threadMode, so EventBus
     * runs it on the posting thread.
     */
    @Subscribe
    public void onRoomUnsubscribe(final TUnsubRsp rsp) {
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserInfoNotify(final RoomUserInfoNotify info) {
        int seatIndex = EnterRoomHelper.findSeatIndex(info.tInfo.lUid);
        if (seatIndex == -1) {
            RoomManagerUtils.getCurrentRoom().tOwnerInfo = info.tInfo;
            notifySeatChanged(seatIndex);
        } else if (seatIndex > -1 && seatIndex < 9) {
            RoomManagerUtils.getCurrentRoom().mSeatUserInfos.put(seatIndex, info.tInfo);
            notifySeatChanged(seatIndex);
        }
        Logger.tag(logTag).d("RoomUserInfoNotify -- ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserPMSNNotify(final RoomUserPMSNNotify notify) {
        if (notify == null) return;
        if (RoomManagerUtils.getCurrentRoom() == null) return;
        if (RoomManagerUtils.getCurrentRoom().mPermissions == null) return;
        if (notify.tInfo == null) return;
        RoomManagerUtils.getCurrentRoom().mPermissions.put(notify.tInfo.lUid, notify.ePMSN);
        notifySeatChanged(EnterRoomHelper.findSeatIndex(notify.tInfo.lUid));
        handlePermissionNotify(notify);
        // For the local user with ePMSN 9, the play-mix permission is checked again and the mix
        // stops if it is no longer CanPlay.
        if (notify.tInfo.lUid == UserInfoHelper.getUid2() && notify.ePMSN == 9) {
            if (RoomPermissions.getPlayMixPermission(RoomManagerUtils.getCurrentRoom()) != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
                stopMix(2);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBubble(UpdateBubbleNotify notify) {
        if (notify == null) return;
        if (notify.uid == UserInfoHelper.getUid2()) {
            UserInfo i = AppState.userInfo.get();
            i.chatBubbleId = notify.chatBubbleId;
            AppState.userInfo.set(i);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSeatLightWave(UpdateSeatLightWaveNotify notify) {
        if (notify == null) return;
        RoomPermissions.setSeatLightWave(notify.uid, notify.seatLightWave);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEquipChange(UserEquipChangeNotify notify) {
        if (notify == null) return;
        if (notify.userId <= 0) {
            return;
        }
        RoomPermissions.setUserEquip(notify.userId, notify.info);
        if (view!= null && view.get() != null) {
            view.get().onSeatChanged(-1);
            view.get().onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLevelUpdate(UserLevelUpdateNotify notify) {
        if (notify == null) return;
        if (notify.userInfos == null || notify.userInfos.size() <= 0) return;
        Logger.tag(logTag).log("onUserLevelUpdate" + notify.toString());
        if (notify.lRoomId != RoomManagerUtils.getRoomId()) return;

        // Only users whose uid is also in richUids go to onUsersUpdated. If richUids is null, that
        // list stays empty and the view is not called.
        List<RoomUserInfo> usersToUpdate = new ArrayList<>();
        for (int i = 0; i < notify.userInfos.size(); i++) {
            RoomUserInfo u = notify.userInfos.get(i);
            if (notify.richUids != null && notify.richUids.contains(u.lUid)) {
                usersToUpdate.add(u);
            }
        }

        if (view != null && view.get() != null && usersToUpdate.size() > 0) {
            view.get().onUsersUpdated(usersToUpdate);
        }

        // Every user in the notify is passed to updateUserLevels, not only the rich ones. Its
        // boolean result decides whether a refresh is needed.
        boolean changed = RoomPermissions.updateUserLevels(RoomManagerUtils.getCurrentRoom(), notify.userInfos, true);

        if (changed) {
            // The refresh is queued through MainThreadPoster instead of running inside this handler.
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null && view.get() != null) {
                        view.get().onRefresh();
                        view.get().onSeatChanged(-1);
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier view. A later clearView from that earlier screen will not remove this
     * one.
     */
    public void setView(RoomUserCallback view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Sets the local user's room state after a seat move. As this class uses them, 0 is off the
     * seats, 1 is on a seat with the mic live, and 2 is on a seat with the mic off or banned.
     */
    private void handleSeatUser(final RoomSeatUserNotify notify, final RoomInfo info) {
        RoomSeatInfo seatInfo = RoomManagerUtils.findSeatInfoByUid(RoomManagerUtils.getCurrentRoom(), UserInfoHelper.getUid2());
        if (seatInfo != null) {
            // When an operator uid is set, the state becomes 2 and voice and mix are left
            // unchanged.
            if (notify.tOPerator != null && notify.tOPerator.lUid > 0) {
                // 由他人操作上麦
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                sendMessage(new RoomEvents.RoomStateChangedEvent());
            }
            else if (seatInfo.eMIC == 0) {
                if (AppState.micEnabled) {
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 1);
                    sendMessage(new RoomEvents.RoomStateChangedEvent());
                    OpenCallManager.getInstance().openVoice();

                    if (!RoomPermissions.isRoomAdmin(info, UserInfoHelper.getUid2()) &&
                            !RoomPermissions.isReceptionistUid(info, UserInfoHelper.getUid2())) {
                        if (seatInfo.eMusic == 0) {
                            stopMix(2);
                        }
                    }
                }
                else {
                    // With the mic disabled the state is 2. eMusic 1 still calls openVoice(true);
                    // otherwise a plain user's mix stops.
                    RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                    sendMessage(new RoomEvents.RoomStateChangedEvent());
                    if (seatInfo.eMusic == 1) {
                        OpenCallManager.getInstance().openVoice(true);
                    } else {
                        if (!RoomPermissions.isRoomAdmin(info, UserInfoHelper.getUid2()) &&
                                !RoomPermissions.isReceptionistUid(info, UserInfoHelper.getUid2())) {
                            stopMix(2);
                        }
                    }
                }
            }
            else {
                // A banned seat (eMIC not 0) closes voice and stops the mix for every role.
                RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
                sendMessage(new RoomEvents.RoomStateChangedEvent());
                OpenCallManager.getInstance().closeVoice();
                stopMix(2);
            }
        }
        // 不在麦位
        else {
            // Off the seats the state is 0, voice closes, and the mix stops with code 1 instead of
            // 2.
            RoomManagerUtils.setRoomState(AppState.currentRoomId, 0);
            sendMessage(new RoomEvents.RoomStateChangedEvent());
            OpenCallManager.getInstance().closeVoice();
            stopMix(1);
        }
    }

    public void clearView(RoomUserCallback view) {
        // Clears only when the same view is passed. An older screen tearing down after a newer one
        // called setView leaves the newer view in place.
        if (this.view != null && this.view.get() == view) {
            this.view = null;
        }
    }

    private void notifySeatChanged(int seatIndex) {
        if (view!= null && view.get() != null) {
            view.get().onSeatChanged(seatIndex);
        }
    }

    /**
     * In this class, from is 1 when the user leaves the seats and 2 for every other stop. The
     * StopMixByCodeEvent is sent before MixManager stops.
     */
    private void stopMix(int from) {
        Logger.tag(logTag).d("handleStopMix -- " + from);
        sendMessage(new ChatRoomEvents.StopMixByCodeEvent(from));
        MixManager.getInstance().stop();
    }

    private void handlePermissionNotify(RoomUserPMSNNotify notify) {
        // Reads the local uid from AppState.userInfo and returns when it is missing or
        // non-positive. Every permission change for the local user posts PermissionChangedEvent.
        // Only values 1 and 2 add a toast.
        if (notify == null || notify.tInfo == null) return;
        long myId = 0;
        if (AppState.userInfo.get() != null) {
            myId = AppState.userInfo.get().lUid;
        }
        if (myId <= 0) return;
        if (myId != notify.tInfo.lUid) return;

        sendMessage(new ChatRoomEvents.PermissionChangedEvent());
        switch (notify.ePMSN) {
            case 1:
                ToastUtils.showToast(R.string.room_you_havebeen_admin);
                break;
            case 2:
                ToastUtils.showToast(R.string.room_you_havebeen_receptionist);
                break;
        }

    }

    private boolean isCurrentRoom(long roomId) {
        return getRoomId() == roomId;
    }

    /**
     * 如果不在麦位，关闭麦克风
     */
    private void checkMicState(RoomInfo info) {
        // Both checks must fail before MIC_OFF is sent: one on the passed room info and one on the
        // current user's seat. A null info does nothing.
        if (info == null) return;
        if (RoomManagerUtils.isUserOnSeat(info)) {
            Logger.tag(logTag).d("onGetRoomInfoRsp--On seat");
        } else {
            if (!RoomManagerUtils.isCurrentUserOnSeat()) {
                Logger.tag(logTag).d("onGetRoomInfoRsp--Not on seat，close mic");
                EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_OFF);
            }
        }
    }

    public void sendMultiEquip(HeadWearItemInfo itemInfo, ArrayList<Long> tids, int count) {
        // Empty or null target ids, a null item, or a count of zero or less return without a
        // request or any callback. The item id is cast to int.
        if (tids == null || tids.isEmpty()) {
            return;
        }
        if (itemInfo == null || count <= 0) {
            return;
        }
        SendMultiEquipReq req = new SendMultiEquipReq(
                UserInfoHolder.getUserId(),
                tids,
                1,
                (int) itemInfo.getId(),
                count,
                RoomManagerUtils.getRoomId());
        // The request object gathers the values, which are then passed to MaiMaiAgent one by one,
        // with equip type fixed at 1.
        MaiMaiAgent.roomMemberEquip(UserInfoHolder.getUserId().lUid,
                req.lRoomId,
                req.iEquipType,
                req.iEquipNum,
                req.iEquipId,
                req.vTids
        ).subscribe(new HttpObserver<HttpResponse<SendMultiEquipRsp>>() {
            @Override
            public boolean isOk(int code) {
                return true;
            }
            @Override
            protected void onFailure(BaseException e) {
                Logger.tag("MaiMaiAgent").error(e, "/room/member/equip");
            }
            @Override
            protected void onSuccess(HttpResponse<SendMultiEquipRsp> result) {
                Logger.tag("MaiMaiAgent").log("/room/member/equip: %s", result);
                if (view==null) return;
                if (view.get()==null) return;
                // The HTTP code is copied into data.eCode when data is present. A success goes to
                // onEquipSent and anything else to onEquipSendResult, and nothing is called if the
                // view is gone.
                if (result.data!=null)
                    result.data.eCode = result.code;
                if (result.success)
                    view.get().onEquipSent(result.data);
                else
                    view.get().onEquipSendResult(result.data);
            }
        });
    }

    @Override
    public void setup(Context context) {
        bind();
    }
}
