package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room game emoji.
 */
public class GetGameSingleRandRsp implements Serializable {

}
