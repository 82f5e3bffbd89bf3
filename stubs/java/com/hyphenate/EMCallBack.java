/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): result of an asynchronous call. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
