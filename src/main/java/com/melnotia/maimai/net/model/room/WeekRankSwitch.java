/*
 * Plain url and show pair held in fields; WeekRankSwitchPreference overrides every accessor to
 * persist them instead.
 */
package com.melnotia.maimai.net.model.room;

public class WeekRankSwitch {
    private String url;
    private boolean show;

    public String getUrl() {
        return url;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
