/*
 * Describes one equipment item by id, type and name plus three URL strings; its toString prints
 * every field.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EquipInfo implements Serializable {
    public long id;
    public int type;
    public String name;

    public String gUrl;
    public String hUrl;
    public String iosGUrl;

    @Override
    public String toString() {
        return "EquipInfo{" +
                "id=" + id +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", gUrl='" + gUrl + '\'' +
                ", hUrl='" + hUrl + '\'' +
                ", iosGUrl='" + iosGUrl + '\'' +
                '}';
    }
}
