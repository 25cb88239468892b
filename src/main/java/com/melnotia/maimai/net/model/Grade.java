package com.melnotia.maimai.net.model;

/**
 * A gift-number grade: its money threshold and the key of its number pictures.
 */
public class Grade {
    private int money;
    private String urlName;

    public int getMoney() {
        return money;
    }

    public String getUrlName() {
        return urlName;
    }
}
