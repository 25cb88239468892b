package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * A gift of the gift config: id, name, price (gold), type (3 = lucky bag) and its images:
 * gUrl the icon, bUrl the large icon, dUrl the dynamic picture, tUrl the effect file.
 */
public class Gift implements Serializable {
    public int gid;
    public String giftName;
    public int money;
    public int type;
    public String gUrl;
    public String bUrl;
    public String dUrl;
    public String tUrl;

    public Gift() {
    }

    public Gift(int gid) {
        this.gid = gid;
    }

    public int getGid() {
        return gid;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public String getgUrl() {
        return gUrl;
    }

    public String getbUrl() {
        return bUrl;
    }

    public String getdUrl() {
        return dUrl;
    }

    public String gettUrl() {
        return tUrl;
    }

    /**
     * Gifts are the same gift when their ids match; lists are searched with new Gift(id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Gift)) return false;
        return gid == ((Gift) o).gid;
    }

    @Override
    public int hashCode() {
        return gid;
    }
}
