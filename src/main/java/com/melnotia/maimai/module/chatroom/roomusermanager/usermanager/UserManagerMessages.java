/*
 * Result objects that UserManagerModule posts back after each request it handles: room info, a
 * filtered member list, a batch user-info fetch, and the outcome of granting or revoking four room
 * roles. Each is a plain holder filled once through its constructor. The success flag tells
 * whether the server call went through. Where present, tid echoes the target user id so a listener
 * can match a reply to the member it acted on.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.usermanager;

import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public class UserManagerMessages {

    //房间信息
    public static class RoomInfoResult {

        public boolean success;
        /**
         * Null whenever success is false. On success it is the same object the module stores in
         * its static roomInfo field, so the two references point at one room.
         */
        public RoomInfo roomInfo;

        public RoomInfoResult(boolean success, RoomInfo roomInfo) {
            this.success = success;
            this.roomInfo = roomInfo;
        }
    }

    //用户信息
    public static class UserInfoResult {

        public boolean success;
        public UserInfo userInfo;

        public UserInfoResult(boolean success, UserInfo userInfo) {
            this.success = success;
            this.userInfo = userInfo;
        }
    }

    //用户信息
    public static class BatchUserInfoResult {

        /**
         * Package-private, unlike the map, so code outside this package cannot read the outcome
         * from this field.
         */
        boolean success;
        /**
         * The module always passes null here, on success too. Fetched users are read from
         * UserManagerModule.userInfoCache instead.
         */
        public Map<Long, UserInfo> userInfos;

        public BatchUserInfoResult(boolean success, Map<Long, UserInfo> userInfos) {
            this.success = success;
            this.userInfos = userInfos;
        }

    }

    //获得房间成员结果
    public static class RoomUsersResult {

        private boolean success;
        /**
         * Null after a transport failure. Empty, with success false, when the server answered but
         * reported failure. Otherwise it holds the members left after filtering.
         */
        private ArrayList<RoomUsrListElem> roomUsers;

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        public RoomUsersResult(boolean success, ArrayList<RoomUsrListElem> roomUsers) {
            this.success = success;
            this.roomUsers = roomUsers;
        }

        public ArrayList<RoomUsrListElem> getRoomUsers() {
            return roomUsers;
        }

        public void setRoomUsers(ArrayList<RoomUsrListElem> roomUsers) {
            this.roomUsers = roomUsers;
        }
    }

    //设为讲道台管理
    public static class AddTopAdminResult {

        public boolean success;
        /**
         * Server code from the response, or -1 when the request failed before any response
         * arrived.
         */
        public int code;
        /**
         * Id of the user whose role was changed, copied from the request so replies can be matched
         * to members.
         */
        public long tid;

        public AddTopAdminResult(final int code, boolean success, long tid) {
            this.success = success;
            this.tid = tid;
            this.code = code;
        }
    }

    //设为讲道台接待员
    public static class AddTopReceptionistResult {

        public boolean success;
        /**
         * Same meaning as AddTopAdminResult.code: the server code, or -1 on transport failure.
         */
        public int code;
        public long tid;

        public AddTopReceptionistResult(final int code, boolean success, long tid) {
            this.success = success;
            this.tid = tid;
            this.code = code;
        }
    }


    //设为听众台管理
    public static class AddSubAdminResult {

        public boolean success;
        /**
         * Server code, or -1 on transport failure, as in the other add results.
         */
        public int code;
        public long tid;

        public AddSubAdminResult(final int code, boolean success, long tid) {
            this.success = success;
            this.tid = tid;
            this.code = code;
        }
    }

    //设为听众台接待员
    public static class AddSubReceptionistResult {

        public boolean success;
        public int code;
        public long tid;

        public AddSubReceptionistResult(final int code, boolean success, long tid) {
            this.success = success;
            this.tid = tid;
            this.code = code;
        }
    }

    //取消讲道台管理员
    public static class DelTopAdminResult {

        public boolean success;
        /**
         * Revoke results carry no code, only the flag and the target id. The module builds them
         * the same way for a server rejection and for a transport failure.
         */
        public long tid;

        public DelTopAdminResult(final boolean success, long tid) {
            this.success = success;
            this.tid = tid;
        }
    }

    //取消讲道台接待员
    public static class DelTopReceptionResult {

        public boolean success;
        public long tid;

        public DelTopReceptionResult(final boolean success, long tid) {
            this.success = success;
            this.tid = tid;
        }
    }

    //取消听众台管理员
    public static class DelSubAdminResult {

        public boolean success;
        public long tid;

        public DelSubAdminResult(final boolean success, long tid) {
            this.success = success;
            this.tid = tid;
        }
    }

    //取消听众台接待员
    public static class DelReceptionistResult {

        public boolean success;
        public long tid;

        public DelReceptionistResult(final boolean success, long tid) {
            this.success = success;
            this.tid = tid;
        }
    }
}
