/*
 * Serializable reply type with no fields, so nothing is read from it.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SendMessageRsp implements Serializable {

}
