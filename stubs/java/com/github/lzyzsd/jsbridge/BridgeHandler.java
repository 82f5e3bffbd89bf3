/* Stand-in for the JsBridge library (not served here): a handler the page can call by name. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
