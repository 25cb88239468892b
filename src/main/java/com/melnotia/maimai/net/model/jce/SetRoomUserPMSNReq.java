package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room permission change of user lTid.
 */
public class SetRoomUserPMSNReq implements Serializable {
    public UserId tId;
    public long lRoomId;
    public long lTid;
    public int ePMSN;
}
