// Stand-in for JsBridge (lzyzsd, com.github.lzyzsd.jsbridge): BridgeHandler.
package com.github.lzyzsd.jsbridge;

/** A native handler the page calls by name; it answers through the function. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
