package com.melnotia.maimai.netstate;

/**
 * Posted when the device gets a network connection again.
 */
public class NetConnectedEvent {
}
