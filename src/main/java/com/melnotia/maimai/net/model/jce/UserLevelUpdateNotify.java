package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * Notify 1117: users' levels changed; richUids rose in rich level.
 */
public class UserLevelUpdateNotify implements Serializable {
    public long lRoomId;
    public List<Long> richUids;
    public List<RoomUserInfo> userInfos;
}
