/*
 * Holds the editing user, the room, and the room's new name, notice, cover and content.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room info edit.
 */
public class EditRoomDescReq implements Serializable {
    public UserId tId;
    public long lRoomId;
    public String sName;
    public String sNotice;
    public String sCoverUrl;
    public String content;
}
