package com.melnotia.maimai.net.model;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * The sound wave around a seat: type 1 a colour (value "#RRGGBB"), type 2 an effect (value its id).
 */
public class SeatLightWave implements Serializable {
    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeatLightWave)) return false;
        SeatLightWave that = (SeatLightWave) o;
        return type == that.type && TextUtils.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return 31 * type + (value == null ? 0 : value.hashCode());
    }
}
