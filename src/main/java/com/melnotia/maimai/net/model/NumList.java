package com.melnotia.maimai.net.model;

import java.util.Map;

/**
 * A gift number choice and its pictures by grade (urlName).
 */
public class NumList {
    private int number;
    private String numName;
    private Map<String, String> numPicVer;

    public int getNumber() {
        return number;
    }

    public String getNumName() {
        return numName;
    }

    public Map<String, String> getNumPicVer() {
        return numPicVer;
    }
}
