package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room game emoji. No caller reads a field of it.
 */
public class GetGameSingleRandRsp implements Serializable {

}
