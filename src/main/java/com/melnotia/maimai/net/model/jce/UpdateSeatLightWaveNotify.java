package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.SeatLightWave;
import java.io.Serializable;

/**
 * Notify 120000: a user's seat light wave changed.
 */
public class UpdateSeatLightWaveNotify implements Serializable {
    public long uid;
    public SeatLightWave seatLightWave;
}
