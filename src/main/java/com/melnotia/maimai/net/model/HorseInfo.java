package com.melnotia.maimai.net.model;

/**
 * A mount: its effect file.
 */
public class HorseInfo {
    public String effectUrl;
}
