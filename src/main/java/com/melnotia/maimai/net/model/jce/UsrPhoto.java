/*
 * Serializable album photo holding its id, image URL and thumbnail URL.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * An album photo.
 */
public class UsrPhoto implements Serializable {
    public long photoId;
    public String sUrl;
    public String thumbnail;
}
