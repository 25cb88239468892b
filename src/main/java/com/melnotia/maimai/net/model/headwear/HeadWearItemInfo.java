package com.melnotia.maimai.net.model.headwear;

/**
 * A head frame: id, name and picture.
 */
public class HeadWearItemInfo {
    private long id;
    private String name;
    private String gUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getgUrl() {
        return gUrl;
    }
}
