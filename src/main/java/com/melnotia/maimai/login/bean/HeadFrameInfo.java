/*
 * Plain serializable holder for a head frame's id, type, name, image URLs, target URL, money
 * value, mode, validity days and level. It is filled only through its setters or deserialization,
 * and arrives as LoginSetUserRsp.headFrameInfo.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * fields makes earlier serialized copies unreadable.
 */
@SuppressWarnings("serial")
public class HeadFrameInfo implements Serializable {
    private long id;
    private int type;
    private String name;
    /**
     * The sample in LoginSetUserRsp shows gUrl and iosGUrl holding bare file names, and the
     * getters keep the lower-case prefixes getgUrl and gethUrl.
     */
    private String gUrl;
    private String hUrl;
    private String iosGUrl;//IOS对应的Url地址

    private String toUrl;
    private long money;
    private int mode;
    private int validDay;
    private int level;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getgUrl() {
        return gUrl;
    }

    public String gethUrl() {
        return hUrl;
    }

    public long getMoney() {
        return money;
    }

    public int getValidDay() {
        return validDay;
    }

    public int getMode() {
        return mode;
    }

    public int getLevel() {
        return level;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setgUrl(String gUrl) {
        this.gUrl = gUrl;
    }

    public void sethUrl(String hUrl) {
        this.hUrl = hUrl;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public void setValidDay(int validDay) {
        this.validDay = validDay;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public String getIosGUrl() {
        return iosGUrl;
    }

    public void setIosGUrl(String iosGUrl) {
        this.iosGUrl = iosGUrl;
    }
}
