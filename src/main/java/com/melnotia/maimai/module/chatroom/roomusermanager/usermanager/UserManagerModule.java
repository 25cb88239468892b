/*
 * Handles chat-room user management requests that arrive as EventBus events on a background
 * thread: fetching room info, listing members for a role picker, granting or revoking four room
 * roles, and batch-loading user profiles. Each handler calls one MaiMaiAgent endpoint and, from
 * the HttpObserver callbacks, posts a matching UserManagerMessages result through sendMessage. The
 * static roomInfo is the shared state: onGetRoomInfo replaces it, every successful role change
 * updates it through RoomPermissions, and onGetRoomUsers filters against it. Room info should
 * therefore be fetched before members are listed or roles changed. A static userInfoCache holds
 * the profiles loaded by the batch handler.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.usermanager;

import android.content.Context;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventSubscriber;
import com.melnotia.maimai.module.chatroom.roomusermanager.helper.RoomInfoHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.QueryBatchMUserRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNReq;
import com.melnotia.maimai.net.model.jce.SetRoomUserPMSNRsp;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends EventSubscriber, which supplies the bind() and sendMessage() calls used throughout.
 */
public class UserManagerModule extends EventSubscriber {

    private static final String TAG = "UserManagerModule";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UserManagerModule instance = null;

    /**
     * Last room fetched by onGetRoomInfo, and null after a failed fetch. The handlers below read
     * and change it from background threads.
     */
    public static RoomInfo roomInfo;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static UserManagerModule getInstance() {
        if (instance == null) {
            synchronized (UserManagerModule.class) {
                if (instance == null) {
                    instance = new UserManagerModule();
                }
            }
        }
        return instance;
    }


    /**
     * Delegates entirely to the inherited bind().
     */
    @Override
    public void setup(Context context) {
        bind();
    }

