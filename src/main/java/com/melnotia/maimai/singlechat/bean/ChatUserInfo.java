package com.melnotia.maimai.singlechat.bean;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.net.model.SeatLightWave;

import java.io.Serializable;

/**
 * A party of a single chat order (the visitor or the host), as the order calls and notifies send it.
 */
public class ChatUserInfo implements Serializable {

    @Expose
    public long uid;

    @Expose
    public String nickname;

    @Expose
    public String avatar;

    @Expose
    public long mmid;

    @Expose
    public SeatLightWave seatLightWave;
}
