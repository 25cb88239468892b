/*
 * Carries a ban notice: the ban kind and the ban length in seconds.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class BanNotify implements Serializable {
    public int eType;// 1:临时封,2:永久封
    public int iTime;// 封时长,单位:s
}
