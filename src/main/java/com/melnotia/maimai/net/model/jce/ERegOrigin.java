package com.melnotia.maimai.net.model.jce;

/**
 * Where an account was registered.
 */
public enum ERegOrigin {
    ERO_HUYA
}
