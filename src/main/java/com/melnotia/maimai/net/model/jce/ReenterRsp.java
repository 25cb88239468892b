package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room re-entry.
 */
public class ReenterRsp implements Serializable {

}
