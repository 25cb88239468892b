package com.melnotia.maimai.net.model;

/**
 * A music row of /user/music/*.
 */
public class Music {

}
