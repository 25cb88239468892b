/*
 * Groups room-level recharge flags, the first-recharge bag list, a SilentBean and a WeekRankSwitch
 * into one bean with plain accessors. Unlike most neighbouring models it is not Serializable, and
 * nothing here supplies defaults, so the list and nested objects stay null until set.
 */
package com.melnotia.maimai.net.model.room;

import com.melnotia.maimai.net.model.SilentBean;

import java.util.List;

public class RoomConfig {

    private boolean cumulateRecharge;
    private boolean firstRecharge;
    /**
     * May be null as well as empty; callers should check before iterating, since the getter
     * returns the stored list itself.
     */
    private List<RechargeBagConfig> firstRechargeBagConfigList;
    private SilentBean userSilent;
    private WeekRankSwitch weekStarShow;

    public List<RechargeBagConfig> getFirstRechargeBagConfigList() {
        return firstRechargeBagConfigList;
    }

    public SilentBean getUserSilent() {
        return userSilent;
    }

    public WeekRankSwitch getWeekStarShow() {
        return weekStarShow;
    }

    public boolean isCumulateRecharge() {
        return cumulateRecharge;
    }

    public boolean isFirstRecharge() {
        return firstRecharge;
    }

    public void setCumulateRecharge(boolean cumulateRecharge) {
        this.cumulateRecharge = cumulateRecharge;
    }

    public void setFirstRecharge(boolean firstRecharge) {
        this.firstRecharge = firstRecharge;
    }

    public void setFirstRechargeBagConfigList(List<RechargeBagConfig> firstRechargeBagConfigList) {
        this.firstRechargeBagConfigList = firstRechargeBagConfigList;
    }

    public void setUserSilent(SilentBean userSilent) {
        this.userSilent = userSilent;
    }

    public void setWeekStarShow(WeekRankSwitch weekStarShow) {
        this.weekStarShow = weekStarShow;
    }
}
