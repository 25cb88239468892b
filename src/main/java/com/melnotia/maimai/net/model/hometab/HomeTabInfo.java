/*
 * Base class holding only the type id; HomeTabAreaInfo adds the title and area.
 */
package com.melnotia.maimai.net.model.hometab;

import java.io.Serializable;

/**
 * A home tab type.
 */
public class HomeTabInfo implements Serializable {
    private int typeId;

    public int getTypeId() {
        return typeId;
    }
}