    /**
     * Fetches the room for the logged-in user and event.roomId. On success it stores the room both
     * here and in RoomInfoHelper before posting, so listeners of RoomInfoResult see both already
     * updated. A server rejection and a transport failure both clear roomInfo, so later filtering
     * and role updates see no room.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetRoomInfo(final UserManagerEvents.GetRoomInfoRequest event){
        MaiMaiAgent.getRoomInfo(UserInfoHolder.getUserId().lUid, event.roomId).subscribe(new HttpObserver<HttpResponse<GetRoomInfoRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<GetRoomInfoRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/base/info/getRoomInfo %s", response);
                if (response.success) {
                    roomInfo = response.data.tRoomInfo;
                    RoomInfoHelper.setRoomInfo(roomInfo);
                    sendMessage(new UserManagerMessages.RoomInfoResult(true, roomInfo));
                } else {
                    roomInfo = null;
                    sendMessage(new UserManagerMessages.RoomInfoResult(false, null));
                }
            }
            @Override
            protected void onFailure(BaseException ex) {
                roomInfo = null;
                sendMessage(new UserManagerMessages.RoomInfoResult(false, null));
            }
        });
    }

    // 获取房间成员,并按 type/level 过滤
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetRoomUsers(final UserManagerEvents.GetRoomUsersRequest event) {
        // A null event is dropped with no reply, unlike server failures, which always post a
        // RoomUsersResult.
        if (event == null) {
            return;
        }

        // type and level are copied into finals for use inside the callback. type 0 and 1 select
        // which role set the list is built for. Any other type skips role filtering and drops only
        // null entries and the current user.
        final int type = event.type;
        final int level = event.level;

        MaiMaiAgent.roomMembers(UserInfoHolder.getUserId().lUid, event.roomId).subscribe(new HttpObserver<HttpResponse<GetRoomUsersRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<GetRoomUsersRsp> response) {
                Logger.tag(TAG).log("/room/members %s", response);
                ArrayList<RoomUsrListElem> roomUsers = new ArrayList<RoomUsrListElem>();
                // The response is copied into a fresh GetRoomUsersRsp. vRoomUsers stays null when
                // the response carries no data.
                GetRoomUsersRsp getRoomUsersRsp = new GetRoomUsersRsp();
                getRoomUsersRsp.eCode = response.code;
                getRoomUsersRsp.vRoomUsers = response.data != null ? response.data.vRoomUsers : null;
                if (response.success) {
                    // Stays -1 when no user is logged in, so the self filter then skips only a
                    // member whose uid is -1.
                    long myUid = -1;
                    if (AppState.userInfo.get() != null) {
                        myUid = AppState.userInfo.get().lUid;
                    }
                    // Walks every member, skipping null entries and entries without tInfo, since
                    // the uid is read from tInfo.
                    for (RoomUsrListElem e : getRoomUsersRsp.vRoomUsers) {
                        if (e == null) {
                            continue;
                        }
                        if (e.tInfo == null) {
                            continue;
                        }
                        long uid = e.tInfo.lUid;

                        //过滤自己
                        if (uid == myUid) {
                            continue;
                        }
                        // Drops members who already hold a role that makes them unfit for this
                        // list. For type 0 with level 0, top admins and top receptionists go. With
                        // any other level, sub admins go as well. Example: with type 0 and level
                        // 1, a member who is only a sub admin is dropped, while with level 0 the
                        // same member would be kept.
                        if (type == 0) {
                            if (level == 0) {
                                if (RoomPermissions.isTopAdmin(roomInfo, uid) ||
                                        RoomPermissions.isTopReceptionist(roomInfo, e.tInfo.lUid)) {
                                    continue;
                                }
                            } else {
                                if (RoomPermissions.isSubAdmin(roomInfo, uid) ||
                                        RoomPermissions.isTopAdmin(roomInfo, e.tInfo.lUid) ||
                                        RoomPermissions.isTopReceptionist(roomInfo, e.tInfo.lUid)) {
                                    continue;
                                }
                            }
                        } else if (type == 1) {
                            // For type 1 with level 0, sub admins and sub receptionists go. With
                            // any other level, top admins go as well. Every check reads the static
                            // roomInfo, so the result depends on the last room fetched.
                            if (level == 0) {
                                if (RoomPermissions.isSubAdmin(roomInfo, uid) ||
                                        RoomPermissions.isSubReceptionist(roomInfo, e.tInfo.lUid)) {
                                    continue;
                                }
                            } else {
                                if (RoomPermissions.isTopAdmin(roomInfo, uid) ||
                                        RoomPermissions.isSubAdmin(roomInfo, e.tInfo.lUid) ||
                                        RoomPermissions.isSubReceptionist(roomInfo, e.tInfo.lUid)) {
                                    continue;
                                }
                            }
                        }

                        roomUsers.add(e);
                    }
                }
                // success mirrors the server flag. When that flag was false the list is empty
                // rather than null.
                UserManagerMessages.RoomUsersResult msg =
                        new UserManagerMessages.RoomUsersResult(response.success,
                                roomUsers);
                sendMessage(msg);
            }
            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                // A transport failure sends a null list, so listeners should check isSuccess
                // before reading getRoomUsers.
                UserManagerMessages.RoomUsersResult msg =
                        new UserManagerMessages.
                                RoomUsersResult(false, null);
                sendMessage(msg);
            }
        });
    }


    // 设为讲道台管理员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddTopAdmin(final UserManagerEvents.AddTopAdminRequest event) {
        if (event == null) {
            return;
        }
        // The four add handlers share one shape. They differ only in the ePMSN value sent, the
        // RoomPermissions call made and the result type posted.
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        // This handler sends 1. The other add handlers send 2, 3 and 4.
        req.ePMSN = 1;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                // The shared roomInfo is changed only after the server accepts, so a rejected
                // request leaves it as it was. The result is posted after that update, so a
                // listener that reads roomInfo already sees the new role.
                if (response.success) {
                    RoomPermissions.addTopAdmin(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.AddTopAdminResult(response.code, true, req.lTid));
                    Logger.tag(TAG).d("onAddTopAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.AddTopAdminResult(response.code, false, req.lTid));
                    Logger.tag(TAG).d("onAddTopAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                // -1 marks a failure with no server response. Server rejections carry
                // response.code instead.
                sendMessage(new UserManagerMessages.AddTopAdminResult(-1, false, req.lTid));
            }
        });

    }

    // 设为讲道台接待员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddTopReceptionist(final UserManagerEvents.AddTopReceptionistRequest event) {
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        req.ePMSN = 2;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Records the new top receptionist in the shared roomInfo before the result is
                    // posted, as in onAddTopAdmin.
                    RoomPermissions.addTopReceptionist(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.AddTopReceptionistResult(response.code, true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.AddTopReceptionistResult(response.code, false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                // -1 again stands for a transport failure rather than a server code.
                sendMessage(new UserManagerMessages.AddTopReceptionistResult(-1, false, req.lTid));
            }
        });

    }


    // 设为听众台管理员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddSubAdmin(final UserManagerEvents.AddSubAdminRequest event) {
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        req.ePMSN = 3;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Records the new sub admin in the shared roomInfo before the result is
                    // posted.
                    RoomPermissions.addSubAdmin(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.AddSubAdminResult(response.code, true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.AddSubAdminResult(response.code, false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                // -1 stands for a transport failure.
                sendMessage(new UserManagerMessages.AddSubAdminResult(-1, false, req.lTid));
            }
        });

    }

    // 设为听众台接待员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddSubReceptionist(final UserManagerEvents.AddSubReceptionistRequest event) {
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        req.ePMSN = 4;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Records the new sub receptionist in the shared roomInfo before the result is
                    // posted.
                    RoomPermissions.addSubReceptionist(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.AddSubReceptionistResult(response.code, true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.AddSubReceptionistResult(response.code, false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                sendMessage(new UserManagerMessages.AddSubReceptionistResult(-1, false, req.lTid));
            }
        });

    }


    // 取消讲道台管理员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelTopAdmin(final UserManagerEvents.DelTopAdminRequest event) {
        // A null event is dropped without any reply, as in every handler here.
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        // Every revoke handler sends ePMSN 9, whichever role it removes. Only the local
        // RoomPermissions call and the result type tell them apart.
        req.ePMSN = 9;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Removes the role from the shared roomInfo only after the server accepts,
                    // then posts.
                    RoomPermissions.removeTopAdmin(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.DelTopAdminResult(true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.DelTopAdminResult(false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                // Revoke results carry no code, so listeners see a transport failure the same way
                // as a server rejection.
                sendMessage(new UserManagerMessages.DelTopAdminResult(false, req.lTid));
            }
        });

    }

    // 取消讲道台接待员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelTopReception(final UserManagerEvents.DelTopReceptionRequest event) {
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        // Same value 9 as onDelTopAdmin.
        req.ePMSN = 9;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Only the top receptionist role is removed locally, even though the request
                    // matches the other revokes.
                    RoomPermissions.removeTopReceptionist(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.DelTopReceptionResult(true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.DelTopReceptionResult(false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                sendMessage(new UserManagerMessages.DelTopReceptionResult(false, req.lTid));
            }
        });

    }

    // 取消听众台管理员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelSubAdmin(final UserManagerEvents.DelSubAdminRequest event) {
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        // Same value 9 as the other revoke handlers.
        req.ePMSN = 9;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Only the sub admin role is removed from the shared roomInfo.
                    RoomPermissions.removeSubAdmin(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.DelSubAdminResult(true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.DelSubAdminResult(false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                sendMessage(new UserManagerMessages.DelSubAdminResult(false, req.lTid));
            }
        });

    }

    // 取消听众台接待员
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDelTopReception(final UserManagerEvents.DelReceptionistRequest event) {
        // This handler shares its name with the one above but takes a DelReceptionistRequest.
        // EventBus dispatches by parameter type, so the two are reached by different events.
        if (event == null) {
            return;
        }
        final SetRoomUserPMSNReq req = new SetRoomUserPMSNReq();
        req.tId = UserInfoHolder.getUserId();
        req.lRoomId = event.roomId;
        req.lTid = event.tid;
        // Same value 9 as the other revoke handlers.
        req.ePMSN = 9;
        MaiMaiAgent.roomMemberPermissionUpdate(req.tId.lUid,req.lRoomId,req.lTid,req.ePMSN).subscribe(new HttpObserver<HttpResponse<SetRoomUserPMSNRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<SetRoomUserPMSNRsp> response) {
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update %s", response);
                if (response.success) {
                    // Only the sub receptionist role is removed from the shared roomInfo.
                    RoomPermissions.removeSubReceptionist(roomInfo, req.lTid);
                    sendMessage(new UserManagerMessages.DelReceptionistResult(true, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin success, tid:%d", req.lTid);
                } else {
                    sendMessage(new UserManagerMessages.DelReceptionistResult(false, req.lTid));
                    Logger.tag(TAG).d("onAddSubAdmin error, tid:%d", req.lTid);
                }
            }

            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                Logger.tag("MaiMaiAgent").log("/room/member/permission/update [onError]");
                sendMessage(new UserManagerMessages.DelReceptionistResult(false, req.lTid));
            }
        });

    }




    // 获取用户信息(批量)
    public static HashMap<Long, UserInfo> userInfoCache = new HashMap<>();
    /**
     * The userInfoCache field above is this handler's real output: fetched profiles are merged
     * into it, and the posted BatchUserInfoResult always carries a null map. The handler only adds
     * entries and never removes them.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBatchGetUserInfo(final UserManagerEvents.BatchGetUserInfoRequest event) {
        // Null or empty input is dropped with no reply at all.
        if (event == null || event.uids == null || event.uids.size() <= 0) {
            return;
        }
        // Only ids that are missing from the cache or mapped to null are requested. Example: for
        // uids [1, 2, 3] with only 1 cached, the request asks for [2, 3].
        List<Long> needToRequest = new ArrayList<>();
        for (Long uid : event.uids) {
            if (!userInfoCache.containsKey(uid) || userInfoCache.get(uid) == null) {
                needToRequest.add(uid);
            }
        }
        // When every id is already cached, success is posted at once with no network call.
        if (needToRequest.size() <= 0) {
            sendMessage(new UserManagerMessages.BatchUserInfoResult(true, null));
            return;
        }

        MaiMaiAgent.queryBatchUserInfo(needToRequest).subscribeWith(new HttpObserver<HttpResponse<QueryBatchMUserRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<QueryBatchMUserRsp> response) {
                // A response without data or without mUserInfo counts as a failure, even though
                // the request itself completed.
                if (response.data == null || response.data.mUserInfo == null) {
                    sendMessage(new UserManagerMessages.BatchUserInfoResult(false, null));
                } else {
                    // Null profiles are skipped, so those ids stay uncached and are requested
                    // again next time. Ids the server left out are simply not added.
                    for (Long uid : response.data.mUserInfo.keySet()) {
                        UserInfo userInfo = response.data.mUserInfo.get(uid);
                        if (userInfo != null) {
                            userInfoCache.put(uid, userInfo);
                        }
                    }
                    // Posted as success even if the server returned fewer users than were
                    // requested.
                    sendMessage(new UserManagerMessages.BatchUserInfoResult(true, null));
                }
            }
            @Override
            protected void onFailure(BaseException ex) {
                ex.printStackTrace();
                // On transport failure the cache is left untouched and failure is posted.
                sendMessage(new UserManagerMessages.BatchUserInfoResult(false, null));
            }
        });
    }

}
