/*
 * Holds one cached room chat message: the sender's id, nick, avatar, aristocracy level and icon,
 * chat bubble id, and charm and rich levels, then the message type and content. Every private
 * field is read-only through its getter, while displayTitles is a public field set and read
 * directly.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.user.UserIconBean;
import java.util.List;

/**
 * A cached room chat message (/room/msgCache/getMsg).
 */
public class RoomHistoryMsgItem {
    private long userId;
    private String nick;
    private String avatar;
    private int aristocracyLevel;
    private String aristocracyIcon;
    private long chatBubbleId;
    private int charmLevel;
    private int richLevel;
    /**
     * The message type as a raw int code kept apart from content; nothing here checks its value.
     */
    private int type;
    private String content;

    public long getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAristocracyLevel() {
        return aristocracyLevel;
    }

    public String getAristocracyIcon() {
        return aristocracyIcon;
    }

    public long getChatBubbleId() {
        return chatBubbleId;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Read directly by the chat list, like the jce models.
     */
    public List<UserIconBean> displayTitles;
}
