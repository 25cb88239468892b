/*
 * Central singleton that handles the signed-in user's session by reacting to server notifications
 * and app events: it logs the user out, records ban times, uploads avatars and photos, and syncs
 * profile edits through the HTTP agent, then sends follow-up events for the UI. The handlers are
 * EventBus subscribers, several on ThreadMode.BACKGROUND, and they chain: a clipped image becomes
 * an UpdateAvatarEvent, and its upload result comes back as an UploadSuccessEvent or
 * UploadFailedEvent keyed by type. Shared state lives in AppState and UserInfoHelper, and logout2
 * resets it for the ban, kick-out, invalid-session and expired-token paths before announcing
 * LogoutEvent.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.EventModels;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.component.AppLauncher;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.core.app.AppEvents;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.event.EventSubscriber;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.RoomEnterManager;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.BanNotify;
import com.melnotia.maimai.net.model.jce.EditPhotoListRsp;
import com.melnotia.maimai.net.model.jce.EditRoomDescRsp;
import com.melnotia.maimai.net.model.jce.GetUserInfoRsp;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.TLoginRsp;
import com.melnotia.maimai.net.model.jce.UpdateMUserInfoRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.user.clip.ClipEvents;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AvatarUploader;
import com.melnotia.maimai.utils.BitmapUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;

import io.agora.openacall.OpenCallManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserManager extends EventSubscriber {
    private static final String TAG = "UserModule";
    /**
     * volatile makes sure a thread that sees a non-null instance outside the lock also sees it
     * fully constructed, which the double-checked locking in getInstance depends on.
     */
    private static volatile UserManager instance;

    public static UserManager getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }

        return instance;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void BanNotify(final BanNotify res) {
        // A null notification is ignored. For a device-level ban (eType 1) nothing is done here;
        // only a user-level ban (eType 0) goes further.
        if (null == res) {
            return;
        }
        if (1 == res.eType) { // 设备号
        } else if (0 == res.eType) //用户号
        {
            // The ban time is forwarded unchanged as a TimeEvent, which UserBanEvent stores, and
            // the user is then logged out as a non-initiative logout.
            sendMessage(new EventModels.TimeEvent(res.iTime));
            logout2(false);
        }

    }

    @Subscribe
    public void UserBanEvent(final EventModels.TimeEvent event) {
        if (null != event) {
            // banTime is saved before UserBannedEvent goes out, so listeners of that event can
            // read it from UserState.
            UserState.banTime = event.mMillis;
            sendMessage(new LoginInterface.UserBannedEvent());
        }
    }

    /**
     * 离开APP: 发送退出广播、清理音视频和IM，再回到首页
     *
     * @param activity
     */
    public void leaveApp(Activity activity) {
        Logger.tag(TAG).d("leaveApp");
        // The local broadcast lets in-process receivers registered for "maimai_exit_app" react
        // before the call and IM connections are torn down.
        LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(new Intent("maimai_exit_app"));

        // 设置存储
        SpUtils.putBoolean(AppContext.get(), "Fore_Ground", false);

        // 清理音视频IM
        OpenCallManager.getInstance().onDestroy();
        WebSocketManager.getImManager().logout();

        // HomePageActivity is started with the EXTRA_EXIT extra so the home page can tell an exit
        // from a normal launch, and overridePendingTransition(0, 0) turns off the transition
        // animation.
        Intent intent = new Intent(activity, HomePageActivity.class);
        intent.putExtra("EXTRA_EXIT", "EXTRA_EXIT_STRING");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Runs on a background thread because it decodes the clipped image data into a bitmap, and it
     * passes the bitmap on as an UpdateAvatarEvent for onUpdateAvatar to upload.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onClipImageSuccessed(final ClipEvents.ClipImageSuccessEvent event) {
        if (null != event) {
            sendMessage(new LoginInterface.UpdateAvatarEvent(BitmapUtils.decode(Utils.getApp(), event.data)));
        }
    }

    @Subscribe
    public void onEnterRoom(final AppEvents.EnterRoomEvent event) {
        // Opening the room is handed to ActivityLauncher with the event's context, room id and
        // sub-room id.
        ActivityLauncher.enterRoom(event.context, event.roomId, event.subRoomId);
    }

    @Subscribe
    public void onEvent(AppEvents.SessionInvalidEvent event) {
        // Logout only runs while a session exists, so repeated invalid-session events do not
        // repeat the teardown.
        if (UserInfoHelper.isLoggedIn())

        {
            logout2(false);
        }
    }

    @Subscribe
    public void onKickOutEvent(OtherLoginNotify res) {
        // The kick-out range is built before logout2 runs, because logout2 clears user data
        // through UserInfoHelper.clear() and the uid is read here first.
        EventModels.TimeRange range = new EventModels.TimeRange(UserInfoHelper.getUid2(), res.iTime, res.sGuid);
        // Unlike the other logout paths, this one passes true, so the LogoutEvent is marked
        // userInitiative.
        logout2(true);
        // kickedOut is set after logout2 has reset the rest of the state, and only then is the
        // range sent to listeners.
        AppState.kickedOut = true;
        sendMessage(range);
    }

    @Subscribe
    public void onLogoutSuccessEvent(LoginInterface.LogoutEvent event) {
        // Every logout path ends with a LogoutEvent from sendLogoutEvent, so mixing is disabled
        // and stopped on each of them.
        MixManager.getInstance().setEnabled(false);
        MixManager.getInstance().stop();
    }

    @Subscribe
    public void onTLoginRsp(final TLoginRsp res) {
        Logger.tag(TAG).info("onTLoginRsp " + res.toString());
        // The result code picks the reaction. Code 99 is a no-op, 11 records a ban, 15 reports a
        // closed room, 12 logs out on an expired token, and any other code does nothing.
        switch (res.iResCode) {
            case 99: {

            }
            break;
            case 11: { // 用户登录被封禁
                // The ban end is iRetCd added to the current time in seconds. For example, iRetCd
                // 3600 at 1,700,000,000,000 ms gives 1,700,000,000 + 3600 = 1,700,003,600.
                long t = res.iRetCd + System.currentTimeMillis() / 1000;
                sendMessage(new EventModels.TimeEvent(t));
            }
            break;
            case 15: { // 房间或者子房间被删除
                ToastUtils.showToast(R.string.room_subroom_been_closed_please_contact_roomowner);

                sendMessage(new ChatRoomEvents.RoomClosedEvent());

            }
            break;
            case 12: { //token已过期
                ToastUtils.showToast(R.string.login_token_is_invalid_please_again);
                // An expired token ends the session in the same way as a ban or an invalid
                // session.
                logout2(false);
            }
            break;
        }
    }

    /**
     * 更新头像(或者发图)
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateAvatar(LoginInterface.UpdateAvatarEvent event) {
        // A null bitmap, for example when decoding failed in onClipImageSuccessed, skips the
        // upload. Type 1 is the value onUploadUserAvatarFailed and the success handler treat as an
        // avatar.
        if (null != event && null != event.bitmap) {
            AvatarUploader.getInstance().upload(event.bitmap, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateUserinfo(final LoginInterface.UpdateUserinfoEvent event) {
        // The change is applied to a clone, so AppState.userInfo keeps its old values until the
        // server accepts the update. event.value must be a String for City, Sign and NickName and
        // an Integer for Gender and Birthday, or the cast throws.
        final UserInfo info = AppState.userInfo.get().clone();
        switch (event.type) {
            case City:
                info.sCountry = (String) event.value;
                break;
            case Sign:
                info.sSign = (String) event.value;
                break;
            case Gender:
                info.iGender = (Integer) event.value;
                break;
            case Birthday:
                info.iBirthday = (Integer) event.value;
                break;
            case NickName:
                info.sNick = (String) event.value;
                break;
        }
        //提交数据前清除displayTitles
        info.displayTitles = null;
        // Only the clone with displayTitles cleared is sent to the server.
        MaiMaiAgent.userInfoUpdate(UserInfoHelper.getUid2(), info).subscribe(
                new HttpObserver<HttpResponse<UpdateMUserInfoRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag("MaiMaiAgent").error(e, "/user/info/update");
                        String error = null;
                        // For a 400 error the server's own message is shown. Any other code is
                        // mapped through ErrorMessages with category 2.
                        if (e.getmErrCode() == 400) {
                            error = e.getMessage();
                        } else {
                            error = ErrorMessages.getUserErrorMessage(e.getmErrCode(), 2);
                        }
                        // Nickname edits report through their own failure and success events, so
                        // the nickname screen and the general profile screen each get only their
                        // own results.
                        if (event.type == LoginInterface.UpdateUserinfoEvent.UpdateUserType.NickName) {
                            sendMessage(new LoginInterface.UpdateNickFailedEvent(e.getmErrCode(), error));
                        } else {
                            sendMessage(new LoginInterface.ModifyUserInfoFailedEvent(e.getmErrCode(), error));
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<UpdateMUserInfoRsp> httpResponse) {
                        Logger.tag("MaiMaiAgent").log("/user/info/update %s", httpResponse);
                        // On success the same single-field change is applied to the live user info
                        // and stored back, so the stored copy keeps its displayTitles.
                        UserInfo info = AppState.userInfo.get();
                        switch (event.type) {
                            case City:
                                info.sCountry = (String) event.value;
                                break;
                            case Sign:
                                info.sSign = (String) event.value;
                                break;
                            case Gender:
                                info.iGender = (Integer) event.value;
                                break;
                            case Birthday:
                                info.iBirthday = (Integer) event.value;
                                break;
                            case NickName:
                                info.sNick = (String) event.value;
                                break;
                        }
                        AppState.userInfo.set(info);
                        if (event.type == LoginInterface.UpdateUserinfoEvent.UpdateUserType.NickName) {
                            sendMessage(new LoginInterface.NickModifiedEvent());
                        } else {
                            sendMessage(new LoginInterface.UpdateInfoSuccessEvent());
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUploadUserAvatarFailed(AvatarUploader.UploadFailedEvent event) {
        if (null != event) {
            // Type 1 is an avatar upload and is reported as UpdateAvatarFailedEvent with code -1.
            // Type 3 is a photo upload and only shows a toast. Any other type is ignored.
            if (event.type == 1) {
                sendMessage(new LoginInterface.UpdateAvatarFailedEvent(-1, ""));
            } else if (event.type == 3) {
                ToastUtils.showToast(R.string.operation_failed);
            }
        }
    }

    @Subscribe
    public void query(LoginInterface.LoadUserInfoEvent event) {
        if (null != event) {
            // Passes no current info and false, and the query does nothing when no user is logged
            // in.
            queryUserInfo(null, false);
        }
    }

    private void sendLogoutEvent(boolean userInitiative) {
        LoginInterface.LogoutEvent e = new LoginInterface.LogoutEvent();
        e.userInitiative = userInitiative;
        sendMessage(e);
    }

    /**
     * 登出: 清空状态、退出IM和房间，再发送登出事件
     */
    public void logout2(boolean userInitiative) {
        Logger.tag(TAG).warn("==logout==");
        try {
            AppState.currentRoomId = 0;
            AppState.inRoomSession = false;
            AppState.standbyTime = 0;
            // 清空房间
            AppState.roomInfo = new RoomInfo();
            //清空退出不通知悬浮框控件。
            AppState.floatWindowClosed = true;
            AppState.micEnabled = false;
            // 清数据
            UserInfoHelper.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSocketManager.getImManager().logout();
        ComponentLauncher.logoutLogin(AppContext.get());
        ComponentLauncher.closeSingleChat();
        // Order matters here: the room and call are left and the float window is told to close
        // before LogoutEvent goes out, and the login flag is reset last, after listeners have been
        // notified.
        AppState.closeGiftAllRoom.set(false);
        RoomEnterManager.getInstance().leaveRoom();
        OpenCallManager.getInstance().leaveChannel();
        // 清空removefloatView
        sendMessage(new RoomFloatMessages.RoomExitMessage());

        sendLogoutEvent(userInitiative);
        AppInitializer.getInstance().resetLoginFlag();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateUserinfo(final AvatarUploader.UploadSuccessEvent event) {
        // Type 1 results from onUpdateAvatar's upload. The URL is saved as the user avatar, and is
        // also sent as the room image with empty strings for the other room fields.
        if (null != event && event.type == 1) {
            MaiMaiAgent.userAvatarUpdate(UserInfoHolder.getUserId().lUid, event.url).subscribe(
                    new HttpObserver<HttpResponse<UpdateMUserInfoRsp>>() {
                        @Override
                        protected void onFailure(BaseException e) {
                            e.printStackTrace();
                            Logger.tag("MaiMaiAgent").error(e, "/user/avatar/update: %s");
                            ToastUtils.showToast(ErrorMessages.getUserErrorMessage(e.getmErrCode(), 0));
                        }

                        @Override
                        protected void onSuccess(HttpResponse<UpdateMUserInfoRsp> httpResponse) {
                            Logger.tag("MaiMaiAgent").log("/user/avatar/update: %s", httpResponse);
                            // 更新AppState
                            UserInfo info = AppState.userInfo.get();
                            info.sAvatar = event.url;
                            AppState.userInfo.set(info);
                            EventMessages.post(new LoginInterface.AvatarUpdateEvent());
                        }
                    });
            MaiMaiAgent.roomInfoUpdate(UserInfoHolder.getUserId().lUid, "", "", event.url, UserInfoHolder.getUserId().lUid, "")
                    .subscribe(new HttpObserver<HttpResponse<EditRoomDescRsp>>() {

                        @Override
                        protected void onFailure(BaseException e) {
                        }

                        @Override
                        protected void onSuccess(HttpResponse<EditRoomDescRsp> httpResponse) {

                        }
                    });
        } else if (null != event && event.type == 3) {
            // Type 3 adds the uploaded URL as a single new photo, with an empty removal list, and
            // the result or error is sent as a PhotoEditResultEvent.
            ArrayList<UsrPhoto> add = new ArrayList<>();
            UsrPhoto photo = new UsrPhoto();
            photo.sUrl = event.url;
            add.add(photo);
            MaiMaiAgent.userPhotoEdit(UserInfoHolder.getUserId().lUid, add, new ArrayList<>())
                    .subscribe(new HttpObserver<HttpResponse<EditPhotoListRsp>>() {
                                   @Override
                                   protected void onFailure(BaseException e) {
                                       e.printStackTrace();
                                       ToastUtils.showToast(R.string.failed);
                                       sendMessage(new ChatRoomEvents.PhotoEditResultEvent(null, e));
                                   }

                                   @Override
                                   protected void onSuccess(HttpResponse<EditPhotoListRsp> httpResponse) {
                                       sendMessage(new ChatRoomEvents.PhotoEditResultEvent(httpResponse.data, null));
                                   }
                               }
                    );
        }
    }

    private void queryUserInfo(final UserInfo currentInfo, boolean isBackThreadCallBack) {
        Logger.tag(TAG).d("query.");
        // When no user is logged in it returns without sending any QueryUserInfoEvent, so callers
        // get no reply in that case.
        if (!UserInfoHelper.isLoggedIn()) {
            return;
        }

        MaiMaiAgent.userInfo(UserInfoHelper.getUid2()).subscribe(new HttpObserver<HttpResponse<GetUserInfoRsp>>() {
            @Override
            protected void onFailure(BaseException e) {
                // A failed request is reported as NET_ERR with null user info.
                sendMessage(new LoginInterface.QueryUserInfoEvent(LoginInterface.EResult.NET_ERR, null));
            }

            @Override
            protected void onSuccess(HttpResponse<GetUserInfoRsp> httpResponse) {
                Logger.tag("MaiMaiAgent").log("/user/info: %s", httpResponse);
                LoginInterface.QueryUserInfoEvent n = new LoginInterface.QueryUserInfoEvent();
                UserInfo tInfo = httpResponse.data.tInfo;
                // The server copy fully replaces AppState.userInfo. HostNotify then carries the
                // voice-publish permission to its listeners before the SUCCESS result is sent.
                AppState.userInfo.set(tInfo);
                HostNotify notify = new HostNotify();
                notify.canPublishVoice = tInfo.canPublishVoice;
                sendMessage(notify);
                n.userInfo = tInfo;
                n.result = LoginInterface.EResult.SUCCESS;
                sendMessage(n);
            }
        });

    }
    @Override
    public void setup(Context conext) {
        // Setup only calls the base class's bind(), which the subscriber methods above depend on
        // to receive events.
        bind();
    }
}
