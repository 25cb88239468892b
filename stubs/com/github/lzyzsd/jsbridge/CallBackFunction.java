// Stand-in for JsBridge (lzyzsd, com.github.lzyzsd.jsbridge): CallBackFunction.
package com.github.lzyzsd.jsbridge;

/** Gets the answer of the other side of the bridge. */
public interface CallBackFunction {

    void onCallBack(String data);
}
