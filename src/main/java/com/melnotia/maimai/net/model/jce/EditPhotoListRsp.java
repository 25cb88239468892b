package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of an album edit.
 */
public class EditPhotoListRsp implements Serializable {

}
