/*
 * Holds the home tabs typed as HomeTabAreaInfo, so each one carries a type id, title and area.
 */
package com.melnotia.maimai.net.model.hometab;

import java.io.Serializable;
import java.util.List;

/**
 * The home tabs (/home/list/tap/list).
 */
public class HomeTabListEntry implements Serializable {
    private List<HomeTabAreaInfo> areaList;

    public List<HomeTabAreaInfo> getAreaList() {
        return areaList;
    }
}
