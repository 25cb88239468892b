/*
 * Serializable room type holding its id, name and background image URL.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room type (tag).
 */
public class RoomTypeInfo implements Serializable {
    public int typeId;
    public String name;
    public String bgUrl;
}
