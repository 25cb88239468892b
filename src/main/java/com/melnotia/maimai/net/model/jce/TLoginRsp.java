package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A login state answer: iResCode 11 banned (iRetCd seconds), 12 token expired, 15 room closed.
 */
public class TLoginRsp implements Serializable {
    public int iResCode;
    public int iRetCd;
}
