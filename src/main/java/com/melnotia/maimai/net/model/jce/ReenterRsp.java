package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room re-entry. No caller reads a field of it.
 */
public class ReenterRsp implements Serializable {

}
