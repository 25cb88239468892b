package com.melnotia.maimai.module.chatroom.roomusermanager.usermanager;

import java.util.List;

/**
 * Requests of the room's role manager (UserManagerActivity) to UserManagerModule, posted on the
 * event bus; the answers come back as UserManagerMessages.
 */
public class UserManagerEvents {

    public static class GetRoomInfoRequest {
        public long roomId;

        public GetRoomInfoRequest(long roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * The room's members for the role list: type 0 lists candidates for the top roles, 1 for the
     * sub-room roles; level 0 the admins' list, any other the receptionists' list.
     */
    public static class GetRoomUsersRequest {
        public long roomId;
        public int type;
        public int level;

        public GetRoomUsersRequest(long roomId, int type, int level) {
            this.roomId = roomId;
            this.type = type;
            this.level = level;
        }
    }

    /** A role change of user tid in room roomId. */
    public abstract static class RoleRequest {
        public long roomId;
        public long tid;

        RoleRequest(long roomId, long tid) {
            this.roomId = roomId;
            this.tid = tid;
        }
    }

    public static class AddTopAdminRequest extends RoleRequest {
        public AddTopAdminRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class AddTopReceptionistRequest extends RoleRequest {
        public AddTopReceptionistRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class AddSubAdminRequest extends RoleRequest {
        public AddSubAdminRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class AddSubReceptionistRequest extends RoleRequest {
        public AddSubReceptionistRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class DelTopAdminRequest extends RoleRequest {
        public DelTopAdminRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class DelTopReceptionRequest extends RoleRequest {
        public DelTopReceptionRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class DelSubAdminRequest extends RoleRequest {
        public DelSubAdminRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class DelReceptionistRequest extends RoleRequest {
        public DelReceptionistRequest(long roomId, long tid) {
            super(roomId, tid);
        }
    }

    public static class BatchGetUserInfoRequest {
        public List<Long> uids;

        public BatchGetUserInfoRequest(List<Long> uids) {
            this.uids = uids;
        }
    }
}
