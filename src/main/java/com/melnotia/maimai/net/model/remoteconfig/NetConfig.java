package com.melnotia.maimai.net.model.remoteconfig;

/**
 * Remote config key "net_config". Intervals and timeouts are in seconds: the websocket sends a
 * PING every heartbeatInterval, counts a beat as failed when no PONG came within heartbeatTimeout,
 * and reconnects after heartbeatMaxFailure failed beats in a row. The room heartbeat (HTTP) runs
 * every roomReartbeatInterval.
 */
public class NetConfig {
    public int heartbeatInterval;
    public int heartbeatTimeout;
    public int heartbeatMaxFailure;
    public int roomReartbeatInterval;
}
