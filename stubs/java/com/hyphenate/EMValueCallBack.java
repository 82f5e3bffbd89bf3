/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): result of an asynchronous call that returns a value. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
