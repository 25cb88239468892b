/*
 * Wraps the list of RoomGeneralizeItemInfo entries; toString builds on the list's own toString,
 * and a null list prints as list=null.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class RoomGeneralizeEntry implements Serializable{

    private List<RoomGeneralizeItemInfo> list;

    public List<RoomGeneralizeItemInfo> getList() {
        return list;
    }

    public void setList(List<RoomGeneralizeItemInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "RoomGeneralizeEntry{" +
                "list=" + list +
                '}';
    }
}
