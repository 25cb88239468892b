package com.melnotia.maimai.net.model;

/**
 * A music row of /user/music/*. No caller reads a field of it.
 */
public class Music {

}
