package com.melnotia.maimai.module.chatroom;

import android.app.Activity;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.RechargeEvent;
import com.melnotia.maimai.holder.TimbreChangedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.RoomRankThree;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.MusicTimbreRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.room.RoomConfig;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a voice room for ChatRoomFragment: the room info on entry (its result, or its error code,
 * goes out as ChatRoomEvents.RoomEvent, which the room screen hands to the fragment and the
 * member drawer), the refreshed info of the current room, and the room's extras (top three rank,
 * common config, history messages). Requests still running are dropped by release().
 */
public class RoomPresenter {
    private static final String TAG = "RoomPresenter";

    private final RoomCallback callback;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean released;

    public RoomPresenter(RoomCallback callback) {
        this.callback = callback;
    }

    /**
     * Entering room roomId. A locked room, a password or a refused entry (banned, kicked, closed)
     * is decided by the fragment from the event.
     */
    public void fetchRoom(long roomId) {
        Logger.tag(TAG).info("fetchRoom %s", roomId);
        disposables.add(MaiMaiAgent.getRoomInfo(UserInfoHelper.getUid2(), roomId)
                .subscribeWith(new HttpObserver<HttpResponse<GetRoomInfoRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").info(e, "/room/base/info/getRoomInfo error");
                        if (released) return;
                        EventMessages.post(new ChatRoomEvents.RoomEvent(null, e));
                    }

                    @Override
                    protected void onSuccess(HttpResponse<GetRoomInfoRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/base/info/getRoomInfo %s", response);
                        if (released) return;
                        if (response.data == null || response.data.tRoomInfo == null) {
                            EventMessages.post(new ChatRoomEvents.RoomEvent(null,
                                    new BaseException(response.code, response.message)));
                            return;
                        }
                        EventMessages.post(new ChatRoomEvents.RoomEvent(response.data, null));
                    }
                }));
    }

    /**
     * Refreshes the room the user is already in; the info goes straight to the fragment.
     */
    public void fetchOwnerRoom(final long roomId) {
        disposables.add(MaiMaiAgent.getRoomInfo(UserInfoHelper.getUid2(), roomId)
                .subscribeWith(new HttpObserver<HttpResponse<GetRoomInfoRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").info(e, "/room/base/info/getRoomInfo error");
                        if (released) return;
                        callback.onError(e.getmErrCode(), e.getMessage());
                    }

                    @Override
                    protected void onSuccess(HttpResponse<GetRoomInfoRsp> response) {
                        if (released || response.data == null) return;
                        RoomInfo info = response.data.tRoomInfo;
                        // A reply for a room the user has left meanwhile is dropped.
                        if (info == null || info.lUid != AppState.currentRoomId) return;
                        EnterRoomHelper.setCurrentRoomInfo(info);
                        callback.onRoomInfo(info);
                    }
                }));
    }

    /**
     * The top three of the room's rank, the common room config and the history messages.
     */
    public void loadRoomExtras(long roomId) {
        disposables.add(MaiMaiAgent.getTopThreeRank(roomId)
                .subscribeWith(new HttpObserver<HttpResponse<RoomRankThree>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").info(e, "/wallet/room/rank/simple error");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<RoomRankThree> response) {
                        if (released) return;
                        callback.onRoomRank(response.data);
                    }
                }));
        loadRoomConfig();
        disposables.add(MaiMaiAgent.getRoomHistoryMsg(roomId, 1)
                .subscribeWith(new HttpObserver<HttpResponse<List<RoomHistoryMsgItem>>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").info(e, "/room/msgCache/getMsg error");
                        if (released) return;
                        // The welcome line still goes out.
                        callback.onHistoryMessages(null);
                    }

                    @Override
                    protected void onSuccess(HttpResponse<List<RoomHistoryMsgItem>> response) {
                        if (released) return;
                        callback.onHistoryMessages(response.data);
                    }
                }));
    }

    /**
     * The room screen came back, maybe from a recharge: the recharge entry of the room config is
     * read again.
     */
    public void onRechargeEvent(RechargeEvent event) {
        loadRoomConfig();
    }

    /**
     * The sound quality chosen in the sound quality dialog (SoundQualityDialog, callback 10031) is
     * set for the room; the engine takes it once the room is entered again.
     */
    public void joinSeat(Activity activity, final long roomId, final int musicTimbre) {
        disposables.add(MaiMaiAgent.roomMusicTimbreUpdate(UserInfoHelper.getUid2(), roomId, musicTimbre)
                .subscribeWith(new HttpObserver<HttpResponse<MusicTimbreRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").info(e, "/room/music/timbre/update error");
                        if (released) return;
                        callback.onError(e.getmErrCode(), e.getMessage());
                    }

                    @Override
                    protected void onSuccess(HttpResponse<MusicTimbreRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/music/timbre/update %s", response);
                        if (released) return;
                        if (roomId == AppState.currentRoomId) {
                            RoomPermissions.setTimbreLevel(RoomManagerUtils.getCurrentRoom(), musicTimbre);
                        }
                        EventMessages.post(new TimbreChangedEvent());
                        callback.onRoomClosed();
                    }
                }));
    }

    public void release() {
        released = true;
        disposables.clear();
    }

    private void loadRoomConfig() {
        disposables.add(MaiMaiAgent.getRoomConfig()
                .subscribeWith(new HttpObserver<HttpResponse<RoomConfig>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").info(e, "/room/base/common/config error");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<RoomConfig> response) {
                        if (released) return;
                        callback.onRoomConfig(response.data);
                    }
                }));
    }
}
