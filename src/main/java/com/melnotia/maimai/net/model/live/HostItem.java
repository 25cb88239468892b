package com.melnotia.maimai.net.model.live;

import com.melnotia.maimai.net.model.jce.UsrPhoto;
import java.util.List;

/**
 * A single-chat host of the host list: price per minute (gold), voice intro, rating.
 */
public class HostItem {
    public long uid;
    public String nick;
    public long price;
    public String avatar;
    public List<UsrPhoto> photos;
    public String voiceUrl;
    public int voiceDuration;
    public String avgScore;
    public String country;
    public String birthday;
    public short gender;
}
