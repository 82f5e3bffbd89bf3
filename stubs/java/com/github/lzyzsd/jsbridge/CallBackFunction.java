/* Stand-in for the JsBridge library (not served here): answer to a bridge call. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
