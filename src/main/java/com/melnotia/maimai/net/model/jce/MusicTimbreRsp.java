package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a music timbre change.
 */
public class MusicTimbreRsp implements Serializable {

}
