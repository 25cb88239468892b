package com.melnotia.maimai.net.model;

/**
 * The user's switches (/user/config/my); 0 on, 1 off.
 */
public class UserConfig {
    private int matchPush;
    private int followJoin;

    public int getMatchPush() {
        return matchPush;
    }

    public int getFollowJoin() {
        return followJoin;
    }
}
