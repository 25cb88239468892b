/*
 * Serializable item of the voice-room list: a user's profile fields, their voice, room id, like
 * count and flags such as inRoom.
 */
package com.melnotia.maimai.net.model.tabvoice;

import java.io.Serializable;

/**
 * 语音房列表item
 */

public class UserVoice implements Serializable {

    public String avatar;
    public int birthday;
    public String nickname;
    public long uid;
    public String voice;
    public long roomId;
    public int likes;
    public boolean like;
    public boolean inRoom;// 是否在房间中
    public int gender;
    public int rela;

}
