/*
 * Identifies a message sender: uid, nickname, avatar, chat bubble id, aristocracy level and icon,
 * and shown titles.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class SenderInfo implements Serializable {
    public long lUid;
    public String sNickName;
    public String avatar;
    public long chatBubbleId;
    public int aristocracyLevel;
    public String aristocracyIcon;
    public List<UserIconBean> displayTitles;
}
