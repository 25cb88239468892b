package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of an album edit. No caller reads a field of it.
 */
public class EditPhotoListRsp implements Serializable {

}
