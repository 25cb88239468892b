package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a music timbre change. No caller reads a field of it.
 */
public class MusicTimbreRsp implements Serializable {

}
