package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The app config of /support/app/getAppCfg, kept in AppState: whether sound effects are on,
 * whether speaking without a seat is muted, and per room the uids exempt from that.
 */
public class AppConfig implements Serializable {
    public boolean soundEffectEnabled;
    public boolean leaveMicOpen;
    public Map<Long, List<Long>> leaveMicWhiteList;
}
