package com.melnotia.maimai.net.http.broadcat;

/**
 * Reply of a sent broadcast: the updated prices and trumpets.
 */
public class BroadcastInfo {
    public BroadcastData broadcastData;
}
