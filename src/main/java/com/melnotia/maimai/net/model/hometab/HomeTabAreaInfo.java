package com.melnotia.maimai.net.model.hometab;

/**
 * A home tab: its title and area (the homeType of its room list).
 */
public class HomeTabAreaInfo extends HomeTabInfo {
    private String title;
    private int area;

    public String getTitle() {
        return title;
    }

    public int getArea() {
        return area;
    }
}
