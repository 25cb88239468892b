package com.melnotia.maimai.netstate;

/**
 * Posted when the device loses its network connection.
 */
public class NetDisconnectedEvent {
}
