package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/**
 * A top-row entry of the home page (/home/topRec/list).
 */
public class HomeTopRecBean implements Serializable {
    public long roomId;
    public boolean followed;
    public boolean showWave;
    public boolean officialHost;
    public HomeTopRecUser user;
}
