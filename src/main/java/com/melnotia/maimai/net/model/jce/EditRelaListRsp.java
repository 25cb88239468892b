package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a relation edit; eCode is the HTTP code copied in.
 */
public class EditRelaListRsp implements Serializable {
    public int eCode;
}
