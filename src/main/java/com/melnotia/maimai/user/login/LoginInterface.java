package com.melnotia.maimai.user.login;

import android.graphics.Bitmap;

import com.melnotia.maimai.net.model.jce.UserInfo;

/**
 * Events of the login and profile flow. Screens post the requests (LoadUserInfoEvent,
 * UpdateUserinfoEvent, UpdateAvatarEvent) and UserManager answers with the result events.
 */
public interface LoginInterface {

    enum EResult {
        SUCCESS,
        NET_ERR
    }

    /**
     * Posted after a login succeeded; AppInitializer runs the post-login setup on it.
     */
    class LoginStateEvent {
        public int loginType;
        public boolean newUser;

        public LoginStateEvent(int loginType, boolean newUser) {
            this.loginType = loginType;
            this.newUser = newUser;
        }

        @Override
        public String toString() {
            return "LoginStateEvent{loginType=" + loginType + ", newUser=" + newUser + "}";
        }
    }

    /**
     * Asks UserManager to load the current user's profile; answered by QueryUserInfoEvent.
     */
    class LoadUserInfoEvent {
        public int source;

        public LoadUserInfoEvent(int source) {
            this.source = source;
        }
    }

    class QueryUserInfoEvent {
        public EResult result;
        public UserInfo userInfo;

        public QueryUserInfoEvent() {
        }

        public QueryUserInfoEvent(EResult result, UserInfo userInfo) {
            this.result = result;
            this.userInfo = userInfo;
        }
    }

    /**
     * Asks UserManager to change one profile field. value is a String for City, Sign and NickName
     * and an Integer for Gender and Birthday.
     */
    class UpdateUserinfoEvent {
        public enum UpdateUserType {
            City,
            Sign,
            Gender,
            Birthday,
            NickName
        }

        public UpdateUserType type;
        public Object value;

        public UpdateUserinfoEvent(UpdateUserType type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * The nickname change was accepted.
     */
    class NickModifiedEvent {
    }

    /**
     * A profile change other than the nickname was accepted.
     */
    class UpdateInfoSuccessEvent {
    }

    class UpdateNickFailedEvent {
        public int code;
        public String message;

        public UpdateNickFailedEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    class ModifyUserInfoFailedEvent {
        public int code;
        public String message;

        public ModifyUserInfoFailedEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Asks UserManager to upload the bitmap as the new avatar.
     */
    class UpdateAvatarEvent {
        public Bitmap bitmap;

        public UpdateAvatarEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    class UpdateAvatarFailedEvent {
        public int code;
        public String message;

        public UpdateAvatarFailedEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * The new avatar is stored in AppState.userInfo.
     */
    class AvatarUpdateEvent {
    }

    /**
     * The account was banned; UserState.banTime holds the end of the ban.
     */
    class UserBannedEvent {
    }

    /**
     * Posted by UserManager.logout2 after the local state is cleared.
     */
    class LogoutEvent {
        public boolean userInitiative;
        /**
         * A logout done to switch accounts keeps the open screens and does not go to login.
         */
        public boolean switchAccount;
    }

    /**
     * The new-user profile page was closed.
     */
    class SetUserPageClosed {
    }
}
