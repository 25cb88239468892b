package com.melnotia.maimai.net.websocket;

/**
 * The body of a NOTIFY, CHAT_NOTIFY or SINGLE_CHAT_POLLING_ACK frame: the notify's uri (its type,
 * see MessageDispatcher) and the notify object itself as a JSON string.
 */
public class NotifyResult {
    public long uri;
    public String command;

    @Override
    public String toString() {
        return "NotifyResult{uri=" + uri + ", command=" + command + "}";
    }
}
